/*
 * Cache entry for dz: a verifier, possibly null, and the time value recorded when it was stored.
 */
package com.google.android.gms.internal.c;

final class eb_2 {
    df zza;
    long zzb;

    eb_2(df verifier, long timestamp) {
        this.zza = verifier;
        this.zzb = timestamp;
    }
}
