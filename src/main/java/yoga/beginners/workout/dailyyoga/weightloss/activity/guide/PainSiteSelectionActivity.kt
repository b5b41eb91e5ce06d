/*
 * Guide step where the user marks painful body sites (cervical spine, wrist, knee, ankle) or
 * "none", then moves on to HeightSelectionActivity. Taps toggle entries in a four-slot boolean
 * array and a separate none flag. Each change redraws the matching views and re-evaluates the
 * bottom button, and the state survives recreation through saveState and restoreState. On Next or
 * Skip the chosen sites are written into WelcomeGuideActivity.store.painSites() as localized
 * labels. Next also logs one DialogHelper event per chosen site and one more when none is chosen.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils as DisplayUtils
import analytics.EventLogger as DialogHelper
import locale.LocaleHelper as LayoutDirectionChecker
import app.common.StringDecoder
import base.BaseActivity as BaseGuideActivity
import yoga.beginners.workout.dailyyoga.weightloss.R

class PainSiteSelectionActivity : BaseGuideActivity() {

    private var cervicalSpineContainer: View? = null
    private var cervicalSpineSelect: ImageView? = null
    private var cervicalSpineText: TextView? = null
    private var wristContainer: View? = null
    private var wristSelect: ImageView? = null
    private var wristText: TextView? = null
    private var kneeContainer: View? = null
    private var kneeSelect: ImageView? = null
    private var kneeText: TextView? = null
    private var ankleContainer: View? = null
    private var ankleSelect: ImageView? = null
    private var ankleText: TextView? = null
    private var noneContainer: View? = null
    private var noneSelect: ImageView? = null

    /**
     * Bundle keys shared by saveState and restoreState.
     */
    private val selectionsKey = StringDecoder.decode("", "")
    private val noneSelectedKey = StringDecoder.decode("", "")
    /**
     * The index order is fixed across the class: 0 is cervical spine, 1 wrist, 2 knee and 3 ankle.
     * It matches selectionLabels and the four update methods.
     */
    private val selections = BooleanArray(4) { false }
    /**
     * Kept mutually exclusive with the sites: choosing none clears all four, and choosing a site
     * clears none.
     */
    private var noneSelected = false
    /**
     * Filled in initViews in the same order as selections. saveSelections indexes into it, so it
     * must be filled before Next or Skip.
     */
    private val selectionLabels = mutableListOf<String>()

    
    override fun onNextClicked() {
        // The store is written before moving on. Skip does the same, so skipping still keeps any
        // sites already ticked.
        saveSelections()
        if (selections[0]) {
            DialogHelper.logEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
        if (selections[1]) {
            DialogHelper.logEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
        if (selections[2]) {
            DialogHelper.logEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
        if (selections[3]) {
            DialogHelper.logEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
        if (noneSelected) {
            DialogHelper.logEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
        startPage(HeightSelectionActivity::class.java, null)
    }

    override fun onSkipClicked() {
        saveSelections()
        startPage(HeightSelectionActivity::class.java, null)
    }

    override fun onBackClicked() {
        // Back closes this activity directly.
        finish()
    }

    
    override fun getBottomButtonId(): Int = R.id.pain_bottom_bt

    override fun getTitleRes(): Int = R.string.how_familiar_yoga

    override fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            savedInstanceState.getBooleanArray(selectionsKey)?.let { saved ->
                if (saved.size == selections.size) {
                    for (index in selections.indices) {
                        selections[index] = saved[index]
                    }
                }
            }
            noneSelected = savedInstanceState.getBoolean(noneSelectedKey, false)
        }
        // Runs even without saved state. If the views are not bound yet, the ?. updates do
        // nothing.
        refreshAllSelections()
    }

    override fun saveState(outState: Bundle) {
        outState.putBooleanArray(selectionsKey, selections)
        outState.putBoolean(noneSelectedKey, noneSelected)
    }

    override fun onViewsBound() {
        // Every option container gets the same 100 argument. onDoubleOnclick switches on these
        // same container ids.
        cervicalSpineContainer?.let { bindClick(it, 100) }
        wristContainer?.let { bindClick(it, 100) }
        kneeContainer?.let { bindClick(it, 100) }
        ankleContainer?.let { bindClick(it, 100) }
        noneContainer?.let { bindClick(it, 100) }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        cervicalSpineContainer = findViewById(R.id.cervical_spine_cs)
        cervicalSpineSelect = findViewById(R.id.cervical_spine_select_bt)
        cervicalSpineText = findViewById(R.id.cervical_spine_tv)
        wristContainer = findViewById(R.id.wrist_cs)
        wristSelect = findViewById(R.id.wrist_select_bt)
        wristText = findViewById(R.id.wrist_tv)
        kneeContainer = findViewById(R.id.knee_cs)
        kneeSelect = findViewById(R.id.knee_select_bt)
        kneeText = findViewById(R.id.knee_tv)
        ankleContainer = findViewById(R.id.ankle_cs)
        ankleSelect = findViewById(R.id.ankle_bt)
        ankleText = findViewById(R.id.ankle_tv)
        noneContainer = findViewById(R.id.pain_site_none_ls)
        noneSelect = findViewById(R.id.pain_site_none_selected)
        // Runs before any selection exists, so on a first visit hasSelection starts out false.
        refreshNextButton()
        selectionLabels.clear()
        selectionLabels.add(getString(R.string.cervical_spine))
        selectionLabels.add(getString(R.string.wrist))
        selectionLabels.add(getString(R.string.knee))
        selectionLabels.add(getString(R.string.ankle))
        val progressLabel = getString(2131820575)
        initProgress(3, 3, 1, 5,
            progressLabel
        )
    }

    override fun hasToolbar(): Boolean = false

    override fun onDoubleOnclick(view: View) {
        when (view.id) {
            R.id.cervical_spine_cs -> {
                selections[0] = !selections[0]
                updateCervicalSpine()
                // Passes the new state, so turning a site on clears none, while turning it off
                // leaves none as it is.
                syncNoneSelection(selections[0])
                refreshNextButton()
            }
            R.id.wrist_cs -> {
                selections[1] = !selections[1]
                updateWrist()
                syncNoneSelection(selections[1])
                refreshNextButton()
            }
            R.id.knee_cs -> {
                selections[2] = !selections[2]
                updateKnee()
                syncNoneSelection(selections[2])
                refreshNextButton()
            }
            R.id.ankle_cs -> {
                selections[3] = !selections[3]
                updateAnkle()
                syncNoneSelection(selections[3])
                refreshNextButton()
            }
            R.id.pain_site_none_ls -> {
                noneSelected = !noneSelected
                // Turning none on clears every site. Turning it off leaves the sites as they were,
                // which is all false when the exclusivity rule held, so the button ends up
                // disabled.
                if (noneSelected) {
                    selections.indices.forEach { selections[it] = false }
                }
                refreshAllSelections()
                refreshNextButton()
            }
        }
    }

    
    override fun isBottomBarVisible(): Boolean = true

    /**
     * A selected site gets the semi-bold font and one text color, and an unselected site gets the
     * medium font and another color. The container and check image follow the same flag, so their
     * selected-state drawables apply.
     */
    private fun updateCervicalSpine() {
        cervicalSpineContainer?.isSelected = selections[0]
        cervicalSpineSelect?.isSelected = selections[0]
        if (selections[0]) {
            cervicalSpineText?.typeface = DisplayUtils.getFont(this, R.font.asap_semi_bold)
            cervicalSpineText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        } else {
            cervicalSpineText?.typeface = DisplayUtils.getFont(this, R.font.asap_medium)
            cervicalSpineText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        }
    }

    private fun updateWrist() {
        wristContainer?.isSelected = selections[1]
        wristSelect?.isSelected = selections[1]
        if (selections[1]) {
            wristText?.typeface = DisplayUtils.getFont(this, R.font.asap_semi_bold)
            wristText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        } else {
            wristText?.typeface = DisplayUtils.getFont(this, R.font.asap_medium)
            wristText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        }
    }

    private fun updateKnee() {
        kneeContainer?.isSelected = selections[2]
        kneeSelect?.isSelected = selections[2]
        if (selections[2]) {
            kneeText?.typeface = DisplayUtils.getFont(this, R.font.asap_semi_bold)
            kneeText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        } else {
            kneeText?.typeface = DisplayUtils.getFont(this, R.font.asap_medium)
            kneeText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        }
    }

    private fun updateAnkle() {
        ankleContainer?.isSelected = selections[3]
        ankleSelect?.isSelected = selections[3]
        if (selections[3]) {
            ankleText?.typeface = DisplayUtils.getFont(this, R.font.asap_semi_bold)
            ankleText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        } else {
            ankleText?.typeface = DisplayUtils.getFont(this, R.font.asap_medium)
            ankleText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        }
    }

    /**
     * Redraws all four sites and the none check from the stored state. It does not touch the
     * bottom button.
     */
    private fun refreshAllSelections() {
        updateCervicalSpine()
        updateWrist()
        updateKnee()
        updateAnkle()
        noneSelect?.isSelected = noneSelected
    }

    // The bottom button is enabled once any option, including "none", is chosen
    private fun refreshNextButton() {
        // Returns early while the base class has no bottom button.
        if (getBottomButton() == null) {
            return
        }
        // Example: selections [false, true, false, false] with none off give true. All false with
        // none off give false.
        val hasSelection = noneSelected || selections.any { it }
        setBottomButtonEnabled(hasSelection)
    }

    private fun syncNoneSelection(forceClear: Boolean) {
        if (forceClear) {
            noneSelected = false
        }
        noneSelect?.isSelected = noneSelected
    }

    private fun saveSelections() {
        // Clearing first makes the stored list hold exactly the current sites. With none chosen,
        // or nothing chosen, the list ends empty.
        WelcomeGuideActivity.store.painSites().clear()
        selections.indices.forEach { index ->
            if (selections[index]) {
                WelcomeGuideActivity.store.painSites().add(selectionLabels[index])
            }
        }
    }

    override fun getPageName(): String = StringDecoder.decode("", "")

    override fun getLayoutId(): Int =
        if (LayoutDirectionChecker.isRtl(this))
            R.layout.activity_pain_site_selection_rtl
        else
            R.layout.activity_pain_site_selection
}
