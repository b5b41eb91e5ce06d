/*
 * A LinearLayout that shows one selectable list entry with an icon, a title and a collapsible
 * detail panel, inflating one of two layouts by text direction. bind and bindAndSelect copy an
 * ExpandItem into the child views and then call applySelection. applySelection shows or hides the
 * panel and refreshes the check mark, bottom spacing, icon tint, title font and border from the
 * shared selected flag. setSelectedAnimated and setSelectedWithDialog do the same refresh but grow
 * the panel in with a height animation and may add a scale bounce. setItemConfig replaces the
 * layout settings and reapplies sizes, height, margin and check-mark visibility.
 */
package app.ui.itemviews

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import app.common.StringDecoder
import adapter.GuideAdapter.OnItemClickListener
import locale.LocaleHelper
import spacing.ExpandItem
import spacing.ExpandItemConfig
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.views.ShadowConstraintLayout

/**
 * Only the Context constructor exists, so the view is built in code rather than inflated from XML.
 */
class ExpandedItemView(context: Context) : LinearLayout(context) {
    private var selectView: ImageView? = null
    private var bottomSpace: Space? = null
    /**
     * Assigned in init() during construction, so every helper that reads it sees at least a
     * default ExpandItemConfig.
     */
    private lateinit var itemConfig: ExpandItemConfig

    /**
     * Shows or hides both detail texts together, and also brings back texts that bindItem hid
     * because they were empty.
     */
    fun setShowTv(boolean: Boolean) {
        if (boolean) {
            evaluateView?.visibility = VISIBLE
            tipView?.visibility = VISIBLE
        } else {
            evaluateView?.visibility = GONE
            tipView?.visibility = GONE
        }
    }

    /**
     * The three container views are public so callers can reach them directly; findViews fills
     * them, and they stay null if an id is absent.
     */
    var itemCl: ShadowConstraintLayout? = null
    var dialogSpace: Space? = null
    var dialogCl: ConstraintLayout? = null
    /**
     * Shared state read by every update helper; bindItem, applySelection and both animated setters
     * write it.
     */
    private var selected: Boolean = false

    private var iconView: ImageView? = null
    private var feelingView: ImageView? = null
    private var titleView: TextView? = null
    private var evaluateView: TextView? = null
    private var tipView: TextView? = null

    private var clickListener: OnItemClickListener? = null

    /**
     * Order matters: the layout must be inflated before findViews looks up children, and init()
     * then styles those cached views. The RTL check is done once, at construction.
     */
    init {
        inflate(
            context,
            if (LocaleHelper.isRtl(context)) R.layout.expanded_item_view_rtl else R.layout.expanded_item_view,
            this
        )
        findViews()
        init()
    }

    /**
     * Shrinks the view to 90% and back over 350 ms; a null view is ignored.
     */
    private fun playBounceAnimation(view: View?) {
        if (view == null) return
        val scaleX = ObjectAnimator.ofFloat(
            view, StringDecoder.decode("", ""), 1f, 0.9f, 1f
        )
        val scaleY = ObjectAnimator.ofFloat(
            view, StringDecoder.decode("", ""), 1f, 0.9f, 1f
        )

        // Putting both animators in one set gives them the same duration and interpolator, so they
        // start together.
        AnimatorSet().apply {
            duration = 350
            interpolator = DecelerateInterpolator()
            playTogether(scaleX, scaleY)
            start()
        }
    }

    /**
     * Selection is taken from the data. An icon id of 0 or less hides the icon. Empty detail texts
     * are only hidden here, never made visible again, so setShowTv(true) is what restores them.
     */
    private fun bindItem(data: ExpandItem) {
        selected = data.isSelect
        if (data.icon > 0) {
            iconView?.visibility = VISIBLE
            iconView?.setImageResource(data.icon)
        } else {
            iconView?.visibility = GONE
        }
        feelingView?.setImageResource(data.dialogIcon)
        titleView?.text = TextFormatter.toTitleCaseWords(data.title)
        if (data.dialogTitle.isEmpty()) {
            evaluateView?.visibility = GONE
        }
        if (data.dialogTips.isEmpty()) {
            tipView?.visibility = GONE
        }
        evaluateView?.text = data.dialogTitle
        tipView?.text = data.dialogTips
    }

