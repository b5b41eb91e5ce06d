/*
 * Copies generated R.id values into static fields. As @JvmField vals they are not compile-time
 * constants, so Java switch cases cannot use them.
 */
package O1

import yoga.beginners.workout.dailyyoga.weightloss.R

/** View ids of the music screens' list rows. */
object ResourceIds {
    @JvmField val image = R.id.image
    @JvmField val title = R.id.title
    @JvmField val description = R.id.description
    @JvmField val indicator = R.id.indicator
    @JvmField val statusIcon = R.id.status_icon
    @JvmField val playingAnimation = R.id.playing_animation
    @JvmField val progressBar = R.id.progress_bar
    @JvmField val durationText = R.id.duration_text
}
