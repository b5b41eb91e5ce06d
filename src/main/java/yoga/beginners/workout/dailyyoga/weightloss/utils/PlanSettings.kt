/*
 * Defines a preferences store whose file name and keys come from StringDecoder and exposes only
 * dayCount publicly, with the three private flags defaulting to false, false and true.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import prefs.BasePreferences
import app.common.StringDecoder

object PlanSettings : BasePreferences() {
    private val title = StringDecoder.decode("", "")
    var dayCount: Int by intPref(key = StringDecoder.decode("", ""))
    private var showBanner by booleanPref(false, StringDecoder.decode("", ""))
    private var showRating by booleanPref(false, StringDecoder.decode("", ""))
    private var showLogo by booleanPref(true, StringDecoder.decode("", ""))

    override fun preferencesName(): String {
        return this.title
    }
}
