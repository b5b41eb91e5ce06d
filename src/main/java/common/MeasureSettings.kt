package common

import prefs.BasePreferences

/** The measure setting that the user-data sync carries. */
object MeasureSettings : BasePreferences() {

    override fun preferencesName(): String = "measure_settings"

    private var measure by floatPref(0f, "measure")

    @JvmStatic
    fun getMeasure(): Float = measure

    @JvmStatic
    fun setMeasure(measure: Float) {
        this.measure = measure
    }
}
