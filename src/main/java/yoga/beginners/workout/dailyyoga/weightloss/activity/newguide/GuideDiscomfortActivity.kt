/*
 * Collects which body parts give the user discomfort during the guide flow and hands the chosen
 * labels to the shared WelcomeActivity instance. A five-slot BooleanArray holds the state, four
 * body parts plus a final "none" slot that noneSelected mirrors, and every tap handler edits that
 * array first and only then repaints views and re-evaluates the bottom button. Picking "none"
 * clears the body parts, and picking a body part clears "none". The array and flag survive
 * recreation through saveState and initData. Next and skip both copy the selected labels into the
 * shared list before opening the summary screen.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import c4.DisplayUtils
import r7.DialogHelper
import s7.LayoutDirectionChecker
import sl.AnimationHelper
import sl.TextStyler
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityHelper
import zj.BaseActivity

class GuideDiscomfortActivity : BaseActivity() {

    private var cervicalSpineContainer: View? = null
    private var cervicalSpineSelectBt: ImageView? = null

    private var wristContainer: View? = null
    private var wristSelectBt: ImageView? = null

    private var kneeContainer: View? = null
    private var kneeSelectBt: ImageView? = null

    private var ankleContainer: View? = null
    private var ankleSelectBt: ImageView? = null

    private var painSiteTitle: TextView? = null
    private var painSiteTips: TextView? = null
    private var noneContainer: View? = null
    private var noneSelectBt: ImageView? = null

    private var cervicalSpineTv: TextView? = null
    private var wristTv: TextView? = null

    private var kneeTitleTv: TextView? = null
    private var ankleTv: TextView? = null

    /**
     * Kept in step with selections[4]: the "none" branch writes both, and updateNoneSelection
     * clears both together.
     */
    private var noneSelected = false

    /**
     * Bundle keys shared by saveState and the restore in initData, so a rename must change both
     * uses at once.
     */
    private val selectionsKey = StringDecoder.decode("", "")
    private val noneSelectedKey = StringDecoder.decode("", "")
    /**
     * Resource ids that the refresh methods pick between according to each part's selected flag.
     */
    private val selectedColor = R.color.color_item_select
    private val unselectedColor = R.color.color_item_unselect
    private val selectedFont = R.font.asap_semi_bold
    private val unselectedFont = R.font.asap_semi_bold

    // 顺序：颈椎、手腕、膝盖、脚踝、无
    private val selections = BooleanArray(5) { false }

    /**
     * Parallel to selections: saveSelections reads itemLabels[i] for every true selections[i], so
     * both need the same five entries in the same order.
     */
    private val itemLabels = ArrayList<String>()

    /**
     * Fills the labels and, on recreation, copies any saved selection state back into the fields.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val phase1Title = getString(2131820575)
        setStepProgress(3, 4, 6, 7, phase1Title)

        itemLabels.clear()
        itemLabels.add(StringDecoder.decode("", ""))
        itemLabels.add(StringDecoder.decode("", ""))
        itemLabels.add(StringDecoder.decode("", ""))
        itemLabels.add(StringDecoder.decode("", ""))
        itemLabels.add(StringDecoder.decode("", ""))

        savedInstanceState?.let {
            val arr = it.getBooleanArray(selectionsKey)
            // Ignores a saved array of the wrong length, so a bundle written with a different slot
            // count leaves every slot false instead of overflowing the array.
            if (arr != null && arr.size == selections.size) {
                for (i in arr.indices) {
                    selections[i] = arr[i]
                }
            }
            noneSelected = it.getBoolean(noneSelectedKey, false)
        }
    }

    /**
     * Binds the views, then sets the button state and repaints every item from whatever selections
     * holds at this point.
     */
    override fun initView(savedInstanceState: Bundle?) {
        cervicalSpineContainer = findViewById(R.id.cervical_spine_cs)
        cervicalSpineSelectBt = findViewById(R.id.cervical_spine_select_bt)
        cervicalSpineTv = findViewById(R.id.cervical_spine_tv)

        wristContainer = findViewById(R.id.wrist_cs)
        wristSelectBt = findViewById(R.id.wrist_select_bt)
        wristTv = findViewById(R.id.wrist_tv)


        kneeContainer = findViewById(R.id.knee_cs)
        kneeSelectBt = findViewById(R.id.knee_select_bt)
        kneeTitleTv = findViewById(R.id.knee_tv)

        ankleContainer = findViewById(R.id.ankle_cs)
        ankleSelectBt = findViewById(R.id.ankle_bt)
        ankleTv = findViewById(R.id.ankle_tv)

        painSiteTitle = findViewById(R.id.pain_site_title)
        painSiteTips = findViewById(R.id.pain_site_tips)
        TextStyler.applyTitleStyle(painSiteTitle, resources)
        TextStyler.applyTextSize(
            painSiteTips,
            resources,
            R.dimen.sp_20
        )

        noneContainer = findViewById(R.id.pain_site_none_ls)
        noneSelectBt = findViewById(R.id.pain_site_none_selected)
        updateSubmitState()
        refreshAll()
    }

    override fun getBottomButtonId(): Int = R.id.pain_bottom_bt

    override fun getBottomButtonTextId(): Int = 2131821297

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    /**
     * Both layouts are read with the same view ids in initView, so an id missing from either one
     * leaves its field null and the safe calls quietly skip it.
     */
    override fun getLayoutId(): Int {
        val isRtl = LayoutDirectionChecker.isRtl(this)
        return if (isRtl) {
            R.layout.activity_pain_site_selection_rtl_new
        } else {
            R.layout.activity_pain_site_selection_new
        }
    }

    override fun showProgressBar(): Boolean = true

    override fun showBackButton(): Boolean = true

    /**
     * Stores the labels, then sends one event for each selected body part and one more for "none",
     * before moving on to the summary screen.
     */
    override fun onNextClicked() {
        super.onNextClicked()
        saveSelections()
        if (selections[0]) {
            DialogHelper.sendEvent(
                this,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        }
        if (selections[1]) {
            DialogHelper.sendEvent(
                this,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        }
        if (selections[2]) {
            DialogHelper.sendEvent(
                this,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        }
        if (selections[3]) {
            DialogHelper.sendEvent(
                this,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        }
        if (noneSelected) {
            DialogHelper.sendEvent(
                this,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        }
        startNextActivity(
            GuideAboutYouSummeryActivity::class.java,
            null
        )
    }

    /**
     * Stores the labels as next does, but sends no events.
     */
    override fun onSkipClicked() {
        super.onSkipClicked()
        saveSelections()
        startNextActivity(
            GuideAboutYouSummeryActivity::class.java,
            null
        )
    }

    /**
     * Registers the five containers whose ids onDoubleOnclick switches on.
     */
    override fun initListener() {
        cervicalSpineContainer?.let { setDoubleClickListener(it, 100) }
        wristContainer?.let { setDoubleClickListener(it, 100) }
        kneeContainer?.let { setDoubleClickListener(it, 100) }
        ankleContainer?.let { setDoubleClickListener(it, 100) }
        noneContainer?.let { setDoubleClickListener(it, 100) }
    }

    override fun showSkipButton(): Boolean = false

    /**
     * Closes only this screen; selections already written to the shared list stay there.
     */
    override fun onBackClicked() {
        finish()
    }

    /**
     * Writes the whole array, "none" slot included, and writes the flag separately.
     */
    override fun saveState(outState: Bundle) {
        outState.putBooleanArray(selectionsKey, selections)
        outState.putBoolean(noneSelectedKey, noneSelected)
    }

    /**
     * Each branch flips the state first and then repaints, so the submit button always reflects
     * the new array.
     */
    override fun onDoubleOnclick(view: View) {
        ActivityHelper.performFeedback(this)
        when (view.id) {
            R.id.pain_site_none_ls -> {
                // Example: cervical and knee selected, tap "none", the flag becomes true, the loop
                // gives [F,F,F,F,T]. Tap "none" again, the flag becomes false, slot 4 becomes
                // false, all slots are false and the button disables.
                noneSelected = !noneSelected
                // Choosing "none" clears all body parts and marks only the last entry
                if (noneSelected) {
                    for (i in selections.indices) {
                        selections[i] = i == selections.size - 1
                    }
                }
                // Runs on both paths; when "none" is turned off, the body parts stay cleared.
                selections[selections.size - 1] = noneSelected
                refreshAll()
                updateSubmitState()
            }

            R.id.cervical_spine_cs -> {
                selections[0] = !selections[0]
                // The item's own repaint waits for the animation callback, but the array, the
                // "none" state and the button change right away.
                AnimationHelper.startClickAnimation(cervicalSpineContainer, this, object : AnimationHelper.DialogCallback {
                    override fun onFinish() {
                        refreshCervical()
                    }
                })
                // Only a newly selected part clears "none"; deselecting a part leaves "none" as it
                // was.
                updateNoneSelection(selections[0])
                updateSubmitState()
            }

            R.id.wrist_cs -> {
                selections[1] = !selections[1]
                AnimationHelper.startClickAnimation(wristContainer, this, object : AnimationHelper.DialogCallback {
                    override fun onFinish() {
                        refreshWrist()
                    }
                })
                updateNoneSelection(selections[1])
                updateSubmitState()
            }

            R.id.knee_cs -> {
                selections[2] = !selections[2]
                AnimationHelper.startClickAnimation(kneeContainer, this, object : AnimationHelper.DialogCallback {
                    override fun onFinish() {
                        refreshKnee()
                    }
                })
                updateNoneSelection(selections[2])
                updateSubmitState()
            }

            R.id.ankle_cs -> {
                selections[3] = !selections[3]
                updateNoneSelection(selections[3])
                AnimationHelper.startClickAnimation(ankleContainer, this, object : AnimationHelper.DialogCallback {
                    override fun onFinish() {
                        refreshAnkle()
                    }
                })
                updateSubmitState()
            }
        }
    }

    /**
     * Full repaint from the array and flag, used on setup and when "none" changes several slots at
     * once.
     */
    private fun refreshAll() {
        refreshCervical()
        refreshWrist()
        refreshKnee()
        refreshAnkle()
        noneSelectBt?.isSelected = noneSelected
    }

    /**
     * Container, check button and label all follow selections[0]; the other three refresh methods
     * do the same for slots 1 to 3.
     */
    private fun refreshCervical() {
        cervicalSpineContainer?.isSelected = selections[0]
        cervicalSpineSelectBt?.isSelected = selections[0]
        if(selections[0]){
            cervicalSpineTv?.typeface = DisplayUtils.getFont(this, selectedFont);
            cervicalSpineTv?.setTextColor(resources.getColor(selectedColor))
        }else{
            cervicalSpineTv?.typeface = DisplayUtils.getFont(this, unselectedFont);
            cervicalSpineTv?.setTextColor(resources.getColor(unselectedColor))
        }
    }

    private fun refreshWrist() {
        wristContainer?.isSelected = selections[1]
        wristSelectBt?.isSelected = selections[1]
        if(selections[1]){
            wristTv?.typeface = DisplayUtils.getFont(this, selectedFont);
            wristTv?.setTextColor(resources.getColor(selectedColor))
        }else{
            wristTv?.typeface = DisplayUtils.getFont(this, unselectedFont);
            wristTv?.setTextColor(resources.getColor(unselectedColor))
        }
    }

    private fun refreshKnee() {
        kneeContainer?.isSelected = selections[2]
        kneeSelectBt?.isSelected = selections[2]
        if(selections[2]){
            kneeTitleTv?.typeface = DisplayUtils.getFont(this, selectedFont);
            kneeTitleTv?.setTextColor(resources.getColor(selectedColor))
        }else{
            kneeTitleTv?.typeface = DisplayUtils.getFont(this, unselectedFont);
            kneeTitleTv?.setTextColor(resources.getColor(unselectedColor))
        }
    }

    private fun refreshAnkle() {
        ankleContainer?.isSelected = selections[3]
        ankleSelectBt?.isSelected = selections[3]
        if(selections[3]){
            ankleTv?.typeface = DisplayUtils.getFont(this, selectedFont);
            ankleTv?.setTextColor(resources.getColor(selectedColor))
        }else{
            ankleTv?.typeface = DisplayUtils.getFont(this, unselectedFont);
            ankleTv?.setTextColor(resources.getColor(unselectedColor))
        }
    }

    /**
     * Example: "none" on, tap wrist, this gets true, clears the flag and slot 4, then unticks the
     * "none" button.
     */
    private fun updateNoneSelection(currentSelected: Boolean) {
        if (currentSelected) {
            noneSelected = false
            selections[selections.size - 1] = false
        }
        noneSelectBt?.isSelected = noneSelected
    }

    /**
     * Skips the update while no bottom button is found, for example before the layout supplies
     * one.
     */
    private fun updateSubmitState() {
        if (getBottomButton() != null) {
            n0Guard()
        }
    }

    private fun n0Guard() {
        // Enabled when at least one slot or "none" is set; because slot 4 mirrors the flag,
        // selections.any alone already covers "none".
        setBottomButtonEnabled(noneSelected || selections.any { it })
    }

    /**
     * Replaces the shared list's contents, so going forward twice does not duplicate labels; with
     * "none" chosen the list holds only the fifth label.
     */
    private fun saveSelections() {
        WelcomeActivity.Companion.getSharedInstance().getSelectedItems().clear()
        for (i in selections.indices) {
            if (selections[i]) {
                WelcomeActivity.Companion.getSharedInstance().getSelectedItems().add(itemLabels[i])
            }
        }
    }
}
