package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.calendar.Medal
import yoga.beginners.workout.dailyyoga.weightloss.R

/** One medal of a [MedalListView]: its icon, locked or unlocked, over its name. */
class MedalItemView(private val medal: Medal, context: Context) : LinearLayout(context) {

    private val iconView: ImageView
    private val nameView: TextView

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        inflate(context, R.layout.medal_item_view, this)
        iconView = findViewById(R.id.medal_iv)
        nameView = findViewById(R.id.title_tv)
        refresh()
    }

    /** Shows the medal as it stands now (it may have been unlocked since the view was made). */
    fun refresh() {
        nameView.text = medal.name
        iconView.setImageResource(if (medal.isUnlocked) medal.unlocked else medal.locked)
    }
}