    /**
     * Every later use goes through ?., so a view missing from the inflated layout is skipped
     * rather than crashing.
     */
    private fun findViews() {
        itemCl = findViewById(R.id.expand_item_cl)
        dialogSpace = findViewById(R.id.dialog_space)
        dialogCl = findViewById(R.id.dialog_cl)
        iconView = findViewById(R.id.icon_iv)
        selectView = findViewById(R.id.select_iv)
        feelingView = findViewById(R.id.feeling_iv)
        titleView = findViewById(R.id.title_tv)
        evaluateView = findViewById(R.id.evaluate_tv)
        tipView = findViewById(R.id.tip_tv)
        bottomSpace = findViewById(R.id.bottom_space)
    }

    /**
     * Runs before any bind, while selected is still false, so the entry starts unselected with the
     * panel and its space hidden.
     */
    private fun init() {
        itemConfig = ExpandItemConfig()
        resetDialog()
        updateBorder()
        updateSelectView()
        updateBottomSpace()
        updateIconTint()
        updateTitleTypeface()
    }

    private fun updateBorder() {
        itemCl?.setHasBorder(selected)
    }

    /**
     * Also mirrors selection into itemCl.isSelected, so state-based drawables can follow it. The
     * space is 14 dp tall when selected and 0 otherwise.
     */
    private fun updateBottomSpace() {
        itemCl?.isSelected = this.selected
        // The cast assumes the space sits in a ConstraintLayout; if the view is missing, params is
        // null and the height writes do nothing.
        val params = bottomSpace?.layoutParams as ConstraintLayout.LayoutParams?
        if (selected) {
            params?.height = resources.getDimensionPixelSize(R.dimen.dp_14)
        } else {
            params?.height = 0
        }
        // Reassigning layoutParams makes the new height take effect.
        bottomSpace?.layoutParams = params
    }

    /**
     * The panel becomes visible at once and runs the anim_recycler_view animation. A 150 ms
     * ValueAnimator drives dialogSpace's height on each frame through updateSpaceHeight.
     */
    private fun animateShowDialog() {
        dialogCl?.visibility = VISIBLE
        dialogCl?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogCl?.requestLayout()
        val targetHeight = dialogCl?.layoutParams?.height ?: 0
        val textShowAnim = AnimationUtils.loadAnimation(context, R.anim.anim_recycler_view)
        dialogCl?.startAnimation(textShowAnim)
        val animator = ValueAnimator.ofInt(0, targetHeight)
        animator.addUpdateListener { valueAnimator: ValueAnimator ->
            updateSpaceHeight(
                this@ExpandedItemView, valueAnimator
            )
        }
        animator.duration = 150
        animator.interpolator = DecelerateInterpolator()
        animator.start()
    }

    /**
     * Runs on every animation frame; animatedValue is an Int because the animator was built with
     * ofInt.
     */
    private fun updateSpaceHeight(view: ExpandedItemView, valueAnimator: ValueAnimator) {
        view.dialogSpace?.layoutParams?.height = valueAnimator.animatedValue as Int
        view.dialogSpace?.requestLayout()
    }

    /**
     * Unlike hideDialog, this also asks the space to lay out again; it is used by the animated
     * setters.
     */
    private fun hideDialogAndSpace() {
        dialogCl?.visibility = GONE
        dialogSpace?.visibility = GONE
        dialogSpace?.requestLayout()
    }

    private fun hideDialog() {
        dialogSpace?.visibility = GONE
        dialogCl?.visibility = GONE
    }

    /**
     * Only the panel is shown; dialogSpace keeps whatever visibility and height it had.
     */
    private fun showDialog() {
        dialogCl?.visibility = VISIBLE
    }

    /**
     * Only applyConfig calls this, so the check mark follows isHasChoice from the config, not the
     * selection.
     */
    private fun updateSelectIcon() {
        if (!itemConfig.isHasChoice) {
            selectView?.visibility = GONE
        } else {
            selectView?.visibility = VISIBLE
        }
    }

    /**
     * Picks one of two tint colours by selection. Color.parseColor throws IllegalArgumentException
     * if the decoded text is not a colour.
     */
    private fun updateIconTint() {
        if (selected) {
            iconView?.setColorFilter(Color.parseColor(StringDecoder.decode("", "")))
        } else {
            iconView?.setColorFilter(Color.parseColor(StringDecoder.decode("", "")))
        }
    }

