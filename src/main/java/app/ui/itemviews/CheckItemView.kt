/*
 * Renders one selectable list row with an optional icon, a title and a checkbox, inflating a
 * right-to-left or left-to-right layout depending on the locale. Callers pass a NormalItemConfig
 * through setItemConfig to size and style the title and the row. They then call bindItem, which
 * copies a NewGuideItem's selection flag, icon and title into the view. The single selected field
 * is the shared state that every update helper reads, so it must be set before those helpers run.
 * Selection changes can play a short press pulse on the container and notify a SelectionListener
 * when the pulse ends.
 */
package app.ui.itemviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import app.common.StringDecoder
import adapter.GuideAdapter2.SelectionListener
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.views.ShadowConstraintLayout
import spacing.NormalItemConfig

class CheckItemView : LinearLayout {


    private var checkBox: CheckBox? = null
    private var titleView: TextView? = null
    private var iconView: ImageView? = null

    /**
     * The card container, exposed publicly; its border and selected state mirror the selected
     * field.
     */
    var itemCl: ShadowConstraintLayout? = null

    /**
     * initDefaults assigns a default NormalItemConfig in the constructor, so helpers can read this
     * before setItemConfig is ever called.
     */
    private lateinit var itemConfig: NormalItemConfig

    /**
     * Mirrors the bound item's flag; the update helpers read this field instead of taking a
     * parameter.
     */
    private var selected = false

    constructor(context: Context) : super(context) {
        // The layout direction is chosen once at construction; a later locale change does not swap
        // the inflated layout.
        val contentViewResId = if (LocaleHelper.isRtl(context)) R.layout.normal_item_view_rtl
        else R.layout.normal_item_view
        inflate(context, contentViewResId, this)
        // bindViews must come before initDefaults, because the update helpers act on the found
        // views and would do nothing on null references.
        bindViews()
        initDefaults()
    }


