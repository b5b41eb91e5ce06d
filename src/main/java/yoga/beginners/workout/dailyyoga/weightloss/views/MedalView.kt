/*
 * Shows one medal as an icon, a title and an unlock date inside an inflated layout. Construction
 * runs in a fixed order: a placeholder medal is built, the layout is inflated, the child views are
 * looked up, and then the medal is bound. The secondary constructor then puts in the real medal
 * and binds again. Binding picks the locked or unlocked drawable, shows the date only when the
 * medal is unlocked, and applies a language check that can shrink the text.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.StringDecoder
import locale.LocaleHelper
import app.calendar.Medal
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter

/**
 * Custom view hiển thị thông tin huy chương
 * Hỗ trợ 2 trạng thái: locked và unlocked
 */
class MedalView(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {
    private lateinit var medalIcon: ImageView
    private lateinit var titleView: TextView
    private lateinit var dateView: TextView

    private var medal: Medal? = null

    /**
     * initMedal must run before bindMedal, and bindViews must run after inflate, because
     * findViewById only finds the children once the layout is attached to this view.
     */
    init {
        initMedal()
        inflate(context, R.layout.medal_view, this)

        bindViews()
        bindMedal()
    }

    constructor(medal: Medal, context: Context, attrs: AttributeSet? = null) : this(context, attrs) {
        this.medal = medal
        bindMedal()
    }

    private fun bindViews() {
        medalIcon = findViewById(R.id.medal_iv)
        titleView = findViewById(R.id.title_tv)
        dateView = findViewById(R.id.date_tv)
    }

    private fun initMedal() {
        medal = Medal(
            id = 0,
            name = StringDecoder.decode("", ""),
            locked = R.drawable.medal_workout_lock_1,
            unlocked = R.drawable.medal_workout_unlock_1,
            unlockTime = 0L,
            category = 200,
            tips = "",
            displaySub = "",
            key = StringDecoder.decode("", ""),
            workoutKey = StringDecoder.decode("", ""),
            dayKey = StringDecoder.decode("", ""),
        )
    }

    // Load thông tin medal vào medal view
    private fun bindMedal() {
        medal?.let {
            // A locked medal gets an INVISIBLE date rather than GONE, so the date keeps its space
            // and the layout does not shift between the two states.
            if (it.isUnlocked) {
                dateView.visibility = VISIBLE
                dateView.text = it.date
                medalIcon.setImageResource(it.unlocked)
            } else {
                dateView.visibility = INVISIBLE
                medalIcon.setImageResource(it.locked)
            }
            titleView.text = TextFormatter.toTitleCase(it.title)
            applyLocaleTextSizes()
        }
    }

    private fun applyLocaleTextSizes() {
        if (LocaleHelper.getInstance(context).getLanguage() == StringDecoder.decode("", "")) {
            setTextSizeFromDimen(titleView, R.dimen.sp_12)
            setTextSizeFromDimen(dateView, R.dimen.sp_10)
        }
    }

    /**
     * Dimension resources are already converted to pixels, so the size is set in COMPLEX_UNIT_PX
     * to avoid scaling it a second time.
     */
    private fun setTextSizeFromDimen(view: TextView, dimenRes: Int) {
        view.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            view.resources.getDimensionPixelSize(dimenRes).toFloat()
        )
    }

    /**
     * Hides the date and sets the title back to the 14sp base size, which the locale rule may then
     * shrink again; the icon and the texts are not changed.
     */
    fun resetToLocked() {
        dateView.visibility = INVISIBLE
        setTextSizeFromDimen(titleView, R.dimen.sp_14)
        applyLocaleTextSizes()
    }
}
