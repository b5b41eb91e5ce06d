/*
 * Runs an onboarding screen where the user marks painful body sites: four site cards plus a "none"
 * option, held in the five-slot boolean array itemSelected. readIntent fills the title list and
 * restores saved selections, initViews binds the views and paints them from that array, and
 * onSaveState writes the array back to the bundle. Each tap flips a slot, keeps the "none" slot
 * and the sites exclusive, redraws the card and enables the next button whenever anything is
 * chosen. Continuing or skipping stores the chosen titles, logs one-based indices to analytics and
 * opens the part page, while back clears the stored value.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.animation.ButtonAnimator
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import base.BaseActivity
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.ShadowConstraintLayout

/**
 * 痛感部位选择页面
 */
class GuideDiscomfortActivity : BaseActivity() {
    private var titleView: TextView? = null
    private var tipsView: TextView? = null

    // Selection items
    private var cervicalSpineLayout: ShadowConstraintLayout? = null
    private var cervicalSpineSelect: ImageView? = null
    private var cervicalSpineText: TextView? = null

    private var wristLayout: ShadowConstraintLayout? = null
    private var wristSelect: ImageView? = null
    private var wristText: TextView? = null

    private var kneeLayout: ShadowConstraintLayout? = null
    private var kneeSelect: ImageView? = null
    private var kneeText: TextView? = null

    private var ankleLayout: ShadowConstraintLayout? = null
    private var ankleSelect: ImageView? = null
    private var ankleText: TextView? = null

    // "None" option
    private var noneLayout: View? = null
    private var noneSelectedIcon: ImageView? = null
    private var noneSelected = false

    // State keys
    private val stateKey = StringDecoder.decode("", "")
    private val noneKey = StringDecoder.decode("", "")

    // Colors and fonts
    private val selectedColorRes = R.color.color_item_select
    private val unselectedColorRes = R.color.color_item_unselect
    private val selectedFontRes = R.font.asap_semi_bold
    private val unselectedFontRes = R.font.asap_semi_bold

    /**
     * Slots 0 to 3 line up with itemTitles indices 0 to 3 and with the card branches in
     * onDoubleOnclick; slot 4 mirrors noneSelected. Its size also gates the restore in readIntent,
     * so resizing it discards older saved state.
     */
    private val itemSelected = BooleanArray(5) // cervical spine, wrist, knee, ankle; the last slot marks "none"
    /**
     * Filled in readIntent with five entries, one per itemSelected slot. saveSelectedSites reads
     * itemTitles[i] for every selected slot, so its length must stay equal to itemSelected's.
     */
    private val itemTitles: MutableList<String> = ArrayList()
    /**
     * Seeded from the preferred focus in initViews and rebuilt from scratch in saveSelectedSites
     * before it is joined into the stored discomfort value.
     */
    private var selectedTitles: MutableList<String> = ArrayList()

    override fun isHideToolbar(): Boolean
        = true

    /**
     * Going back clears the stored discomfort value, so an earlier screen does not see a stale
     * selection.
     */
    override fun onBackClick() {
        UserPreferences.setDiscomfort(this, "")
        finish()
    }

    /**
     * Continue and skip both save the selection and open the next page. They differ only in the
     * daily-logged flag, which is false here and true in onSkip.
     */
    override fun goToNext() {
        super.goToNext()
        OnboardingPrefs.setDailyLogged(false)
        saveSelectedSites()
        openPartActivity()
    }

    override fun onSkip() {
        super.onSkip()
        OnboardingPrefs.setDailyLogged(true)
        saveSelectedSites()
        openPartActivity()
    }

    override fun getLayoutId(): Int
        = if (LocaleHelper.isRtl(this)) {
            R.layout.activity_pain_site_selection_rtl_new
        } else {
            R.layout.activity_pain_site_selection_new
        }

    override fun getNextViewId(): Int?
        = R.id.pain_bottom_bt

    override fun getNextTextId(): Int?
        = R.string.rp_next

    override fun getPageName(): String
        = StringDecoder.decode("", "")

