/*
 * Exposes install and app state as properties stored in the preferences file named
 * user_state_pref.
 */
package yoga.beginners.workout.dailyyoga.weightloss.data

import prefs.BasePreferences

object UserStatePreferences : BasePreferences() {
    override fun preferencesName() = "user_state_pref"

    /**
     * appVersion reads -1 until a value is written.
     */
    var appVersion by intPref(-1, "app_version")

    var installTime by longPref(0L, "install_time")
    var installVersion by intPref(0, "install_version")
}
