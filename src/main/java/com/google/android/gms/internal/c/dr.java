/*
 * Declares the request operations a subclass must supply: 23 overloads, each taking one request
 * object and a dt callback typed to that request's result. The Java compiler picks the overload
 * from the request's static type, so adding a request type means adding a matching overload here.
 * The callback type offers zza(T) for a result and the inherited zza(String).
 */
package com.google.android.gms.internal.c;

public abstract class dr {

    public abstract void zza(ev request, dt<eu> callback);

    public abstract void zza(ew request, dt<ez> callback);

    /**
     * The callback's type parameter is Void, so a success call here can carry only null; the
     * String overload at the end is typed the same way.
     */
    public abstract void zza(ex request, dt<Void> callback);

    public abstract void zza(ey request, dt<fb_2> callback);

    public abstract void zza(fa_2 request, dt<fd> callback);

    public abstract void zza(fi request, dt<fv> callback);

    public abstract void zza(fm request, dt<fl> callback);

    public abstract void zza(fq request, dt<fp> callback);

    public abstract void zza(fs request, dt<fr> callback);

    public abstract void zza(ft request, dt<fw> callback);

    public abstract void zza(gg request, dt<gf> callback);

    public abstract void zza(gi request, dt<gl> callback);

    public abstract void zza(gj request, dt<gn> callback);

    public abstract void zza(gm request, dt<gp> callback);

    public abstract void zza(gr request, dt<gq> callback);

    public abstract void zza(gt request, dt<gs> callback);

    public abstract void zza(gv request, dt<gu> callback);

    public abstract void zza(hc_2 request, dt<he> callback);

    public abstract void zza(hh request, dt<hg> callback);

    public abstract void zza(hj request, dt<hi> callback);

    public abstract void zza(hm request, dt<hk> callback);

    public abstract void zza(ho request, dt<hn> callback);

    public abstract void zza(String request, dt<Void> callback);
}
