package app.adapter

import android.widget.ImageView
import android.widget.TextView

/** Fills the preview header's texts: the instructions' title, the workout's description and the rest-day note. */
interface TagViewBinder {
    fun bindViews(instruction: TextView, instructionDes: TextView, restDis: ImageView)
}
