/*
 * Shows an optional title and a list of MedalItemView children laid out by a ConstraintLayout
 * Flow. The title comes from the first styleable attribute and is hidden when that attribute is
 * missing. setMedals discards the previous item views, creates one per medal and registers their
 * ids with the Flow. A click on an item goes to the listener registered at that moment.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import app.calendar.Medal
import yoga.beginners.workout.dailyyoga.weightloss.R

class MedalListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    private lateinit var rootLayout: ConstraintLayout
    private lateinit var listFlow: Flow
    private lateinit var titleView: TextView
    private val medals = ArrayList<Medal>()
    private val medalViews = ArrayList<MedalItemView>()
    private var medalClickListener: OnMedalClickListener? = null

    interface OnMedalClickListener {
        fun onMedalClick(medal: Medal)
    }

    init {
        inflate(context, R.layout.medal_list_view, this)
        findViews()
        initAttrs(attrs)
    }

    private fun clearMedalViews() {
        // The Flow's references are emptied first so it never points at ids of views about to be
        // removed.
        listFlow.referencedIds = intArrayOf()
        medalViews.forEach {
            rootLayout.removeView(it)
        }
        medalViews.clear()
    }

    private fun findViews() {
        rootLayout = findViewById(R.id.root_cl)
        listFlow = findViewById(R.id.list_flow)
        titleView = findViewById(R.id.title_tv)
    }

    private fun initAttrs(attrs: AttributeSet?) {
        // With no attributes at all this block is skipped and the title keeps its layout text and
        // visibility.
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.MedalListView).apply {
                // index 0: title text
                val title = getString(0)
                if (title != null) {
                    titleView.text = title
                } else {
                    titleView.visibility = View.GONE
                }
                recycle()
            }
        }
    }

    fun refreshItems() {
        medalViews.forEach {
            it.refresh()
        }
    }

    fun setMedals(medalList: List<Medal>) {
        clearMedalViews()
        this.medals.addAll(medalList)
        val ids = ArrayList<Int>()
        medalList.forEach { medal ->
            MedalItemView(medal, context).apply {
                // The Flow places children by id, so each item needs a unique generated id before
                // it is referenced.
                id = generateViewId()
                medalViews.add(this)
                rootLayout.addView(this)
                ids.add(id)
                // The listener field is read when the click happens, so a listener set after
                // setMedals still receives clicks.
                setOnClickListener {
                    medalClickListener?.onMedalClick(medal)
                }
            }
        }
        // Assigned once after all items are added; an empty list leaves the Flow with no
        // references.
        listFlow.referencedIds = ids.toIntArray()
    }

    fun setOnMedalClickListener(onMedalClickListener: OnMedalClickListener) {
        medalClickListener=onMedalClickListener
    }
}