    override fun readIntent(savedInstanceState: Bundle?) {
        setHeader(3, 4, 7, 7, TextFormatter.toTitleCaseWords(getString(R.string.about_you)))

        itemTitles.clear()
        itemTitles.add(StringDecoder.decode("", ""))
        itemTitles.add(StringDecoder.decode("", ""))
        itemTitles.add(StringDecoder.decode("", ""))
        itemTitles.add(StringDecoder.decode("", ""))
        itemTitles.add(StringDecoder.decode("", ""))

        // Restores selections only when the saved array has exactly five entries; a missing or
        // differently sized array leaves every slot false. noneSelected is read separately and
        // defaults to false.
        if (savedInstanceState != null) {
            val savedSelected = savedInstanceState.getBooleanArray(stateKey)
            if (savedSelected != null && savedSelected.size == itemSelected.size) {
                for (i in itemSelected.indices) {
                    itemSelected[i] = savedSelected[i]
                }
            }
            noneSelected = savedInstanceState.getBoolean(noneKey, false)
        }
    }

    override fun setupListeners() {
        cervicalSpineLayout?.let { setClickDelay(it, 100) }
        wristLayout?.let { setClickDelay(it, 100) }
        kneeLayout?.let { setClickDelay(it, 100) }
        ankleLayout?.let { setClickDelay(it, 100) }
        noneLayout?.let { setClickDelay(it, 100) }
    }

    /**
     * Every site tap clears noneSelected, flips its slot and drops the "none" slot if the site
     * became selected. It then animates the card, redraws it only in the animation callback and
     * recomputes the next button. Example: with "none" on (slot 4 true), tapping knee sets slot 2
     * true and slot 4 false, and enables next.
     */
    override fun onDoubleOnclick(view: View) {
        VibrateHelper.vibrate(this)

        when (view.id) {
            R.id.ankle_cs -> {
                noneSelected = false
                itemSelected[3] = !itemSelected[3]
                updateNoneSelection(itemSelected[3])
                ButtonAnimator.playTapAndHide(ankleLayout, this, object : ButtonAnimator.AnimationCallback {
                    override fun onFinished() {
                        refreshAnkleView()
                    }
                })
                syncNoneSelection()
            }
            R.id.cervical_spine_cs -> {
                noneSelected = false
                itemSelected[0] = !itemSelected[0]
                ButtonAnimator.playTapAndHide(cervicalSpineLayout, this, object : ButtonAnimator.AnimationCallback {
                    override fun onFinished() {
                        refreshCervicalSpineView()
                    }
                })
                updateNoneSelection(itemSelected[0])
                syncNoneSelection()
            }
            R.id.knee_cs -> {
                noneSelected = false
                itemSelected[2] = !itemSelected[2]
                ButtonAnimator.playTapAndHide(kneeLayout, this, object : ButtonAnimator.AnimationCallback {
                    override fun onFinished() {
                        refreshKneeView()
                    }
                })
                updateNoneSelection(itemSelected[2])
                syncNoneSelection()
            }
            // Turning "none" on sets slots 0 to 3 false and slot 4 true, then redraws every card
            // at once with no animation. Turning it off clears slot 4 only and disables next,
            // which in the usual flow leaves nothing selected.
            R.id.pain_site_none_ls -> {
                noneSelected = !noneSelected
                // Choosing "none" keeps only the last slot selected
                if (noneSelected) {
                    for (i in itemSelected.indices) {
                        itemSelected[i] = (i == itemSelected.size - 1)
                    }
                }
                itemSelected[itemSelected.size - 1] = noneSelected
                refreshAllViews()
                setNextEnabled(noneSelected)
            }
            R.id.wrist_cs -> {
                noneSelected = false
                itemSelected[1] = !itemSelected[1]
                ButtonAnimator.playTapAndHide(wristLayout, this, object : ButtonAnimator.AnimationCallback {
                    override fun onFinished() {
                        refreshWristView()
                    }
                })
                updateNoneSelection(itemSelected[1])
                syncNoneSelection()
            }
        }
    }

