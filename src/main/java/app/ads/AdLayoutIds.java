/*
 * Holds one compile-time int constant; AdsManager.initialize reads it with getInteger and requires
 * a non-zero value.
 */
package app.ads;

public final class AdLayoutIds {
    public static final int adLayout = 2131427332;
}
