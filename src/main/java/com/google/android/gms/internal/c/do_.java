/*
 * Single-method contract that dj, dk and dm implement to act on a callbacks object.
 */
package com.google.android.gms.internal.c;

import com.google.firebase.auth.I_2;

interface do_ {
    void zza(I_2 callbacks, Object... args);
}
