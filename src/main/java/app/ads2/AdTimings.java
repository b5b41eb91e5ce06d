/*
 * Holds decoded key strings and five cached delay fields, and turns a remote config value into the
 * splash timeout in milliseconds. getSplashTimeout asks ServerConfig for a string with two decoded
 * arguments and converts whole seconds to milliseconds.
 */
package app.ads2;

import android.app.Activity;
import android.text.TextUtils;

import app.common.StringDecoder;
import app.config.ServerConfig;

public class AdTimings {

    public static final String splashKey = StringDecoder.decode("", "");
    public static final String bannerKey = StringDecoder.decode("", "");
    public static final String interstitialKey = StringDecoder.decode("", "");
    public static final String nativeKey = StringDecoder.decode("", "");
    private static final String rewardKey = StringDecoder.decode("", "");
    private static final String appOpenKey = StringDecoder.decode("", "");
    private static final String timeoutKey = StringDecoder.decode("", "");
    private static final String configKey = StringDecoder.decode("", "");
    private static final String enabledKey = StringDecoder.decode("", "");

    private static int cachedSplashDelay;
    private static int cachedBannerDelay;
    private static int cachedInterstitialDelay;
    private static int cachedNativeDelay;
    private static int cachedRewardDelay;

    static {
        cachedSplashDelay = -1;
        cachedBannerDelay = -1;
        cachedInterstitialDelay = -1;
        cachedNativeDelay = -1;
        cachedRewardDelay = -1;
    }

    public static int getSplashTimeout(final Activity activity) {
        final String value = ServerConfig.getRemoteString(
            activity,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        );
        // isDigitsOnly rejects signs and decimal points, so "3" gives 3000 ms, while "-2" or "2.5"
        // fall through to the 4000 ms default.
        if (TextUtils.isDigitsOnly(value)) {
            return Integer.parseInt(value) * 1000;
        }
        return 4000;
    }

}
