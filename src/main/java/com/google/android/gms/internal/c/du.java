/*
 * Callback with one String method; dw sends timeout markers and error text to it.
 */
package com.google.android.gms.internal.c;

public interface du {

    void zza(String s);
}
