/*
 * Kotpref store of three string preferences, read and written directly as properties. The file
 * name and keys come from StringDecoder.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import app.common.StringDecoder
import com.chibatching.kotpref.KotprefModel

object UserPreferences2 : KotprefModel() {
    override val kotprefName: String get() {
        return varargs
    }

    private val varargs: String = StringDecoder.decode("", "")

    /**
     * All three use the same default until a value is written.
     */
    var firstValue by stringPref(
        "", StringDecoder.decode("", "")
    )
    var secondValue by stringPref(
        "", StringDecoder.decode("", "")
    )
    var thirdValue by stringPref(
        "", StringDecoder.decode("", "")
    )
}
