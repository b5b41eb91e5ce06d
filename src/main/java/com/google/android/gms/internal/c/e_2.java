/*
 * Callback in a two-step request chain. An error string is turned into a Status by q5.r_2.a and
 * sent to the listener. A success is cast to fv, and its zzc() is combined with the stored app
 * name, tenant, language code and session info into a gr request. That request is passed to
 * amt.access$800 along with the listener and this callback.
 */
package com.google.android.gms.internal.c;

import com.google.android.gms.common.api.Status;

final class e_2 implements dt {

    private final String zza;

    private final String zzb;

    private final String zzc;

    private final String zzd;

    private final cl zze;

    private final amt zzf;

    e_2(amt repository, String appName, String tenantId, String languageCode, String sessionInfo, cl listener) {
        this.zza = appName;
        this.zzb = tenantId;
        this.zzc = languageCode;
        this.zzd = sessionInfo;
        this.zze = listener;
        this.zzf = repository;
    }

    @Override
    public final void zza(String message) {
        Status status = q5.r_2.a(message);
        this.zze.zza(status);
    }

    @Override
    public final void zza(Object o) {
        fv response = (fv) o;
        // The third gr argument is always null here; the response contributes only zzc().
        gr request = new gr(this.zza, this.zzb, null, this.zzc, this.zzd, response.zzc());
        amt.access$800(this.zzf, this.zze, request, this);
    }
}
