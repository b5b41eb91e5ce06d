package common

import prefs.BasePreferences

/** The measure setting that the user-data sync carries. */
object MeasureSettings : BasePreferences() {

    override fun preferencesName(): String = "measure_settings"

    private var measurePref by floatPref(0f, "measure")

    @JvmStatic
    fun getMeasure(): Float = measurePref

    @JvmStatic
    fun setMeasure(measure: Float) {
        measurePref = measure
    }
}
