/*
 * Builds an hm from a credential. A non-empty zzd() selects hm.zzb with X(), zzd() and zze();
 * otherwise it uses hm.zza with zzc(), T() and zze().
 */
package com.google.android.gms.internal.c;

import android.text.TextUtils;

import com.google.firebase.auth.G_2;

public final class dy {

    public static hm zza(G_2 credential) {
        if (!TextUtils.isEmpty(credential.zzd())) {
            return hm.zzb(credential.X(), credential.zzd(), credential.zze());
        }
        return hm.zza(credential.zzc(), credential.T(), credential.zze());
    }
}
