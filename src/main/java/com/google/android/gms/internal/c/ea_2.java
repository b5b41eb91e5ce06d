/*
 * Subclass of ct that adds nothing; it passes the URL and configurer straight to ct's constructor.
 */
package com.google.android.gms.internal.c;

public final class ea_2 extends ct {
    public ea_2(String url, db_2 configurer) {
        super(url, configurer);
    }
}
