/*
 * Holds a verification ID and, when applied to a callbacks object, reports an auto-retrieval
 * timeout carrying that ID.
 */
package com.google.android.gms.internal.c;

import com.google.firebase.auth.I_2;

final class dj implements do_ {
    private final String zza;

    dj(di handler, String verificationId) {
        this.zza = verificationId;
    }

    @Override
    public final void zza(I_2 callbacks, Object... args) {
        callbacks.onCodeAutoRetrievalTimeOut(zza);
    }
}
