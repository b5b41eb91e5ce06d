package imageplayer

import yoga.beginners.workout.dailyyoga.weightloss.R

/** Drawables of the frame-image player. */
object PlayerDrawables {
    @JvmField val WATERMARK = R.drawable.player_watermark
}
