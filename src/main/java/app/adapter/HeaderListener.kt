package app.adapter

import android.widget.ImageView
import android.widget.TextView

/** Fills the workout-list header's texts: its length and workout count, the expand arrow and the description. */
interface HeaderListener {
    fun onBindViews(timeWorkouts: TextView, expand: ImageView, description: TextView)
}
