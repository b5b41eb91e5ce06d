/*
 * Holds a Status and, when applied to a callbacks object, passes the cn.zza result for that status
 * to onVerificationFailed.
 */
package com.google.android.gms.internal.c;

import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.I_2;

final class dm implements do_ {
    private final Status zza;

    dm(di handler, Status status) {
        this.zza = status;
    }

    @Override
    public final void zza(I_2 callbacks, Object... args) {
        callbacks.onVerificationFailed(cn.zza(zza));
    }
}
