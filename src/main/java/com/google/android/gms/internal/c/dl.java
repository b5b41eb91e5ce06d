/*
 * Runs one stored action against the first callbacks object in the handler's shared list. It holds
 * that list's lock so the emptiness check and the read happen together; an empty list runs
 * nothing.
 */
package com.google.android.gms.internal.c;

import com.google.firebase.auth.I_2;

final class dl implements Runnable {
    private final do_ zza;
    private final di zzb;

    dl(di handler, do_ action) {
        zza = action;
        zzb = handler;
    }

    @Override
    public final void run() {
        synchronized (zzb.zza.zzh) {
            if (!zzb.zza.zzh.isEmpty()) {
                zza.zza((I_2) zzb.zza.zzh.get(0));
            }
        }
    }
}