    /**
     * Enables next when noneSelected or any slot is true. Example: all false gives disabled, knee
     * alone gives enabled. Nothing happens when the base class reports no bottom view id.
     */
    private fun syncNoneSelection() {
        if (bottomViewId != null) {
            var hasSelection = noneSelected
            for (selected in itemSelected) {
                hasSelection = hasSelection or selected
            }
            setNextEnabled(hasSelection)
        }
    }

    /**
     * Labels come from string resources passed through TextFormatter.toTitleCaseWords; the "none"
     * option's label is not set here.
     */
    private fun applyPainSiteTexts() {
        cervicalSpineText?.text = TextFormatter.toTitleCaseWords(getString(R.string.cervical_spine))
        wristText?.text = TextFormatter.toTitleCaseWords(getString(R.string.wrist))
        kneeText?.text = TextFormatter.toTitleCaseWords(getString(R.string.knee_joint))
        ankleText?.text = TextFormatter.toTitleCaseWords(getString(R.string.ankle))
    }

    /**
     * Each refresh method maps one slot to its card: the border, the selected state on the card
     * and its check icon, and the text font and color. Ankle reads slot 3, cervical spine 0, knee
     * 2 and wrist 1.
     */
    private fun refreshAnkleView() {
        ankleLayout?.setHasBorder(itemSelected[3])
        ankleLayout?.isSelected = itemSelected[3]
        ankleSelect?.isSelected = itemSelected[3]

        if (itemSelected[3]) {
            ankleText?.typeface = ScreenUtils.getTypeface(this, selectedFontRes)
            ankleText?.setTextColor(resources.getColor(selectedColorRes))
        } else {
            ankleText?.typeface = ScreenUtils.getTypeface(this, unselectedFontRes)
            ankleText?.setTextColor(resources.getColor(unselectedColorRes))
        }
    }

    private fun refreshCervicalSpineView() {
        cervicalSpineLayout?.setHasBorder(itemSelected[0])
        cervicalSpineLayout?.isSelected = itemSelected[0]
        cervicalSpineSelect?.isSelected = itemSelected[0]

        if (itemSelected[0]) {
            cervicalSpineText?.typeface = ScreenUtils.getTypeface(this, selectedFontRes)
            cervicalSpineText?.setTextColor(resources.getColor(selectedColorRes))
        } else {
            cervicalSpineText?.typeface = ScreenUtils.getTypeface(this, unselectedFontRes)
            cervicalSpineText?.setTextColor(resources.getColor(unselectedColorRes))
        }
    }

    private fun refreshKneeView() {
        kneeLayout?.setHasBorder(itemSelected[2])
        kneeLayout?.isSelected = itemSelected[2]
        kneeSelect?.isSelected = itemSelected[2]

        if (itemSelected[2]) {
            kneeText?.typeface = ScreenUtils.getTypeface(this, selectedFontRes)
            kneeText?.setTextColor(resources.getColor(selectedColorRes))
        } else {
            kneeText?.typeface = ScreenUtils.getTypeface(this, unselectedFontRes)
            kneeText?.setTextColor(resources.getColor(unselectedColorRes))
        }
    }

    private fun refreshWristView() {
        wristLayout?.setHasBorder(itemSelected[1])
        wristLayout?.isSelected = itemSelected[1]
        wristSelect?.isSelected = itemSelected[1]

        if (itemSelected[1]) {
            wristText?.typeface = ScreenUtils.getTypeface(this, selectedFontRes)
            wristText?.setTextColor(resources.getColor(selectedColorRes))
        } else {
            wristText?.typeface = ScreenUtils.getTypeface(this, unselectedFontRes)
            wristText?.setTextColor(resources.getColor(unselectedColorRes))
        }
    }

