package common

import android.content.Context
import prefs.BasePreferences

/** The user's ad settings that the user-data sync carries: ads on or off, and the banner. */
object AdManager : BasePreferences() {

    override fun preferencesName(): String = "ad_settings"

    private var adsEnabledPref by booleanPref(true, "ads_enabled")
    private var bannerEnabledPref by booleanPref(true, "banner_enabled")

    @JvmStatic
    fun isAdsEnabled(): Boolean = adsEnabledPref

    @JvmStatic
    fun getAdsSetting(context: Context): Boolean = adsEnabledPref

    @JvmStatic
    fun setAdsEnabled(context: Context, enabled: Boolean) {
        adsEnabledPref = enabled
    }

    @JvmStatic
    fun setBannerEnabled(enabled: Boolean) {
        bannerEnabledPref = enabled
    }
}
