/*
 * Exposes one String property, weightData, delegated to a stringPref in the WeightPref preferences
 * file. Every read and write goes through BasePreferences' delegate.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import prefs.BasePreferences

object WeightPreferences : BasePreferences() {
    private val PREF_NAME = "WeightPref"

    override fun preferencesName() = PREF_NAME


    private val weightDataDelegate = stringPref("[]", "data_weight")

    var weightData: String by weightDataDelegate
}
