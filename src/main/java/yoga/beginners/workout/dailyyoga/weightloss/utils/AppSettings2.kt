package yoga.beginners.workout.dailyyoga.weightloss.utils

import app.common.StringDecoder
import G8.e_2

object AppSettings2 : e_2() {
    override fun u(): String {
        return varargs
    }

    private val varargs = StringDecoder.decode("", "")
    private var intSetting by C(0, StringDecoder.decode("", ""))
    private val longSetting by F(0L, StringDecoder.decode("", ""))

    fun setIntSetting(value: Int) {
        intSetting = value
    }
}
