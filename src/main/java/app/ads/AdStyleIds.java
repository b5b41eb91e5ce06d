/*
 * Two compile-time int constants whose values are inlined into any code that reads them.
 */
package app.ads;

/**
 * 广告样式相关的资源常量类
 */
public final class AdStyleIds {
    public static final int adStyleBanner = 2132017153;
    public static final int adStyleNative = 2132017154;
}
