/*
 * Callback with a typed result method, which inherits du's single String method.
 */
package com.google.android.gms.internal.c;

public interface dt<T> extends du {

    void zza(T t);
}
