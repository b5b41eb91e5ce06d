/*
 * Holds a credential and, when applied to a callbacks object, passes it to
 * onVerificationCompleted; any extra arguments are ignored.
 */
package com.google.android.gms.internal.c;

import com.google.firebase.auth.G_2;
import com.google.firebase.auth.I_2;

final class dk implements do_ {
    private final G_2 zza;

    dk(di handler, G_2 credential) {
        this.zza = credential;
    }

    @Override
    public final void zza(I_2 callbacks, Object... args) {
        callbacks.onVerificationCompleted(zza);
    }
}
