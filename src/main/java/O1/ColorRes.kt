package O1

import yoga.beginners.workout.dailyyoga.weightloss.R

/** Colours of the music screens' list rows. */
object ColorRes {
    @JvmField val defaultText = R.color.music_duration_text
}
