/*
 * Three compile-time int constants, so Java inlines their values wherever they are used.
 */
package app.ads;

/**
 * 广告字符串资源常量类
 */
public final class AdStringIds {
    public static final int adStringTitle = 2131951662;
    public static final int adStringBody = 2131951665;
    public static final int adStringButton = 2131951666;
}
