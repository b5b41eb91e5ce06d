package yoga.beginners.workout.dailyyoga.weightloss.data

import androidx.annotation.DrawableRes

/** A goal row of the newguide ([fk.ItemBinder]): icon (drawn at [shapeWidthRatio] of the row's icon width), title, choice. */
class GoalItem(
    val key: String,
    @DrawableRes val iconRes: Int,
    val title: String,
    var selected: Boolean,
    val shapeWidthRatio: Float = 1f
)
