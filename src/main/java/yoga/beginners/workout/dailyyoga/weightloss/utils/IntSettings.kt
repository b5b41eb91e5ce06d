/*
 * Holds a single integer preference, defaulting to 0, under its own preferences name through
 * BasePreferences.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import app.common.StringDecoder
import prefs.BasePreferences

object IntSettings : BasePreferences() {
  private val prefsName = StringDecoder.decode("", "")
  var intPreference by intPref(0, StringDecoder.decode("", ""))
  override fun preferencesName(): String = prefsName
}
