package hm

import android.content.Context
import app.settings.Prefs

/** The workout level the plan starts at: 0 beginner, 1 intermediate, 2 advanced. */
object WorkoutPrefs {

    @JvmStatic
    fun setLevel(context: Context, level: Int) = Prefs.putInt(context, Prefs.keyWorkoutLevel, level)
}
