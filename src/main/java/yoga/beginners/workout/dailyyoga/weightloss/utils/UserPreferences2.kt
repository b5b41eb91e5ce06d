package yoga.beginners.workout.dailyyoga.weightloss.utils

import app.common.StringDecoder
import G8.e_2

object UserPreferences2 : e_2() {
    override fun u(): String {
        return varargs
    }

    private val varargs: String = StringDecoder.decode("", "")

    var firstValue by N(
        "", StringDecoder.decode("", "")
    )
    var secondValue by N(
        "", StringDecoder.decode("", "")
    )
    var thirdValue by N(
        "", StringDecoder.decode("", "")
    )
}