    // Short pulse on the pressed view, then notifies the listener
    private fun animatePress(view: View?, listener: SelectionListener?) {
        // With a null view the method returns early, so the listener is never notified.
        view ?: return
        // Both animators run 1.0 to 0.9 to 1.0 together on properties named by StringDecoder, over
        // 350 ms with deceleration. The listener fires only when the whole set ends.
        val firstAnimator = ObjectAnimator
            .ofFloat(view, StringDecoder.decode("", ""), 1.0f, 0.9f, 1.0f)
        val secondAnimator = ObjectAnimator
            .ofFloat(view, StringDecoder.decode("", ""), 1.0f, 0.9f, 1.0f)
        AnimatorSet().apply {
            duration = 350L
            interpolator = DecelerateInterpolator()
            playTogether(firstAnimator, secondAnimator)
            start()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    listener?.onSelectionChanged()
                }
            })
        }
    }

    /**
     * Only copies the flag into selected and does not refresh the selection visuals; callers
     * follow this with setSelectState.
     */
    private fun applyData(data: NewGuideItem) {
        selected = data.isSelected

        // An imgRes of 0 or below hides the icon with GONE, while any positive resource id shows
        // it.
        if (data.imgRes > 0) {
            iconView?.visibility = VISIBLE
            iconView?.setImageResource(data.imgRes)
        } else {
            iconView?.visibility = GONE
        }

        // With isNeedCapital set, the title goes through TextFormatter.toTitleCaseWords; otherwise
        // it is shown as given.
        if (itemConfig.isNeedCapital) {
            titleView?.text = TextFormatter.toTitleCaseWords(data.title)
        } else {
            titleView?.text = data.title
        }
    }

    private fun bindViews() {
        itemCl = findViewById(R.id.container)
        iconView = findViewById(R.id.iv_item_helper_icon)
        checkBox = findViewById(R.id.cb_item_helper_selected)
        titleView = findViewById(R.id.tv_item_helper_title)
    }

    private fun initDefaults() {
        // At this point selected is still false, so the row starts unchecked, unselected and
        // without a border until bindItem or a setter runs.
        itemConfig = NormalItemConfig()
        updateCheckBox()
        updateContainerSelected()
        updateTitleStyle()
        updateBorder()
    }

    private fun updateBorder() {
        itemCl?.setHasBorder(selected)
    }

    private fun updateContainerSelected() {
        itemCl?.isSelected = selected
    }

    private fun updateIconTint() {
        // When the config has isIcon off, any existing color filter on the icon is left as it is.
        if (!itemConfig.isIcon) return
        if (selected) {
            // The selected and unselected colors come from separate StringDecoder calls and are
            // parsed again on every update.
            iconView?.setColorFilter(Color.parseColor(StringDecoder.decode("", "")))
        } else {
            iconView?.setColorFilter(Color.parseColor(StringDecoder.decode("", "")))
        }
    }

    private fun updateItemHeight() {
        // The height is in pixels. A value of 0 or less keeps the layout's own height, and
        // requestLayout is needed for a new height to take effect.
        if (itemConfig.itemHeight > 0) {
            itemCl?.getLayoutParams()?.height = itemConfig.itemHeight
            itemCl?.requestLayout()
        }
    }

    private fun updateCheckBox() {
        checkBox?.isChecked = selected
    }

    private fun updateTitleStyle() {
        if (selected) {
            titleView?.typeface = ResourcesCompat.getFont(context, R.font.asap_semi_bold)
        } else {
            titleView?.typeface = ResourcesCompat.getFont(context, R.font.asap_semi_bold)
        }
        // Setting the title's selected state lets state lists keyed on selection follow the row.
        titleView?.isSelected = selected
    }

    private fun applyTextStyle() {
        // titleSize is applied as raw pixels rather than sp, so the config must hold a pixel
        // value. A value of 0 or less keeps the layout's text size.
        if (itemConfig.titleSize > 0) {
            titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemConfig.titleSize.toFloat())
        }
        // Both -1 and 0 count as unset, so a color value of 0 can never be applied through the
        // config.
        if (itemConfig.titleColor != -1 && itemConfig.titleColor != 0) {
            titleView?.setTextColor(itemConfig.titleColor)
        }
        if (itemConfig.titleMarginStart > 0) {
            // Requires the title's parent to be a ConstraintLayout, otherwise the cast throws.
            // Under right-to-left, the configured start margin is written to marginEnd instead.
            val params = titleView?.layoutParams as ConstraintLayout.LayoutParams
            if (LocaleHelper.isRtl(context)) {
                params.marginEnd = itemConfig.titleMarginStart
            } else params.marginStart = itemConfig.titleMarginStart
            // Reassigning the params makes the margin change take effect.
            titleView?.layoutParams = params
        }
        if (itemConfig.titleMaxLines > 0) {
            titleView?.maxLines = itemConfig.titleMaxLines
        }
    }

    /**
     * Stores the flag first, then refreshes the checkbox, container, icon tint, title and border
     * from it.
     */
    private fun setSelectState(selected: Boolean) {
        this.selected = selected
        updateCheckBox()
        updateContainerSelected()
        updateIconTint()
        updateTitleStyle()
        updateBorder()
    }

    /**
     * applyData loads the item's flag into selected, and setSelectState(selected) then pushes it
     * to the views. The checkbox is shown only when showChoice is set, and there is no animation
     * or listener call.
     */
    fun bindItem(data: NewGuideItem) {
        applyData(data)
        setSelectState(selected)
        if (itemConfig.showChoice) {
            checkBox?.visibility = VISIBLE
        } else {
            checkBox?.visibility = GONE
        }
    }

    /**
     * Performs the same steps as bindItem.
     */
    fun bindItemData(data: NewGuideItem) {
        applyData(data)
        setSelectState(selected)
        if (itemConfig.showChoice) {
            checkBox?.visibility = VISIBLE
        } else {
            checkBox?.visibility = GONE
        }
    }

    /**
     * Updates the views immediately and only then starts the optional pulse. With animate false,
     * the listener is not called at all.
     */
    fun setItemSelected(selected: Boolean, animate: Boolean, listener: SelectionListener?) {
        this.selected = selected
        updateCheckBox()
        updateContainerSelected()
        updateIconTint()
        updateTitleStyle()
        updateBorder()
        if (animate) {
            animatePress(itemCl, listener)
        }
    }

    /**
     * Performs the same steps as setItemSelected.
     */
    fun setItemSelectedState(selected: Boolean, animate: Boolean, listener: SelectionListener?) {
        this.selected = selected
        updateCheckBox()
        updateContainerSelected()
        updateIconTint()
        updateTitleStyle()
        updateBorder()
        if (animate) {
            animatePress(itemCl, listener)
        }
    }

    /**
     * Applies only text style, height and tint. showChoice and isNeedCapital take effect at the
     * next bindItem, so this call should come before binding.
     */
    fun setItemConfig(itemConfig: NormalItemConfig) {
        this.itemConfig = itemConfig
        applyTextStyle()
        updateItemHeight()
        updateIconTint()
    }
}