    /**
     * Binds all views by id, then applies labels, next-button state and card visuals from
     * itemSelected, so restored selections show immediately. A non-empty preferred focus string is
     * split by a decoded separator into selectedTitles.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        val focusStr = UserPreferences.getPreferredFocus(this)
        if (focusStr.isNotEmpty()) {
            val split = focusStr.split(StringDecoder.decode("", ""))
            selectedTitles.addAll(split)
        }

        cervicalSpineLayout = findViewById(R.id.cervical_spine_cs)
        cervicalSpineSelect = findViewById(R.id.cervical_spine_select_bt)
        cervicalSpineText = findViewById(R.id.cervical_spine_tv)

        wristLayout = findViewById(R.id.wrist_cs)
        wristSelect = findViewById(R.id.wrist_select_bt)
        wristText = findViewById(R.id.wrist_tv)

        kneeLayout = findViewById(R.id.knee_cs)
        kneeSelect = findViewById(R.id.knee_select_bt)
        kneeText = findViewById(R.id.knee_tv)

        ankleLayout = findViewById(R.id.ankle_cs)
        ankleSelect = findViewById(R.id.ankle_bt)
        ankleText = findViewById(R.id.ankle_tv)

        titleView = findViewById(R.id.pain_site_title)
        tipsView = findViewById(R.id.pain_site_tips)

        noneLayout = findViewById(R.id.pain_site_none_ls)
        noneSelectedIcon = findViewById(R.id.pain_site_none_selected)

        applyPainSiteTexts()
        syncNoneSelection()
        refreshAllViews()
    }

    /**
     * Redraws all four cards and the "none" icon from current state without animation. It is used
     * on init and after the "none" option toggles.
     */
    private fun refreshAllViews() {
        refreshCervicalSpineView()
        refreshWristView()
        refreshKneeView()
        refreshAnkleView()
        noneSelectedIcon?.isSelected = noneSelected
    }

    /**
     * Builds two index lists over selected slots, zero-based in idxBuilder and one-based in
     * dataBuilder, each index followed by a separator. Example: with slots 1 and 3 selected,
     * dataBuilder holds 2 and 4. The stored discomfort value is written even when nothing is
     * selected, as an empty join.
     */
    private fun saveSelectedSites() {
        selectedTitles.clear()
        val idxBuilder = StringBuilder()
        val dataBuilder = StringBuilder()

        for (i in itemSelected.indices) {
            if (itemSelected[i]) {
                idxBuilder.append(i).append(StringDecoder.decode("", ""))
                dataBuilder.append(i + 1).append(StringDecoder.decode("", ""))
                selectedTitles.add(itemTitles[i])
            }
        }

        UserPreferences.setDiscomfort(this, selectedTitles.joinToString(StringDecoder.decode("", "")))

        // Analytics fires only if at least one slot was selected. The last character appended
        // after the final index is removed first, and the event value is "suffered_" followed by
        // the one-based list. Choosing "none" alone therefore logs index 5.
        if (idxBuilder.isNotEmpty()) {
            idxBuilder.deleteCharAt(idxBuilder.length - 1)
            dataBuilder.deleteCharAt(dataBuilder.length - 1)
            AnalyticsLogger.logStringEvent(this, StringDecoder.decode("", ""), "suffered_$dataBuilder")
            AnalyticsLogger.setUserProperty(StringDecoder.decode("", ""), dataBuilder.toString())
        }
    }

    private fun openPartActivity() {
        GuidePartActivity.start(
            this,
            getString(R.string.part_x, StringDecoder.decode("", "")),
            getString(R.string.fitness_assessment),
            123
        )
    }

    /**
     * When a site has just been selected, clears both noneSelected and slot 4 so the two stay in
     * step; a deselection leaves them unchanged. The "none" icon is synced to noneSelected in both
     * cases.
     */
    private fun updateNoneSelection(isSelected: Boolean) {
        if (isSelected) {
            noneSelected = false
            itemSelected[itemSelected.size - 1] = false
        }
        noneSelectedIcon?.isSelected = noneSelected
    }

    override fun isTransparentBar(): Boolean {
        return true
    }

    /**
     * Saves the five-slot array and the "none" flag under the same keys that readIntent reads
     * back.
     */
    override fun onSaveState(outState: Bundle) {
        outState.putBooleanArray(stateKey, itemSelected)
        outState.putBoolean(noneKey, noneSelected)
    }
}
