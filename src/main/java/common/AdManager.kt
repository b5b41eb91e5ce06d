package common

import android.content.Context
import prefs.BasePreferences

/** The user's ad settings that the user-data sync carries: ads on or off, and the banner. */
object AdManager : BasePreferences() {

    override fun preferencesName(): String = "ad_settings"

    private var adsEnabled by booleanPref(true, "ads_enabled")
    private var bannerEnabled by booleanPref(true, "banner_enabled")

    @JvmStatic
    fun isAdsEnabled(): Boolean = adsEnabled

    @JvmStatic
    fun getAdsSetting(context: Context): Boolean = adsEnabled

    @JvmStatic
    fun setAdsEnabled(context: Context, enabled: Boolean) {
        adsEnabled = enabled
    }

    @JvmStatic
    fun setBannerEnabled(enabled: Boolean) {
        bannerEnabled = enabled
    }
}