    /**
     * Only a positive height replaces the layout height, so 0 or a negative value keeps what the
     * layout file set.
     */
    private fun updateItemHeight() {
        if (itemConfig.height > 0) {
            itemCl?.layoutParams?.height = itemConfig.height
            itemCl?.requestLayout()
        }
    }

    private fun updateSelectView() {
        selectView?.isSelected = selected
    }

    /**
     * Switches instantly: the panel shows only when withDialog and selected are both true, and
     * every other case hides both the panel and its space.
     */
    fun applySelection(selected: Boolean, withDialog: Boolean) {
        this.selected = selected
        if (withDialog && selected) {
            showDialog()
        } else {
            hideDialog()
        }
        updateSelectView()
        updateBottomSpace()
        updateIconTint()
        updateTitleTypeface()
        updateBorder()
    }

    /**
     * Besides the font, selection is mirrored into titleView.isSelected, so selector-based text
     * colours can react to it.
     */
    private fun updateTitleTypeface() {
        if (selected) {
            titleView?.typeface = ResourcesCompat.getFont(context, R.font.asap_semi_bold)
        } else {
            titleView?.typeface = ResourcesCompat.getFont(context, R.font.asap_semi_bold)
        }
        titleView?.isSelected = this.selected
    }

    /**
     * Sizes are in raw pixels, and only positive values are applied, so 0 keeps the layout's size.
     */
    private fun updateTextSizes() {
        if (itemConfig.dialogTitleSize > 0) {
            evaluateView?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, itemConfig.dialogTitleSize.toFloat()
            )
        }
        if (itemConfig.dialogTipsSize > 0) {
            tipView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemConfig.dialogTipsSize.toFloat())
        }
    }

    private fun updateTitleStyle() {
        if (itemConfig.titleSize > 0) {
            titleView?.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, itemConfig.titleSize.toFloat()
            )
        }
        // -1 means no colour override.
        if (itemConfig.textColor != -1) {
            titleView?.setTextColor(itemConfig.textColor)
        }
        // Under RTL the configured start margin is written to marginEnd instead.
        if (itemConfig.titleMarginStart > 0) {
            val params = titleView?.layoutParams as ConstraintLayout.LayoutParams
            if (LocaleHelper.isRtl(context)) {
                params.marginEnd = itemConfig.titleMarginStart
            } else {
                params.marginStart = itemConfig.titleMarginStart
            }
            titleView?.layoutParams = params
        }
    }

    /**
     * Applies only the config-driven settings; selection-driven styling is left as it is.
     */
    private fun applyConfig() {
        updateSelectIcon()
        updateItemHeight()
        updateTitleStyle()
        updateTextSizes()
    }

    /**
     * Uses the selection carried by the data and always allows the panel, so a selected item opens
     * its panel without animation.
     */
    fun bind(data: ExpandItem) {
        bindItem(data)
        applySelection(selected, true)
    }

    fun bindAndSelect(data: ExpandItem, withDialog: Boolean) {
        bindItem(data)
        applySelection(selected, withDialog)
    }

    /**
     * Here the panel animates in whenever selected is true, and withDialog only decides the
     * bounce. In setSelectedWithDialog, withDialog gates the panel instead.
     */
    fun setSelectedAnimated(selected: Boolean, withDialog: Boolean) {
        this.selected = selected
        if (selected) {
            animateShowDialog()
        } else {
            hideDialogAndSpace()
        }
        updateSelectView()
        updateBottomSpace()
        updateIconTint()
        updateTitleTypeface()
        updateBorder()

        if (withDialog) {
            playBounceAnimation(itemCl)
        }
    }

    /**
     * The panel animates in only when withDialog and selected are both true; playAnim controls the
     * bounce on its own.
     */
    fun setSelectedWithDialog(selected: Boolean, withDialog: Boolean, playAnim: Boolean) {
        this.selected = selected
        if (withDialog && selected) {
            animateShowDialog()
        } else {
            hideDialogAndSpace()
        }
        updateSelectView()
        updateBottomSpace()
        updateIconTint()
        updateTitleTypeface()
        updateBorder()

        if (playAnim) {
            playBounceAnimation(itemCl)
        }
    }

    fun resetDialog() {
        hideDialog()
    }

    /**
     * The new config is applied at once, but selection-driven styling is not recomputed.
     */
    fun setItemConfig(itemConfig: ExpandItemConfig) {
        this.itemConfig = itemConfig
        applyConfig()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        clickListener = listener
    }
}
