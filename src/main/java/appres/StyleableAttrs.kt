package appres

import yoga.beginners.workout.dailyyoga.weightloss.R

/** Styleable attribute sets of the app's views. */
object StyleableAttrs {
    @JvmField val UserFakeCarousel: IntArray = R.styleable.UserFakeCarousel
}
