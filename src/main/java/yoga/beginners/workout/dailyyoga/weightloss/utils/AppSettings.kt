/*
 * Groups user and app settings as properties delegated to BasePreferences entries, each with a
 * default value and a key. Most are read-write and some are private. hasSeenIntro, dailyReminder
 * and soundOn keep their delegate in a separate field and forward get and set through it
 * explicitly.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import app.common.StringDecoder
import prefs.BasePreferences

object AppSettings : BasePreferences() {
    /**
     * Always false, so isFlagEnabled never returns true.
     */
    private val flagEnabled = 0 != 0
    private val prefsName = StringDecoder.decode("", "")
    /**
     * Reads as -1 until a level is stored.
     */
    var userLevel by intPref(-1, StringDecoder.decode("", ""))
    private val sessionToken by booleanPref(false, StringDecoder.decode("", ""))
    var hasTrial by booleanPref(false, StringDecoder.decode("", ""))
    private val hasSeenIntroPref = booleanPref(false, StringDecoder.decode("", ""))
    /**
     * Passes this property's own reference to the held delegate on each read and write, which
     * keeps the delegate object reachable as hasSeenIntroPref.
     */
    var hasSeenIntro: Boolean
        get() = hasSeenIntroPref.getValue(this, this::hasSeenIntro)
        set(value) = hasSeenIntroPref.setValue(this, this::hasSeenIntro, value)
    var userName by stringPref(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    var userEmail by stringPref(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    var avatarUrl by stringPref(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    private val userId by stringPref("", StringDecoder.decode("", ""))
    var languageCode by stringPref(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    var notificationsOn by booleanPref(false, StringDecoder.decode("", ""))
    private val dailyReminderPref = booleanPref(false, StringDecoder.decode("", ""))
    var dailyReminder: Boolean
        get() = dailyReminderPref.getValue(this, this::dailyReminder)
        set(value) = dailyReminderPref.setValue(this, this::dailyReminder, value)
    private val soundOnPref = booleanPref(false, StringDecoder.decode("", ""))
    var soundOn: Boolean
        get() = soundOnPref.getValue(this, this::soundOn)
        set(value) = soundOnPref.setValue(this, this::soundOn, value)
    var hasRated by booleanPref(false, StringDecoder.decode("", ""))
    /**
     * Returns prefsName, computed once when the object is first accessed.
     */
    override fun preferencesName(): String = prefsName
    fun isFlagEnabled(): Boolean = flagEnabled
}
