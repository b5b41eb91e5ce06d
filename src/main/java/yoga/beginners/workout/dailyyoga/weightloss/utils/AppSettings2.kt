/*
 * Kotpref preference store whose file name and keys come from StringDecoder; callers can only
 * write the int, and the long value is private and read-only.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import app.common.StringDecoder
import com.chibatching.kotpref.KotprefModel

object AppSettings2 : KotprefModel() {
    override val kotprefName: String get() {
        return varargs
    }

    private val varargs = StringDecoder.decode("", "")
    /**
     * The JvmName rename keeps this private property's generated setter from clashing in JVM
     * signature with the public setIntSetting below.
     */
    @set:JvmName("storeIntSetting") private var intSetting by intPref(0, StringDecoder.decode("", ""))
    private val longSetting by longPref(0L, StringDecoder.decode("", ""))

    fun setIntSetting(value: Int) {
        intSetting = value
    }
}
