/*
 * Runs the gender step of a guided setup flow, where the user picks male, female or "do not
 * answer", and keeps the choice in WelcomeGuideActivity.store.step. Checkbox changes, double-click
 * handling on the figures, labels and click areas, and horizontal flings all lead to selectMale or
 * selectFemale. Each of these builds a 500 ms AnimatorSet that enlarges and centres the chosen
 * figure and slides and fades the other one. It then writes step and refreshes the bottom buttons.
 * The horizontal offsets these animations need are measured once in layout listeners set up in
 * onViewReady, and the vertical offset is measured in a post queued by onResume. A second post in
 * onResume replays the stored selection once; only the do-not-answer flag is saved to the Bundle.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import utils.DensityUtils as DimenHelper
import utils.DensityUtils as DisplayUtils
import analytics.EventLogger as DialogHelper
import app.common.StringDecoder
import base.BaseActivity as BaseGuideActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.FillingConstrainLayout

class GenederSelectActivity : BaseGuideActivity(), CompoundButton.OnCheckedChangeListener {
    private var femaleCheckBox: CheckBox? = null
    private var maleImage: ImageView? = null
    private var fillingLayout: FillingConstrainLayout? = null
    private var doNotAnswerCheckBox: CheckBox? = null
    /**
     * Mirrors the do-not-answer checkbox and lets the next button stay enabled while step is 0; it
     * is saved and restored under doNotAnswerStateKey.
     */
    private var doNotAnswerChecked = false

    /**
     * Set in initViews and cleared by runPendingSelection, so the stored step is replayed into the
     * layout only once per activity instance.
     */
    private var pendingSelection = false

    /**
     * Distance from the male image's centre to the screen centre, measured in onViewReady; with a
     * hit rect of 100..400 on a 1080 px screen it is 540 - 250 = 290.
     */
    private var maleOffsetX: Float = 0f
    /**
     * The male image's centre x (250 in the same example), so a translation of minus this value
     * puts the male centre on the parent's left edge when female is chosen.
     */
    private var femaleOffsetX: Float = 0f
    /**
     * Half the height the male image gains when scaled by maleSelectedScaleY; the selected side's
     * checkbox and label are pushed down by this much.
     */
    private var stackOffsetY: Float = 0f
    /**
     * Moves the female centre to x = screenWidth: with a hit rect of 680..980 it is (1080 - 980) +
     * 150 = 250, and 830 + 250 = 1080.
     */
    private var femaleEdgeOffsetX: Float = 0f
    /**
     * Moves the female centre to the screen centre: -(830 - 540) = -290 in the same example.
     */
    private var femaleCenterOffsetX: Float = 0f
    private var femaleSelectedScaleX: Float = 0f
    private var femaleSelectedScaleY: Float = 0f
    private var femaleResetScaleX: Float = 0f
    private var femaleResetScaleY: Float = 0f
    private var femaleImage: ImageView? = null
    private var femaleText: TextView? = null
    private var maleFlowerImage: ImageView? = null
    private var femaleFlowerImage: ImageView? = null

    private var maleText: TextView? = null
    private var maleCheckBox: CheckBox? = null

    private var maleClickArea: View? = null
    private var femaleClickArea: View? = null
    private var maleSelectedScaleX: Float = 0f
    private var maleSelectedScaleY: Float = 0f
    private var maleResetScaleX: Float = 0f
    private var maleResetScaleY: Float = 0f

    /**
     * Shared scratch rectangle for isViewHit, so hit tests allocate nothing per touch event.
     */
    private val hitRect = Rect()
    /**
     * Bundle key used by saveState and restoreState for doNotAnswerChecked.
     */
    private val doNotAnswerStateKey = StringDecoder.decode("", "")
    /**
     * Both figures use the same selected scale. The reset values are reciprocals, about 0.860 and
     * 0.865, and are animated to as absolute scales when the selection switches away from a
     * figure.
     */
    init {
        maleSelectedScaleX = 1.1626016f
        maleSelectedScaleY = 1.1566666f
        maleResetScaleX = 1f / maleSelectedScaleX
        maleResetScaleY = 1f / maleSelectedScaleY
        femaleSelectedScaleX = maleSelectedScaleX
        femaleSelectedScaleY = maleSelectedScaleY
        femaleResetScaleX = maleResetScaleX
        femaleResetScaleY = maleResetScaleY
    }

    // store.step: 0 = nothing selected, 1 = male, 2 = female
    private fun updateNavigation() {
        // Enabled as soon as either the do-not-answer flag is set or a figure has been chosen;
        // only the state with nothing at all picked disables the buttons.
        if (doNotAnswerChecked || WelcomeGuideActivity.store.step != 0) {
            updateBottomButtons(true)
        } else {
            updateBottomButtons(false)
        }
    }

    private fun bindCheckBoxes() {
        doNotAnswerCheckBox = findViewById(R.id.do_not_answer_check_box)
        maleCheckBox = findViewById(R.id.cb_guide_gender_male_radio)
        femaleCheckBox = findViewById(R.id.cb_guide_gender_female_radio)
        // Only the two gender boxes report through onCheckedChanged; the do-not-answer box is
        // driven from onDoubleOnclick via donot_answer_view.
        maleCheckBox?.setOnCheckedChangeListener(this)
        femaleCheckBox?.setOnCheckedChangeListener(this)
    }

    private fun bindTextViews() {
        femaleText = findViewById(R.id.tv_guide_gender_female_text)
        maleText = findViewById(R.id.tv_guide_gender_male_text)
    }

    private fun bindFlowerImages() {
        femaleFlowerImage = findViewById(R.id.guide_gender_image_female_flower)
        maleFlowerImage = findViewById(R.id.guide_gender_image_male_flower)
        // Both flower backgrounds load the same drawable; their visibility and alpha are toggled
        // by the selection animations.
        maleFlowerImage?.let { Glide.with(this).load(R.drawable.bg_gender).into(it) }
        femaleFlowerImage?.let { Glide.with(this).load(R.drawable.bg_gender).into(it) }
    }

    private fun bindPersonImages() {
        maleImage = findViewById(R.id.guide_gender_image_male)
        femaleImage = findViewById(R.id.guide_gender_image_female)
        maleImage?.let { Glide.with(this).load(R.drawable.male_person).into(it) }
        femaleImage?.let { Glide.with(this).load(R.drawable.female_person).into(it) }
    }

    /**
     * The result is what the gesture detector's onDown reports. With nothing selected, a touch on
     * either figure or label gives false. With male selected a touch on the female image gives
     * false, and with female selected a touch on the male image gives false. Any other touch gives
     * true unless it lands on a gender checkbox. For example, with step 1 a touch on the male
     * image falls through to the checkbox test and normally returns true.
     */
    private fun isTouchOutsideOptions(event: MotionEvent): Boolean {
        val x = event.x.toInt()
        val y = event.y.toInt()
        if (WelcomeGuideActivity.store.step == 0) {
            if (isViewHit(femaleImage!!, x, y) || isViewHit(maleImage!!, x, y) || isViewHit(
                    femaleText, x, y
                ) || isViewHit(maleText, x, y)
            ) {
                return false
            }
        }
        if (WelcomeGuideActivity.store.step == 1 && isViewHit(femaleImage!!, x, y)) {
            return false
        }
        if (
            WelcomeGuideActivity.store.step == 2 &&
            isViewHit(maleImage!!, x, y)
        ) {
            return false
        }
        return  !(isViewHit(maleCheckBox!!, x, y) || isViewHit(
            femaleCheckBox!!,
            x,
            y
        ))
    }

    /**
     * Called from a post in onResume so maleImage has been measured; before layout its height is 0
     * and the offset would be 0.
     */
    private fun applyStackOffset(activity: GenederSelectActivity) {
        activity.stackOffsetY = activity.computeStackOffset()
    }

    /**
     * Replays the stored step with skipIfSelected false, because step already equals the target
     * value and the guard would otherwise return at once. updateNavigation runs first so the
     * buttons are right even when step is 0 and nothing is replayed.
     */
    private fun runPendingSelection(activity: GenederSelectActivity) {
        if (activity.pendingSelection) {
            activity.pendingSelection = false
            activity.updateNavigation()
            when (WelcomeGuideActivity.store.step) {
                1 -> activity.selectMale(false)
                2 -> activity.selectFemale(false)
            }
        }
    }

    /**
     * Compares the touch point with the view's hit rectangle in its parent's coordinates. For a
     * null view the rectangle is left as the previous call filled it.
     */
    private fun isViewHit(view: View?, x: Int, y: Int): Boolean {
        view?.getHitRect(hitRect)
        return hitRect.contains(x, y)
    }
    /**
     * Returns every figure, label and checkbox to scale 1, alpha 1 and translation 0. Only the
     * side that was selected had its checkbox and label pushed down by stackOffsetY, so only that
     * side's translationY is reset. That side's flower fades out.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun animateDefaultLayout(femaleSelected: Boolean) {
        val animatorSet = AnimatorSet()
        val animators: MutableList<Animator> = ArrayList()
        animators.add(ObjectAnimator.ofFloat(femaleImage, StringDecoder.decode("", ""), femaleImage!!.scaleX, 1.0f))
        animators.add(ObjectAnimator.ofFloat(femaleImage, StringDecoder.decode("", ""), femaleImage!!.scaleY, 1.0f))
        animators.add(ObjectAnimator.ofFloat(femaleImage, StringDecoder.decode("", ""), femaleImage!!.alpha, 1.0f))
        animators.add(ObjectAnimator.ofFloat(femaleImage, StringDecoder.decode("", ""), femaleImage!!.translationX, 0f))
        animators.add(ObjectAnimator.ofFloat(femaleText, StringDecoder.decode("", ""), femaleText!!.translationX, 0f))
        animators.add(ObjectAnimator.ofFloat(femaleText, StringDecoder.decode("", ""), femaleText!!.alpha, 1.0f))
        animators.add(ObjectAnimator.ofFloat(femaleCheckBox, StringDecoder.decode("", ""), femaleCheckBox!!.translationX, 0f))
        animators.add(ObjectAnimator.ofFloat(femaleCheckBox, StringDecoder.decode("", ""), femaleCheckBox!!.alpha, 1.0f))
        animators.add(ObjectAnimator.ofFloat(maleImage, StringDecoder.decode("", ""), maleImage!!.translationX, 0f))
        animators.add(ObjectAnimator.ofFloat(maleImage, StringDecoder.decode("", ""), maleImage!!.alpha, 1.0f))
        animators.add(ObjectAnimator.ofFloat(maleImage, StringDecoder.decode("", ""), maleImage!!.scaleX, 1.0f))
        animators.add(ObjectAnimator.ofFloat(maleImage, StringDecoder.decode("", ""), maleImage!!.scaleY, 1.0f))
        animators.add(ObjectAnimator.ofFloat(maleText, StringDecoder.decode("", ""), maleText!!.translationX, 0f))
        animators.add(ObjectAnimator.ofFloat(maleText, StringDecoder.decode("", ""), maleText!!.alpha, 1.0f))
        animators.add(ObjectAnimator.ofFloat(maleCheckBox, StringDecoder.decode("", ""), maleText!!.translationX, 0f))
        animators.add(ObjectAnimator.ofFloat(maleCheckBox, StringDecoder.decode("", ""), maleText!!.alpha, 1.0f))
        if (femaleSelected) {
            animators.add(ObjectAnimator.ofFloat(femaleCheckBox, StringDecoder.decode("", ""), femaleCheckBox!!.translationY, 0f))
            animators.add(ObjectAnimator.ofFloat(femaleText, StringDecoder.decode("", ""), femaleText!!.translationY, 0f))
        } else {
            animators.add(ObjectAnimator.ofFloat(maleCheckBox, StringDecoder.decode("", ""), maleCheckBox!!.translationY, 0f))
            animators.add(ObjectAnimator.ofFloat(maleText, StringDecoder.decode("", ""), maleText!!.translationY, 0f))
        }
        val visibleFlowerView = if (femaleSelected) {
            femaleFlowerImage
        } else {
            maleFlowerImage
        }
        animators.add(ObjectAnimator.ofFloat(visibleFlowerView, StringDecoder.decode("", ""), visibleFlowerView!!.alpha, 0f))
        // The last animator in the list is the flower fade, so HideOnEndListener turns the flower
        // INVISIBLE only once its alpha has reached 0.
        animators[animators.size - 1]?.addListener(HideOnEndListener(visibleFlowerView))
        animatorSet.playTogether(animators)
        animatorSet.duration = 500
        animatorSet.start()
    }

    /**
     * Runs after onDoubleOnclick has toggled the box, so isChecked is already the new state.
     * Clearing the gender boxes reports isChecked false, which onCheckedChanged ignores. For
     * example, with step 1 and the box just checked, the male side animates back, both labels get
     * the unselected style, step becomes 0 and the buttons stay enabled through
     * doNotAnswerChecked. When the box ends up unchecked, step keeps its value.
     */
    private fun onDoNotAnswerClicked() {
        doNotAnswerChecked = doNotAnswerCheckBox!!.isChecked
        femaleCheckBox?.setChecked(false)
        maleCheckBox?.isChecked = false
        if (WelcomeGuideActivity.store.step != 0) {
            animateDefaultLayout(WelcomeGuideActivity.store.step == 2)
            applyUnselectedStyle(femaleText)
            applyUnselectedStyle(maleText)
        }
        if (doNotAnswerChecked) {
            WelcomeGuideActivity.store.step = 0
        }
        updateNavigation()
    }

    /**
     * Picks the text by the current step (0, 1, 2 or anything else) and hands it to
     * DialogHelper.show with a fixed first string; onNextClicked calls this before leaving the
     * page.
     */
    private fun showSelectionHint() {
        val hint = when (WelcomeGuideActivity.store.step) {
            0 -> StringDecoder.decode("", "")
            1 -> StringDecoder.decode("", "")
            2 -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
        DialogHelper.show(
            this, StringDecoder.decode("", ""),
            hint
        )
    }

    /**
     * Changes only the box; the doNotAnswerChecked field keeps its value until
     * onDoNotAnswerClicked reads the box again.
     */
    private fun clearDoNotAnswer() {
        doNotAnswerCheckBox?.isChecked = false
    }

    /**
     * After a figure is chosen its checkbox stops taking clicks, so tapping it cannot toggle it
     * back off.
     */
    private fun disableFemaleClick() {
        femaleCheckBox?.isClickable = false
    }

    /**
     * Selected label: dp_22 size, the decoded colour and the semi-bold font; applyUnselectedStyle
     * below undoes it with sp_18 and the medium font.
     */
    private fun applySelectedStyle(view: TextView?) {
        if (view == null) {
            return
        }
        view.textSize = DimenHelper.getDimension(this, R.dimen.dp_22)
        view.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        view.typeface = ResourcesCompat.getFont(this, R.font.asap_semi_bold)
    }

    private fun applyUnselectedStyle(view: TextView?) {
        if (view == null) {
            return
        }
        view.textSize = DimenHelper.getDimension(this, R.dimen.sp_18)
        view.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        view.typeface = ResourcesCompat.getFont(this, R.font.asap_medium)
    }

    /**
     * The detector on the filling layout feeds onDown into isTouchOutsideOptions and turns flings
     * into a selection.
     */
    private fun setupGestureDetector() {
        fillingLayout?.setGestureDetector(
            GestureDetector(this, SwipeGestureListener())
        )
    }

    private fun disableMaleClick() {
        maleCheckBox?.isClickable = false
    }
    @SuppressLint("ObjectAnimatorBinding")
    private fun selectFemale(skipIfSelected: Boolean = true) {
        if (WelcomeGuideActivity.store.step == 2 && skipIfSelected) {
            return
        }
        // If the box was unchecked, this fires onCheckedChanged, which calls selectFemale again
        // while step is not yet 2, so the body also runs in that nested call.
        femaleCheckBox?.isChecked = true
        disableFemaleClick()
        clearDoNotAnswer()
        val animatorSet = AnimatorSet()
        val animators: MutableList<Animator> = ArrayList()
        animators.add(ObjectAnimator.ofFloat(femaleImage, StringDecoder.decode("", ""), femaleImage!!.scaleX, femaleSelectedScaleX))
        animators.add(ObjectAnimator.ofFloat(femaleImage, StringDecoder.decode("", ""), femaleImage!!.scaleY, femaleSelectedScaleY))
        animators.add(ObjectAnimator.ofFloat(femaleImage, StringDecoder.decode("", ""), femaleImage!!.alpha, 1.0f))
        animators.add(ObjectAnimator.ofFloat(femaleImage, StringDecoder.decode("", ""), femaleImage!!.translationX, femaleCenterOffsetX))
        animators.add(ObjectAnimator.ofFloat(femaleText, StringDecoder.decode("", ""), femaleText!!.translationX, femaleCenterOffsetX))
        // The checkbox and label move down by stackOffsetY to follow the bottom edge of the
        // enlarged female image.
        animators.add(ObjectAnimator.ofFloat(femaleCheckBox, StringDecoder.decode("", ""), femaleCheckBox!!.translationY, stackOffsetY))
        animators.add(ObjectAnimator.ofFloat(femaleText, StringDecoder.decode("", ""), femaleText!!.translationY, stackOffsetY))
        animators.add(ObjectAnimator.ofFloat(femaleText, StringDecoder.decode("", ""), femaleText!!.alpha, 1.0f))
        animators.add(ObjectAnimator.ofFloat(femaleCheckBox, StringDecoder.decode("", ""), femaleCheckBox!!.translationX, femaleCenterOffsetX))
        animators.add(ObjectAnimator.ofFloat(femaleCheckBox, StringDecoder.decode("", ""), femaleCheckBox!!.alpha, 1.0f))
        // The flower must be VISIBLE before its alpha is animated; the default-layout path hides
        // it again after it fades.
        femaleFlowerImage!!.visibility = View.VISIBLE
        animators.add(ObjectAnimator.ofFloat(femaleFlowerImage, StringDecoder.decode("", ""), femaleFlowerImage!!.alpha, 1.0f))
        // Slides the male figure so its centre reaches the parent's left edge, for example by -250
        // when its centre is at 250.
        animators.add(ObjectAnimator.ofFloat(maleImage, StringDecoder.decode("", ""), maleImage!!.translationX, -femaleOffsetX, ))
        animators.add(ObjectAnimator.ofFloat(maleImage, StringDecoder.decode("", ""), maleImage!!.alpha, 0.5f))
        // The shrink to the reset scale is added only when male was the selected side, because
        // only then was it enlarged.
        if (WelcomeGuideActivity.store.step == 1) {
            animators.add(ObjectAnimator.ofFloat(maleImage, StringDecoder.decode("", ""), maleImage!!.scaleX, maleResetScaleX))
            animators.add(ObjectAnimator.ofFloat(maleImage, StringDecoder.decode("", ""), maleImage!!.scaleY, maleResetScaleY))
        }
        animators.add(ObjectAnimator.ofFloat(maleText, StringDecoder.decode("", ""), maleText!!.translationX, -femaleOffsetX))
        animators.add(ObjectAnimator.ofFloat(maleText, StringDecoder.decode("", ""), maleText!!.alpha, 0.0f))
        animators.add(ObjectAnimator.ofFloat(maleCheckBox, StringDecoder.decode("", ""), maleCheckBox!!.translationY, 0f))
        animators.add(ObjectAnimator.ofFloat(maleText, StringDecoder.decode("", ""), maleText!!.translationY, 0f))
        animators.add(ObjectAnimator.ofFloat(maleCheckBox, StringDecoder.decode("", ""), maleText!!.translationX, -femaleOffsetX))
        animators.add(ObjectAnimator.ofFloat(maleCheckBox, StringDecoder.decode("", ""), maleText!!.alpha, 0.0f))
        applySelectedStyle(femaleText)
        applyUnselectedStyle(maleText)
        // The other side's flower is hidden at once instead of fading.
        maleFlowerImage!!.visibility = View.INVISIBLE
        maleFlowerImage!!.alpha = 0f
        animatorSet.playTogether(animators)
        animatorSet.duration = 500
        animatorSet.start()
        // step is written only after the animators are built, because the step == 1 check above
        // needs the previous value.
        WelcomeGuideActivity.store.step = 2
        updateNavigation()
    }
    @SuppressLint("ObjectAnimatorBinding")
    private fun selectMale(skipIfSelected: Boolean = true) {
        if (WelcomeGuideActivity.store.step == 1 && skipIfSelected) {
            return
        }
        maleCheckBox?.setChecked(true)
        disableMaleClick()
        clearDoNotAnswer()
        val animatorSet = AnimatorSet()
        val animators: MutableList<Animator> = ArrayList()
        animators.add(ObjectAnimator.ofFloat(maleImage, StringDecoder.decode("", ""), maleImage!!.scaleX, maleSelectedScaleX))
        animators.add(ObjectAnimator.ofFloat(maleImage, StringDecoder.decode("", ""), maleImage!!.scaleY, maleSelectedScaleY))
        animators.add(ObjectAnimator.ofFloat(maleImage, StringDecoder.decode("", ""), maleImage!!.alpha, 1.0f))
        animators.add(ObjectAnimator.ofFloat(maleImage, StringDecoder.decode("", ""), maleImage!!.translationX, maleOffsetX))
        animators.add(ObjectAnimator.ofFloat(maleText, StringDecoder.decode("", ""), maleText!!.translationX, maleOffsetX))
        animators.add(ObjectAnimator.ofFloat(maleCheckBox, StringDecoder.decode("", ""), maleCheckBox!!.translationY, stackOffsetY))
        animators.add(ObjectAnimator.ofFloat(maleText, StringDecoder.decode("", ""), maleText!!.translationY, stackOffsetY))
        animators.add(ObjectAnimator.ofFloat(maleText, StringDecoder.decode("", ""), maleText!!.alpha, 1.0f))
        animators.add(ObjectAnimator.ofFloat(maleCheckBox, StringDecoder.decode("", ""), maleCheckBox!!.translationX, maleOffsetX))
        animators.add(ObjectAnimator.ofFloat(maleCheckBox, StringDecoder.decode("", ""), maleCheckBox!!.alpha, 1.0f))
        maleFlowerImage!!.visibility = View.VISIBLE
        animators.add(ObjectAnimator.ofFloat(maleFlowerImage, StringDecoder.decode("", ""), maleFlowerImage!!.alpha, 1.0f))
        animators.add(ObjectAnimator.ofFloat(femaleImage, StringDecoder.decode("", ""), femaleImage!!.translationX, femaleEdgeOffsetX))
        animators.add(ObjectAnimator.ofFloat(femaleImage, StringDecoder.decode("", ""), femaleImage!!.alpha, 0.5f))
        animators.add(ObjectAnimator.ofFloat(femaleText, StringDecoder.decode("", ""), femaleText!!.alpha, 0.0f))
        // The female figure shrinks only if it was the one enlarged before.
        if (WelcomeGuideActivity.store.step == 2) {
            animators.add(ObjectAnimator.ofFloat(femaleImage, StringDecoder.decode("", ""), femaleImage!!.scaleX, femaleResetScaleX))
            animators.add(ObjectAnimator.ofFloat(femaleImage, StringDecoder.decode("", ""), femaleImage!!.scaleY, femaleResetScaleY))
        }
        animators.add(ObjectAnimator.ofFloat(femaleText, StringDecoder.decode("", ""), femaleText!!.translationX, femaleEdgeOffsetX))
        animators.add(ObjectAnimator.ofFloat(femaleCheckBox, StringDecoder.decode("", ""), femaleCheckBox!!.translationY, 0f))
        animators.add(ObjectAnimator.ofFloat(femaleText, StringDecoder.decode("", ""), femaleText!!.translationY, 0f))
        animators.add(ObjectAnimator.ofFloat(femaleText, StringDecoder.decode("", ""), femaleText!!.alpha, 0.0f))
        animators.add(ObjectAnimator.ofFloat(femaleCheckBox, StringDecoder.decode("", ""), femaleCheckBox!!.translationX, femaleEdgeOffsetX))
        animators.add(ObjectAnimator.ofFloat(femaleCheckBox, StringDecoder.decode("", ""), femaleCheckBox!!.alpha, 0.0f))
        applySelectedStyle(maleText)
        applyUnselectedStyle(femaleText)
        femaleFlowerImage!!.visibility = View.INVISIBLE
        femaleFlowerImage!!.alpha = 0f
        animatorSet.playTogether(animators)
        animatorSet.duration = 500
        animatorSet.start()
        // Written last for the same reason as in selectFemale: the step == 2 check above reads the
        // old value.
        WelcomeGuideActivity.store.step = 1
        updateNavigation()
    }

    /**
     * These overrides supply the layout, bottom button, title, page key and skip view that the
     * base class asks for.
     */
    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_gender_select
    }

    override fun getBottomButtonId(): Int? {
        return R.id.bottom_btn_guide_page
    }

    override fun getTitleResId(): Int? {
        return R.string.guide_page_title_1
    }

    override fun getPageKey(): String {
        return StringDecoder.decode("", "")
    }

    protected override fun getSkipViewId(): Int? {
        return R.id.guide_skip_tv
    }

    /**
     * Only the flag is restored, defaulting to false when the key is absent.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            doNotAnswerChecked = it.getBoolean(doNotAnswerStateKey, false)
        }
    }

    /**
     * Each layout listener waits until its image has a non-zero width, computes offsets from its
     * hit rect, then removes itself so the offsets are measured once. An earlier pass with width 0
     * would give offsets from an empty rectangle.
     */
    override fun onViewReady() {
        setupGestureDetector()
        val screenWidth = DisplayUtils.getScreenWidth(this)
        maleImage?.let { image ->
            image.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (getMaleImage(this@GenederSelectActivity)!!.getWidth() > 0) {
                        val hitRect = Rect()
                        getMaleImage(this@GenederSelectActivity)!!.getHitRect(hitRect)
                        val activity = this@GenederSelectActivity
                        // Screen centre minus image centre; for a rect of 100..400 on 1080 px: 540
                        // - 250 = 290.
                        setMaleOffsetX(activity, (screenWidth / 2f) - (hitRect.left + (hitRect.right - hitRect.left) / 2f))
                        setFemaleOffsetX(activity,
                            hitRect.left + (hitRect.right - hitRect.left) / 2f)

                        getMaleImage(this@GenederSelectActivity)!!.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this)
                    }
                }
            })
        }
        femaleImage?.let { image ->
            image.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (getFemaleImage(this@GenederSelectActivity)!!.getWidth() > 0) {
                        val hitRect = Rect()
                        getFemaleImage(this@GenederSelectActivity)!!.getHitRect(hitRect)
                        val activity = this@GenederSelectActivity
                        setFemaleEdgeOffsetX(activity, 
                            (screenWidth - hitRect.right) + (hitRect.right - hitRect.left) / 2f)

                        setFemaleCenterOffsetX(activity,
                            -(hitRect.left + (hitRect.right - hitRect.left) / 2f - screenWidth / 2)
                        )

                        getFemaleImage(this@GenederSelectActivity)!!.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this)
                    }
                }
            })
        }
        // The touch effect goes on every tap target that onDoubleOnclick handles, including both
        // click areas bound in initViews.
        femaleImage?.let { addTouchEffect(it) }
        maleImage?.let { addTouchEffect(it) }
        findViewById<View?>(R.id.male_view)?.let { addTouchEffect(it) }
        findViewById<View?>(R.id.female_view)?.let { addTouchEffect(it) }
        findViewById<View?>(R.id.donot_answer_view)?.let { addTouchEffect(it) }
        maleClickArea?.let { addTouchEffect(it) }
        femaleClickArea?.let { addTouchEffect(it) }
    }

    /**
     * Binds all views; pendingSelection is set so the first onResume replays the stored step after
     * layout.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        setupHeader(1, 3, 1, 6,
            getString(R.string.gender))
        bindPersonImages()
        fillingLayout = findViewById(R.id.filling_conslayout_guide_gender)
        maleClickArea = findViewById(R.id.guide_gender_image_male_click_area)
        femaleClickArea = findViewById(R.id.guide_gender_image_female_click_area)
        bindTextViews()
        bindFlowerImages()
        bindCheckBoxes()
        pendingSelection = true
    }

    override fun hasToolbar(): Boolean {
        return false
    }

    override fun hasBackButton(): Boolean {
        return true
    }

    /**
     * Only the do-not-answer flag is saved; the step lives in WelcomeGuideActivity.store.
     */
    override fun saveState(outState: Bundle) {
        outState.putBoolean(doNotAnswerStateKey, doNotAnswerChecked)
    }

    /**
     * Only a transition to checked starts a selection; unchecking, as done by
     * onDoNotAnswerClicked, is ignored.
     */
    override fun onCheckedChanged(
        buttonView: CompoundButton?, isChecked: Boolean
    ) {
        buttonView?.let {
            when (it.id) {
                R.id.cb_guide_gender_male_radio -> if (isChecked) {
                    selectMale()
                }

                R.id.cb_guide_gender_female_radio -> if (isChecked) {
                    selectFemale()
                }
            }
        }
    }
    private fun handleDownTouch(activity: GenederSelectActivity, event: MotionEvent): Boolean {
        return activity.isTouchOutsideOptions(event)
    }
    /**
     * For the do-not-answer row the box is toggled here, then onDoNotAnswerClicked reads it. The
     * container, image, click area and label of each side all lead to the same selection.
     */
    override fun onDoubleOnclick(v: View) {
        when (v.id) {
            R.id.donot_answer_view -> {
                if (doNotAnswerCheckBox != null) {
                    doNotAnswerCheckBox!!.isChecked = !doNotAnswerCheckBox!!.isChecked
                }
                onDoNotAnswerClicked()
            }

            R.id.male_view, R.id.guide_gender_image_male, R.id.guide_gender_image_male_click_area, R.id.tv_guide_gender_male_text -> selectMale()
            R.id.female_view, R.id.guide_gender_image_female, R.id.guide_gender_image_female_click_area, R.id.tv_guide_gender_female_text -> selectFemale()
        }
    }

    /**
     * The hint is built from the current step before the next page opens; skipping opens the same
     * page without it.
     */
    override fun onNextClicked() {
        showSelectionHint()
        navigateTo(WeHelpYouActivity::class.java, null)
    }

    override fun onSkipClicked() {
        navigateTo(WeHelpYouActivity::class.java, null)
    }

    /**
     * Resets the selection to none; runPendingSelection then finds step 0 and replays nothing.
     */
    override fun onPageEntered() {
        WelcomeGuideActivity.store.step = 0
    }

    /**
     * Both posts are queued so they run after layout. The stack offset needs maleImage's measured
     * height, and the replayed selection needs that offset and the offsets from onViewReady.
     */
    override fun onResume() {
        maleImage?.post {
            applyStackOffset(
                this
            )
        }
        fillingLayout?.post {
            runPendingSelection(this)
        }
        super.onResume()
    }

    /**
     * Setters used by the layout listeners in onViewReady to store the measured offsets.
     */
    private fun setFemaleCenterOffsetX(
        activity: GenederSelectActivity, p: Float
    ) {
        activity.femaleCenterOffsetX = p
    }

    private fun setFemaleEdgeOffsetX(
        activity: GenederSelectActivity, o: Float
    ) {
        activity.femaleEdgeOffsetX = o
    }

    private fun setMaleOffsetX(
        activity: GenederSelectActivity, l: Float
    ) {
        activity.maleOffsetX = l
    }

    private fun setFemaleOffsetX(
        activity: GenederSelectActivity, m: Float
    ) {
        activity.femaleOffsetX = m
    }

    /**
     * Growth of the bottom edge when scaling about the centre: for a height of 300, 300 ×
     * 0.1566666 / 2 ≈ 23.5 px. A null image gives 0.
     */
    private fun computeStackOffset(): Float {
        return (if (maleImage != null) maleImage!!.height else 0) * (maleSelectedScaleY - 1) / 2
    }

    private fun getFemaleImage(activity: GenederSelectActivity): ImageView? {
        return activity.femaleImage
    }

    private fun getMaleImage(activity: GenederSelectActivity): ImageView? {
        return activity.maleImage
    }

    /**
     * Turns touches on the filling layout into selections: onDown delegates to
     * isTouchOutsideOptions.
     */
    private inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(
            e: MotionEvent
        ): Boolean {
            return handleDownTouch(this@GenederSelectActivity, e)
        }

        override fun onFling(
            e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float
        ): Boolean {
            // A leftward fling (negative velocityX) selects female; any other value, including 0,
            // selects male.
            if (velocityX < 0) {
                selectFemale()
            } else {
                selectMale()
            }
            return true
        }
    }
}
