package O1

import yoga.beginners.workout.dailyyoga.weightloss.R

/** Texts of the music screens. */
object PreferenceKeys {
    @JvmField val appDescription = R.string.music_app_description
}
