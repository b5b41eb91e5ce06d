/*
 * Four compile-time int constants, two for containers and two for views; Java inlines each value
 * into the code that uses it.
 */
package app.ads;

/**
 * 广告相关的 ViewId 资源常量类
 */
public final class AdViewIds {
    public static final int adBannerContainer = 2131361947;
    public static final int adNativeContainer = 2131361959;

    public static final int adInterstitialView = 2131363392;
    public static final int adRewardView = 2131363560;
}
