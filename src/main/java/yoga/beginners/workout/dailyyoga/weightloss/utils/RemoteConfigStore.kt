/*
 * Resolves experiment and tuning values from remote configuration and keeps each one in an
 * in-memory field of this object, so a usable value, once obtained, is reused for the life of the
 * process. When InstallationTokenLogger.debugEnabled and the AppPrefs debug switch are both on,
 * most getters return a value stored in Prefs instead. The region and channel values are also
 * written to AppPrefs, and that stored copy is read ahead of the remote one, so the first resolved
 * value carries over to later launches. Many value getters return a fixed type constant, which
 * fixes the result of the predicates built on them. The cached fields are plain vars with no
 * locking.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import analytics.AppContextHolder
import app.common.StringDecoder
import app.config.RemoteConfigManager
import app.config.ServerConfig
import app.settings.AppPrefs
import app.settings.Prefs
import logging.Logger

object RemoteConfigStore {
    @JvmField val TYPE_NONE = StringDecoder.decode("", "")
    @JvmField val TYPE_PRIMARY = StringDecoder.decode("", "")
    @JvmField val KEY_REGION = StringDecoder.decode("", "")
    private val KEY_TIMEOUT = StringDecoder.decode("", "")
    @JvmField val TYPE_DEFAULT = StringDecoder.decode("", "")
    @JvmField val KEY_LANGUAGE = StringDecoder.decode("", "")
    @JvmField val DEFAULT_CHANNEL = StringDecoder.decode("", "")
    @JvmField val KEY_TOKEN = StringDecoder.decode("", "")
    @JvmField val KEY_USER_ID = StringDecoder.decode("", "")
    @JvmField val KEY_LOCALE = StringDecoder.decode("", "")
    @JvmField val KEY_SESSION = StringDecoder.decode("", "")
    @JvmField val KEY_APP_ID = StringDecoder.decode("", "")
    @JvmField val KEY_DEVICE = StringDecoder.decode("", "")
    @JvmField val KEY_SOURCE = StringDecoder.decode("", "")
    @JvmField val KEY_CAMPAIGN = StringDecoder.decode("", "")
    @JvmField val KEY_VERSION = StringDecoder.decode("", "")
    @JvmField val KEY_PLAN = StringDecoder.decode("", "")
    @JvmField val KEY_TRACK = StringDecoder.decode("", "")
    @JvmField val TYPE_SECONDARY = StringDecoder.decode("", "")
    @JvmField val KEY_REGION_CODE = StringDecoder.decode("", "")
    @JvmField val KEY_OS = StringDecoder.decode("", "")
    @JvmField val KEY_BRAND = StringDecoder.decode("", "")
    @JvmField val KEY_MODEL = StringDecoder.decode("", "")
    @JvmField val KEY_PREF_A = StringDecoder.decode("", "")
    @JvmField val KEY_PREF_B = StringDecoder.decode("", "")
    @JvmField val KEY_PREF_C = StringDecoder.decode("", "")
    @JvmField val KEY_PREF_D = StringDecoder.decode("", "")
    @JvmField val KEY_PREF_E = StringDecoder.decode("", "")
    @JvmField val KEY_PREF_F = StringDecoder.decode("", "")
    @JvmField val KEY_PREF_G = StringDecoder.decode("", "")
    @JvmField val KEY_PREF_H = StringDecoder.decode("", "")
    @JvmField val KEY_PREF_I = StringDecoder.decode("", "")
    @JvmField val KEY_PREF_J = StringDecoder.decode("", "")
    @JvmField val KEY_PREF_K = StringDecoder.decode("", "")
    @JvmField val KEY_PREF_L = StringDecoder.decode("", "")
    @JvmField val KEY_PREF_M = StringDecoder.decode("", "")
    @JvmField val KEY_PREF_N = StringDecoder.decode("", "")
    @JvmField val KEY_PREF_O = StringDecoder.decode("", "")
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * -1 marks a numeric value not yet read successfully; the empty string plays that role for the
     * text fields below.
     */
    private var cachedTimeoutMillis = -1L
    private var cachedDelayMillis = -1L
    private var cachedCacheTimeMillis = -1L
    private var cachedLanguage = ""
    private var cachedRetryCount = -1
    private var cachedRegion = ""
    private var cachedSession = ""
    private var cachedChannel = ""
    private var cachedOsName = ""
    private var cachedBrand = ""
    private var cachedModel = ""
    private var cachedLocale = ""
    private var cachedToken = ""
    /**
     * Ignores the context and returns TYPE_NONE, so isSessionPrimary is always true, and
     * isSessionDefault depends only on whether TYPE_NONE equals TYPE_DEFAULT.
     */
    private fun getNoneTypeValue(context: Context): String {
        return TYPE_NONE
    }

    /**
     * getSecondaryValue always returns TYPE_PRIMARY, so the three checks built on it are fixed,
     * and isLanguagePrimary is always true.
     */
    fun isLanguageDefault(context: Context): Boolean {
        return getSecondaryValue(context) == TYPE_NONE
    }

    fun isLanguagePrimary(context: Context): Boolean {
        return getSecondaryValue(context) == TYPE_PRIMARY
    }

    /**
     * getTertiaryValue always returns TYPE_NONE, which makes isRegionPrimary always true.
     */
    fun isRegionDefault(context: Context): Boolean {
        return getTertiaryValue(context) == TYPE_DEFAULT
    }

    fun isRegionPrimary(context: Context): Boolean {
        return getTertiaryValue(context) == TYPE_NONE
    }

    /**
     * getQuaternaryValue always returns TYPE_DEFAULT, which makes isRegionCodeDefault always true.
     */
    fun isRegionCodeDefault(context: Context): Boolean {
        return getQuaternaryValue(context) == TYPE_DEFAULT
    }

    fun isRegionCodePrimary(context: Context): Boolean {
        return getQuaternaryValue(context) == TYPE_NONE
    }

    fun isSessionDefault(context: Context): Boolean {
        return getNoneTypeValue(context) == TYPE_DEFAULT
    }

    fun isSessionPrimary(context: Context): Boolean {
        return getNoneTypeValue(context) == TYPE_NONE
    }

    /**
     * The debug override wins; a stored 45, for example, returns 45000. Otherwise the remote
     * string is parsed once and kept, but only when it is non-empty and all digits. An empty or
     * non-numeric value leaves -1, which is returned and makes the next call read the remote value
     * again. A digit string too long for a Long makes toLong throw.
     */
    fun getCacheTimeMillis(context: Context): Long {
        if (InstallationTokenLogger.debugEnabled && AppPrefs.isDebugEnabled(AppContextHolder.getAppContext())) {
            // The debug override is stored in seconds
            return Prefs.getLong2(context, StringDecoder.decode("", ""), 0L) * 1000
        }
        if (cachedCacheTimeMillis == -1L) {
            val value = ServerConfig.getRemoteString(context, StringDecoder.decode("", ""), "")
            if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                cachedCacheTimeMillis = value!!.toLong()
            }
        }
        return cachedCacheTimeMillis
    }

    /**
     * Nothing is cached here, so each call reads the remote config again and logs the raw value. A
     * null value, an empty value or one equal to the decoded constant counts as enabled; only some
     * other string turns it off.
     */
    fun isDebugEnabled(): Boolean {
        if (InstallationTokenLogger.debugEnabled && AppPrefs.isDebugEnabled(AppContextHolder.getAppContext())) {
            return Prefs.getBoolean2(AppContextHolder.getAppContext(), StringDecoder.decode("", ""), false)
        }
        val json = RemoteConfigManager.getInstance(null).getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        Logger.log("examine : $json")
        return json == StringDecoder.decode("", "") || json == null || json.isEmpty()
    }

    /**
     * getLanguageValue always returns TYPE_DEFAULT, so isLanguageFallback is always true, and the
     * other two checks on it depend only on how the type constants compare.
     */
    fun isLanguageFallback(context: Context): Boolean {
        return getLanguageValue(context) == TYPE_DEFAULT
    }

    fun isLanguageSecondary(context: Context): Boolean {
        return getLanguageValue(context) == TYPE_NONE
    }

    fun isPrimaryChannel(context: Context): Boolean {
        return getLanguageValue(context) == TYPE_PRIMARY
    }

    /**
     * getPrimaryValue always returns TYPE_NONE, so isSecondaryRegion is always true.
     */
    fun isSecondaryChannel(context: Context): Boolean {
        return getPrimaryValue(context) == TYPE_DEFAULT
    }

    fun isSecondaryRegion(context: Context): Boolean {
        return getPrimaryValue(context) == TYPE_NONE
    }

    /**
     * getDefaultValue always returns TYPE_DEFAULT, so isTertiaryRegion is always true.
     */
    fun isTertiaryRegion(context: Context): Boolean {
        return getDefaultValue(context) == TYPE_DEFAULT
    }

    fun isTertiaryChannel(context: Context): Boolean {
        return getDefaultValue(context) == TYPE_NONE
    }

    fun isQuaternaryChannel(context: Context): Boolean {
        return getDefaultValue(context) == TYPE_PRIMARY
    }

    /**
     * getFallbackValue always returns TYPE_DEFAULT, so isFallbackChannel is always true.
     */
    fun isFallbackChannel(context: Context): Boolean {
        return getFallbackValue(context) == TYPE_DEFAULT
    }

    fun isFallbackRegion(context: Context): Boolean {
        return getFallbackValue(context) == TYPE_NONE
    }

    fun isSecondaryLanguage(context: Context): Boolean {
        return getSecondaryValue(context) == TYPE_DEFAULT
    }

    fun getLanguageValue(context: Context): String {
        return TYPE_DEFAULT
    }

    fun getPrimaryValue(context: Context): String {
        return TYPE_NONE
    }

    /**
     * Lookup order is the debug override, then the in-memory cache, then the copy kept in
     * AppPrefs, then the remote value with DEFAULT_CHANNEL as its default, and finally
     * DEFAULT_CHANNEL itself if the remote one is empty. A newly resolved value is mirrored into
     * the debug prefs when InstallationTokenLogger.debugEnabled is set.
     */
    fun getRegionValue(context: Context): String {
        if (InstallationTokenLogger.debugEnabled && AppPrefs.isDebugEnabled(context)) {
            return Prefs.getFeedbackText(context)
        }
        if (!TextUtils.isEmpty(cachedRegion)) {
            return cachedRegion
        }
        cachedRegion = AppPrefs.getGuideType(context)
        if (!TextUtils.isEmpty(cachedRegion)) {
            return cachedRegion
        }
        if (TextUtils.isEmpty(cachedRegion)) {
            cachedRegion = ServerConfig.getRemoteString(context, StringDecoder.decode("", ""), DEFAULT_CHANNEL)
        }
        if (TextUtils.isEmpty(cachedRegion)) {
            cachedRegion = DEFAULT_CHANNEL
        }
        if (InstallationTokenLogger.debugEnabled) {
            Prefs.setFeedbackText(context, cachedRegion)
        }
        // Saving here lets the AppPrefs check above skip the remote lookup on later launches, so
        // once set, the value outlives remote changes for this install.
        AppPrefs.setGuideType(
            context,
            cachedRegion
        )
        return cachedRegion
    }

    fun getDefaultValue(context: Context): String {
        return TYPE_DEFAULT
    }

    /**
     * Uses the same chain as the region but without the AppPrefs step, so the value is fixed only
     * for the life of the process, and a new launch can pick up a changed remote value.
     */
    fun getSessionValue(context: Context): String {
        if (InstallationTokenLogger.debugEnabled && AppPrefs.isDebugEnabled(context)) {
            return Prefs.getSessionText(context)
        }
        if (!TextUtils.isEmpty(cachedSession)) {
            return cachedSession
        }
        cachedSession = ServerConfig.getRemoteString(
            context,
            StringDecoder.decode("", ""),
            DEFAULT_CHANNEL
        )
        if (TextUtils.isEmpty(cachedSession)) {
            cachedSession = DEFAULT_CHANNEL
        }
        return cachedSession
    }

    /**
     * Parsing follows getCacheTimeMillis, but this getter returns 3000 while nothing valid is
     * cached. A remote "abc" returns 3000 and is queried again next time, while "0" is cached and
     * returns 0.
     */
    fun getTimeoutMillis(context: Context): Long {
        if (cachedTimeoutMillis == -1L) {
            val value = ServerConfig.getRemoteString(context, KEY_TIMEOUT, StringDecoder.decode("", ""))
            if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                cachedTimeoutMillis = value!!.toLong()
            }
        }
        val millis = cachedTimeoutMillis
        return if (millis == -1L) 3000L else millis
    }

    /**
     * Unlike getRegionValue, there is no in-memory shortcut: AppPrefs is read on every call and
     * overwrites cachedLanguage, so a value saved to AppPrefs elsewhere is seen at once. When
     * AppPrefs holds nothing, the remote value or DEFAULT_CHANNEL is resolved and stored there.
     */
    fun getChannelValue(context: Context): String {
        if (InstallationTokenLogger.debugEnabled && AppPrefs.isDebugEnabled(context)) {
            return Prefs.getSubtitle(context)
        }
        cachedLanguage = AppPrefs.getSubType(context)
        if (!TextUtils.isEmpty(cachedLanguage)) {
            return cachedLanguage
        }
        if (TextUtils.isEmpty(cachedLanguage)) {
            cachedLanguage = ServerConfig.getRemoteString(context, StringDecoder.decode("", ""), DEFAULT_CHANNEL)
        }
        if (TextUtils.isEmpty(cachedLanguage)) {
            cachedLanguage = DEFAULT_CHANNEL
        }
        if (InstallationTokenLogger.debugEnabled) {
            Prefs.setSubtitle(context, cachedLanguage)
        }
        AppPrefs.setSubType(
            context,
            cachedLanguage
        )
        return cachedLanguage
    }

    fun getFallbackValue(context: Context): String {
        return TYPE_DEFAULT
    }

    /**
     * A stored boolean gate comes first; while it is false, the result is -1 and the remote config
     * is not read. With the debug override, the stored int is returned, or 7 if none was saved.
     * Otherwise the remote digits are parsed once. An unusable value leaves -1, and when
     * InstallationTokenLogger.debugEnabled is set, that -1 is also written into the debug prefs.
     */
    val retryCount: Int
        get() {
            if (!AppPrefs.getBoolean(AppContextHolder.getAppContext(), StringDecoder.decode("", ""), false)) {
                return -1
            }
            if (InstallationTokenLogger.debugEnabled && AppPrefs.isDebugEnabled(AppContextHolder.getAppContext())) {
                return Prefs.getInt2(AppContextHolder.getAppContext(), StringDecoder.decode("", ""), 7)
            }
            if (cachedRetryCount == -1) {
                val value = ServerConfig.getRemoteString(AppContextHolder.getAppContext(), StringDecoder.decode("", ""), "")
                if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                    cachedRetryCount = value!!.toInt()
                }
            }
            if (InstallationTokenLogger.debugEnabled) {
                Prefs.putInt2(
                    AppContextHolder.getAppContext(),
                    StringDecoder.decode("", ""),
                    cachedRetryCount
                )
            }
            return cachedRetryCount
        }

    fun getSecondaryValue(context: Context): String {
        return TYPE_PRIMARY
    }

    fun getTertiaryValue(context: Context): String {
        return TYPE_NONE
    }

    fun getQuaternaryValue(context: Context): String {
        return TYPE_DEFAULT
    }

    /** The pricing region: the one the debug settings chose, else the remote one. */
    fun getRegion(context: Context): String = getRegionValue(context)

    /** The pay page's style: the channel value. */
    fun getPayStyle(context: Context): String = getChannelValue(context)

    /** The lottery page's layout variant: the session value. */
    fun getPageState(context: Context): String = getSessionValue(context)

    /** Whether this is the user's first run of the app. */
    fun isFirstOpen(context: Context): Boolean = AppPrefs.isNewUser(context)

    /** Whether the plan page opens after the pay page (a remote switch, off unless it says "1"). */
    fun isPlanAfterPayEnabled(context: Context): Boolean = ServerConfig.getRemoteString(context, KEY_PLAN, "") == "1"

    /**
     * Gives the same result as isPlanAfterPayEnabled; nothing caches the switch, so each call
     * queries ServerConfig again.
     */
    fun shouldOpenPlan(context: Context): Boolean = isPlanAfterPayEnabled(context)

    /** Whether the user has been through the lottery page. */
    fun isLotteryDone(): Boolean = AppPrefs.getBoolean(AppContextHolder.getAppContext(), "key_lottery_done", false)
}
