/*
 * Inflates item_teacher_choose_layout into this ConstraintLayout and keeps references to the child
 * views found there. It also holds a type value and an activity supplied by the caller. The shown
 * code only assigns these fields and derives nothing from them.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.ui.widget.play.ActionPlayView
import yoga.beginners.workout.dailyyoga.weightloss.R

class ChooseTeacherItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Public and mutable, starting at 0.
     */
    var mType: Int = 0
    var mActivity: Activity? = null

    /**
     * Each reference is assigned once in init. Assigning findViewById's result to these non-null
     * properties is null-checked, so every id must exist in the inflated layout or construction
     * throws.
     */
    private var avatarView: ImageView
    private var proContent: View
    private var proContentJiao: View
    private var selectedStrokePro: View
    private var playView: ActionPlayView
    private var nameView: TextView
    private var selectedIcon: ImageView
    private var statusView: TextView
    private var frameView: View
    private var bottomBtContent: ViewGroup
    private var unselectedIcon: ImageView
    private var selectedStroke: View

    init {
        // Inflation adds the layout's views as children of this view, so the lookups below search
        // them.
        inflate(context, R.layout.item_teacher_choose_layout, this)

        avatarView = findViewById(R.id.teacher_bottom_avatar)
        proContent = findViewById(R.id.teacher_pro_content)
        proContentJiao = findViewById(R.id.teacher_pro_content_jiao)
        selectedStrokePro = findViewById(R.id.teacher_selected_stroke_pro)
        playView = findViewById(R.id.teacher_play_view)
        nameView = findViewById(R.id.teacher_bottom_name)
        selectedIcon = findViewById(R.id.teacher_selected_icon)
        statusView = findViewById(R.id.teacher_bottom_bt_status)
        frameView = findViewById(R.id.teacher_frame)
        bottomBtContent = findViewById(R.id.teacher_bottom_bt_content)
        unselectedIcon = findViewById(R.id.teacher_bottom_unselected)
        selectedStroke = findViewById(R.id.teacher_selected_stroke)
    }

    /**
     * Stores the FragmentActivity as a plain Activity; passing null clears it.
     */
    fun setActivity(activity1: FragmentActivity?) {
        mActivity = activity1
    }
}
