package app.weight

import android.content.Context
import app.settings.AppPrefs
import yoga.beginners.workout.dailyyoga.weightloss.utils.WeightPreferences

/** Where [WeightRepository] keeps its records: one JSON array in [WeightPreferences]. */
open class WeightDataSource {

    /** The stored records as a JSON array. */
    open fun getJson(context: Context): String = WeightPreferences.weightData

    /** Replaces the stored records with [json]. */
    open fun writeJson(context: Context, json: String) {
        WeightPreferences.weightData = json
    }

    /** The weight (lb) to show for a day without a record: the user's last input. */
    open fun getDefaultWeight(context: Context): Double = AppPrefs.getLastInputWeight(context).toDouble()
}
