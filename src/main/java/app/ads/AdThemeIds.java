/*
 * Two compile-time int constants; since they are inlined, changing one means rebuilding the
 * classes that use it.
 */
package app.ads;

/**
 * 广告主题相关的资源常量类
 */
public final class AdThemeIds {
    public static final int adThemeLight = 2131558506;
    public static final int adThemeDark = 2131558513;
}
