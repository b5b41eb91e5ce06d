/*
 * Shows progress through a sequence of steps: "current/total" counter text, a title, and a row of
 * bars built in code inside processBarContent. setData stores the step and progress values,
 * updates the text, shrinks the title if needed, and then calls buildBars. buildBars clears the
 * row and rebuilds it: full bars with done icons for finished steps, one bar filled to
 * currentProgress/totalProgress, and then empty bars separated by small splitter views.
 * setBarHeight also rebuilds the row. Assigning the public step or progress fields directly has no
 * visible effect until the next setData or setBarHeight call.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils
import yoga.beginners.workout.dailyyoga.weightloss.R

class GuideTotalProgressView @JvmOverloads constructor(context: Context,
                             attrs: AttributeSet? = null,
                             defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * This is the pixel height given to every bar built in buildBars. It starts at the dp_3
     * dimension from init, and setBarHeight can replace it.
     */
    private var barHeight = 0
    /**
     * The step is counted from 1: with 1 ≤ currentStep ≤ totalStep, the row holds exactly
     * totalStep bars (currentStep−1 finished, one current, totalStep−currentStep empty).
     */
    var currentStep = 0 //当前锻炼动作下标
    var totalStep = 0//动作总数
    var currentProgress = 0
    var totalProgress = 0
    private val currentText: TextView
    private val totalText: TextView
    private val processBarContent: LinearLayout
    private val titleText: TextView
    private var measuredWidth = 0
    private var measuredHeight = 0

    init {
        // inflate attaches the layout to this view, which is why the findViewById lookups that
        // follow can succeed.
        inflate(context, R.layout.view_guide_total_process, this)
        currentText = findViewById(R.id.guide_current_process)
        totalText = findViewById(R.id.guide_total_process)
        titleText = findViewById(R.id.guide_current_title)
        barHeight = resources.getDimension(R.dimen.dp_3).toInt()
        processBarContent = findViewById(R.id.guide_process_bar_content)
    }

    fun setBarHeight(height: Int) {
        barHeight = height
        buildBars()
    }

    /**
     * removeAllViews runs first so that repeated calls replace the row instead of adding to it.
     * Each guard leaves the row empty. The totalProgress check also keeps the fraction further
     * down from dividing by zero.
     */
    private fun buildBars() {
        processBarContent.gravity = Gravity.CENTER
        processBarContent.removeAllViews()
        if (totalStep == 0) {
            return
        }
        if (totalProgress == 0) {
            return
        }
        if (currentStep > totalStep) {
            return
        }
        if (currentProgress > totalProgress) {
            return
        }
        // Example with currentStep 3, totalStep 5 and progress 2 of 4. This loop adds bar, icon,
        // bar, icon. Then come the current bar at 0.5, a splitter, an empty bar, a splitter, and
        // an empty bar: five bars in all.
        for (i in 0 until currentStep - 1) {
            val finishBar = HorProgressView(processBarContent.context)
            finishBar.setIsRound(true)
            val finishBarParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                barHeight
            )
            // Every bar has weight 1, so the bars share the row's spare width. The icons and
            // splitters keep their fixed sizes.
            finishBarParam.weight = 1f
            finishBar.layoutParams = finishBarParam
            finishBar.currentProgress = 1.0f
            processBarContent.addView(finishBar)
            val finishView = ImageView(processBarContent.context)
            finishView.setImageResource(R.drawable.ic_guide_progress_done)
            val dim = processBarContent.context.resources.getDimension(R.dimen.dp_3).toInt()
            val finishViewParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            finishViewParam.marginStart = dim
            finishViewParam.marginEnd = dim
            finishView.layoutParams = finishViewParam
            processBarContent.addView(finishView)
        }
        val curBar = HorProgressView(processBarContent.context)
        curBar.setIsRound(true)
        val curBarParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            barHeight
        )
        curBarParam.weight = 1f
        curBar.layoutParams = curBarParam
        // Multiplying by 1.0f first makes this float division. For example, 2 * 1.0f / 4 gives
        // 0.5, where integer division would give 0.
        curBar.currentProgress = currentProgress * 1.0f / totalProgress
        processBarContent.addView(curBar)
        // A separator follows the current bar only when it is not the last step. It is the done
        // icon when that step's progress is complete, and a splitter otherwise.
        if (currentStep != totalStep) {
            if (currentProgress == totalProgress) {
                val curView = ImageView(processBarContent.context)
                curView.setImageResource(R.drawable.ic_guide_progress_done)
                val dim = processBarContent.context.resources.getDimension(R.dimen.dp_3).toInt()
                val curViewParam = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                curViewParam.marginStart = dim
                curViewParam.marginEnd = dim
                curView.layoutParams = curViewParam
                processBarContent.addView(curView)
            } else {
                val curSplitBar = View(processBarContent.context)
                val shape = GradientDrawable()
                shape.setColor(Color.parseColor(StringDecoder.decode("", "")))
                shape.cornerRadius = processBarContent.context.resources.getDimension(R.dimen.dp_2)
                curSplitBar.background = shape
                val curSplitBarParam = LinearLayout.LayoutParams(
                    processBarContent.context.resources.getDimension(R.dimen.dp_6).toInt(),
                    processBarContent.context.resources.getDimension(R.dimen.dp_4).toInt()
                )
                val dim = processBarContent.context.resources.getDimension(R.dimen.dp_4).toInt()
                curSplitBarParam.marginStart = dim
                curSplitBarParam.marginEnd = dim
                curSplitBar.layoutParams = curSplitBarParam
                processBarContent.addView(curSplitBar)
            }
        }
        // This adds the remaining bars for indices currentStep through totalStep−1. A splitter
        // follows each one except the last, so the row ends on a bar.
        for (i in currentStep until totalStep) {
            val unFinishBar = HorProgressView(processBarContent.context)
            unFinishBar.setIsRound(true)
            val unFinishBarParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                barHeight
            )
            unFinishBarParam.weight = 1f
            unFinishBar.layoutParams = unFinishBarParam
            unFinishBar.currentProgress = 0.0f
            processBarContent.addView(unFinishBar)
            if (i != totalStep - 1) {
                val splitBar = View(processBarContent.context)
                val shape = GradientDrawable()
                shape.setColor(Color.parseColor(StringDecoder.decode("", "")))
                shape.cornerRadius = processBarContent.context.resources.getDimension(R.dimen.dp_2)
                splitBar.background = shape
                val splitBarParam = LinearLayout.LayoutParams(
                    processBarContent.context.resources.getDimension(R.dimen.dp_6).toInt(),
                    processBarContent.context.resources.getDimension(R.dimen.dp_4).toInt()
                )
                val dim = processBarContent.context.resources.getDimension(R.dimen.dp_4).toInt()
                splitBarParam.marginStart = dim
                splitBarParam.marginEnd = dim
                splitBar.layoutParams = splitBarParam
                processBarContent.addView(splitBar)
            }
        }
    }

    /**
     * When showText is false, the three text views are set to GONE. Nothing here sets them back to
     * visible, so a later call with showText true leaves them hidden.
     */
    fun setData(
        stepCurrent: Int,
        stepTotal: Int,
        progressCurrent: Int,
        progressTotal: Int,
        title: String = "",
        showText: Boolean = true
    ) {
        currentStep = stepCurrent
        currentText.text = stepCurrent.toString()
        totalStep = stepTotal
        totalText.text = "/$stepTotal"
        titleText.text = title
        if (!showText) {
            totalText.visibility = GONE
            currentText.visibility = GONE
            titleText.visibility = GONE
        }
        // The title shrinks in proportion when it is at least 80% as wide as the screen minus
        // dp_160. For example, with a 1080px screen and dp_160 at 480px, the limit is 480px; a
        // title measuring 600px at 40px text size becomes 40·480/600 = 32px. The size only ever
        // shrinks, and each later call measures at the already reduced size.
        val textWidth = titleText.paint.measureText(title)
        val parentWidth =
            (ScreenUtils.getScreenWidth(context) - resources.getDimension(R.dimen.dp_160)) * 0.8f
        if (textWidth >= parentWidth) {
            val size = titleText.getTextSize() * parentWidth / textWidth
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }
        // The progress values are assigned before buildBars because it reads all four step and
        // progress fields.
        currentProgress = progressCurrent
        totalProgress = progressTotal
        buildBars()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measuredWidth = getMeasuredWidth()
        measuredHeight = getMeasuredHeight()
    }
}
