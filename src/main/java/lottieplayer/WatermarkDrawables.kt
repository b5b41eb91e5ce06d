package lottieplayer

import yoga.beginners.workout.dailyyoga.weightloss.R

/** Drawables of the Lottie player. */
object WatermarkDrawables {
    @JvmField val WATERMARK = R.drawable.player_watermark
}
