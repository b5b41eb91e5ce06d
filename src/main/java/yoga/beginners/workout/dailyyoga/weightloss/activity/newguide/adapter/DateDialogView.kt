/*
 * Custom LinearLayout that inflates the date dialog layout into itself and exposes its date
 * TextView and RecyclerView for callers.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import yoga.beginners.workout.dailyyoga.weightloss.R

class DateDialogView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var dateTv: TextView? = null
    var dateRv: RecyclerView? = null

    init {
        View.inflate(context, R.layout.dialog_date_view, this)
        // Must follow inflation, or findViewById finds no children and both fields stay null.
        initViews()
    }

    fun initViews() {
        dateTv = findViewById(R.id.date_tv)
        dateRv = findViewById(R.id.date_rv)
    }
}
