/*
 * Onboarding page where the user picks one or more body focus areas from a gender-specific list.
 * The selection is kept in the guide store's selectedItems and decides whether Next is enabled.
 * onCreateData builds items as maps that hold a string resource id and a state flag, where 0 means
 * selected and 1 means not, pre-marked from the stored selection. setupRecycler hands that same
 * list to FocusAreaAdapter, and each selection callback rebuilds the stored set from the list's
 * flags. Gender value 1 picks the male list, picture and layout weights, and any other value picks
 * the female ones.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import analytics.EventLogger as DialogHelper

import app.common.StringDecoder

import xj.AdapterListeners
import xj.FocusAreaAdapter

import base.BaseActivity as BaseGuideActivity

import yoga.beginners.workout.dailyyoga.weightloss.R

class FocusAreaActivity : BaseGuideActivity() {

    private var bodyRecycler: RecyclerView? = null
    private lateinit var adapter: FocusAreaAdapter
    private var personImage: ImageView? = null
    /**
     * Replaced as a whole in onCreateData; setupRecycler must run after that so the adapter
     * receives the built list and not this initial empty one.
     */
    private var items = arrayListOf<HashMap<String, Int>>()

    // ---------------------------------------------------------
    // UI : RecyclerView Setup
    // ---------------------------------------------------------
    private fun setupRecycler() {
        bodyRecycler = findViewById(R.id.focus_body_recyclerview)
        bodyRecycler?.layoutManager = LinearLayoutManager(this)

        adapter = FocusAreaAdapter(
            this,
            items,
            object : AdapterListeners.ItemSelectListener {
                override fun onItemSelected(
                    view: View,
                    isSelected: Boolean,
                    position: Int,
                    isUserClick: Boolean
                ) {

                    // Enables or disables Next from the item just toggled, then saves the full
                    // selection.
                    if (isSelected) {
                        setNextButtonEnabled(true)
                    } else {
                        setNextButtonEnabled(false)
                    }

                    // Rebuilding after every toggle keeps the store equal to the list's flags, so
                    // later pages see the current choice.
                    saveSelectedItems()
                }
            }
        )

        bodyRecycler?.adapter = adapter
    }

    // ---------------------------------------------------------
    // Logic : Build choices for FEMALE
    // ---------------------------------------------------------
    private fun buildFemaleItems(): ArrayList<HashMap<String, Int>> {
        val result = arrayListOf<HashMap<String, Int>>()

        // Array for female body parts
        val femaleList = arrayListOf(
            2131820601,
            2131820644,
            2131820620,
            2131820937,
            2131821002
        )

        // The index from withIndex is unused; each resource id gets one map, unselected (1) by
        // default and set to 0 if the id is already stored, so returning to the page restores
        // earlier choices.
        for ((_, resId) in femaleList.withIndex()) {
            val item = HashMap<String, Int>()
            item[StringDecoder.decode("", "")] = resId
            item[StringDecoder.decode("", "")] = 1

            // Mark selected if already stored
            if (WelcomeGuideActivity.guideStore().selectedItems().contains(resId)) {
                item[StringDecoder.decode("", "")] = 0
            }

            result.add(item)
        }

        return result
    }

    // ---------------------------------------------------------
    // Logic : Build choices for MALE
    // ---------------------------------------------------------
    private fun buildMaleItems(): ArrayList<HashMap<String, Int>> {
        val result = arrayListOf<HashMap<String, Int>>()

        // Array for male body parts
        val maleList = arrayListOf(
            2131820601,
            2131820669,
            2131820620,
            2131821002
        )

        for ((_, resId) in maleList.withIndex()) {
            val item = HashMap<String, Int>()
            item[StringDecoder.decode("", "")] = resId
            item[StringDecoder.decode("", "")] = 1

            if (WelcomeGuideActivity.guideStore().selectedItems().contains(resId)) {
                item[StringDecoder.decode("", "")] = 0
            }

            result.add(item)
        }

        return result
    }

    // ---------------------------------------------------------
    // UI : Update NEXT button state
    // ---------------------------------------------------------
    private fun updateNextButtonState() {
        // Checks the whole stored selection, so a choice restored in onCreateData enables Next as
        // soon as the page opens.
        if (WelcomeGuideActivity.guideStore().selectedItems().isEmpty()) {
            setNextButtonEnabled(false)
        } else {
            setNextButtonEnabled(true)
        }
    }

    // ---------------------------------------------------------
    // UI : Load proper image based on gender
    // ---------------------------------------------------------
    private fun loadPersonImage() {
        personImage = findViewById(R.id.person_img)

        // Gender 1 loads the male picture; any other value, including unset ones, loads the female
        // picture.
        if (WelcomeGuideActivity.guideStore().gender() == 1) {
            personImage?.let { img ->
                Glide.with(this)
                    .load(R.drawable.ic_area_male)
                    .into(img)
            }
        } else {
            personImage?.let { img ->
                Glide.with(this)
                    .load(R.drawable.ic_area_female)
                    .into(img)
            }
        }
    }

    // ---------------------------------------------------------
    // Logic : Store selected body parts
    // ---------------------------------------------------------
    private fun saveSelectedItems() {
        // Clear then re-add: afterwards the store holds exactly the ids whose flag is 0, in list
        // order, with nothing left over from earlier saves.
        WelcomeGuideActivity.guideStore().selectedItems().clear()

        for ((_, item) in items.withIndex()) {
            val isSelected = item[StringDecoder.decode("", "")]
            if (isSelected != null && isSelected == 0) {
                val value = item[StringDecoder.decode("", "")]
                WelcomeGuideActivity.guideStore().selectedItems().add(value!!)
            }
        }
    }

    // ---------------------------------------------------------
    // UI : Adjust layout spacing based on gender
    // ---------------------------------------------------------
    private fun adjustLayoutMargins() {
        val parentLayout = findViewById<ConstraintLayout>(R.id.parent_layout)

        val spaceView = findViewById<View>(R.id.space_2)
        val spacingParams = spaceView.layoutParams as ConstraintLayout.LayoutParams

        val listView = bodyRecycler
        // Reads the recycler's params, so setupRecycler must have assigned bodyRecycler before
        // this runs.
        val listParams = listView?.layoutParams as ConstraintLayout.LayoutParams

        // The weights split the vertical space between the spacer and the list: male 96:510 and
        // female 51:555 both sum to 606, so only the split changes, not the total.
        if (WelcomeGuideActivity.guideStore().gender() == 1) {
            // Male layout adjustments
            spacingParams.verticalWeight = 96f
            listParams.verticalWeight = 510f
        } else {
            // Female layout adjustments
            spacingParams.verticalWeight = 51f
            listParams.verticalWeight = 555f
        }

        // requestLayout makes the changed weights take effect.
        parentLayout.requestLayout()
    }

    // ---------------------------------------------------------
    // Logic : Show Tip after selection
    // ---------------------------------------------------------
    private fun showSelectedTips() {
        // The position in items picks the tip, and showTip is called once per selected item, so
        // choosing three areas calls it three times.
        for ((index, item) in items.withIndex()) {

            val state = item[StringDecoder.decode("", "")]
            if (state == 0) {

                // MALE tips
                if (WelcomeGuideActivity.guideStore().gender() == 1) {
                    // The male list has four entries, so indices 0 to 3 cover all of it.
                    val tips = when (index) {
                        0 -> StringDecoder.decode("", "")
                        1 -> StringDecoder.decode("", "")
                        2 -> StringDecoder.decode("", "")
                        3 -> StringDecoder.decode("", "")
                        else -> StringDecoder.decode("", "")
                    }

                    DialogHelper.showTip(
                        this@FocusAreaActivity,
                        StringDecoder.decode("", ""),
                        tips
                    )
                }
                // FEMALE tips
                else {
                    // The female list has five entries, so indices 0 to 4 cover all of it.
                    val tips = when (index) {
                        0 -> StringDecoder.decode("", "")
                        1 -> StringDecoder.decode("", "")
                        2 -> StringDecoder.decode("", "")
                        3 -> StringDecoder.decode("", "")
                        4 -> StringDecoder.decode("", "")
                        else -> StringDecoder.decode("", "")
                    }

                    DialogHelper.showTip(
                        this@FocusAreaActivity,
                        StringDecoder.decode("", ""),
                        tips
                    )
                }
            }
        }
    }

    override fun getPageName(): String
        = StringDecoder.decode("", "")
    override fun getTitleRes(): Int
        = 2131821297
    override fun getNextButtonId(): Int
        = R.id.bottom_btn_guide_page
    override fun getSkipButtonId(): Int
        = R.id.guide_skip_tv

    override fun onOpenPreviousPlan() {
        // Empties the stored selection, so the next buildMaleItems or buildFemaleItems marks
        // nothing as selected.
        WelcomeGuideActivity.guideStore().selectedItems().clear()
    }

    override fun onNoPlanClicked() {
        // Go to next guide screen
        startNextGuidePage(CurrentBodyShapeActivity::class.java, null)
        // Runs after startNextGuidePage is called and reads this page's items; the configure path
        // skips the tips.
        showSelectedTips()
    }

    override fun onConfigureNextClicked() {
        startNextGuidePage(CurrentBodyShapeActivity::class.java, null)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_focus_area
    }

    override fun onCreateData(savedInstanceState: Bundle?) {
        // Gender is read here and again in loadPersonImage and adjustLayoutMargins; the list,
        // picture and weights match only if gender does not change in between.
        items = if (WelcomeGuideActivity.guideStore().gender() == 1) {
            buildMaleItems()
        } else {
            buildFemaleItems()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val progress = resources.getString(2131820898)
        setupGuideProgress(1, 3, 3, 6, progress)

        // setupRecycler runs first because updateNextButtonState depends on the stored selection,
        // and adjustLayoutMargins depends on the bodyRecycler assigned here.
        setupRecycler()
        updateNextButtonState()
        loadPersonImage()
        adjustLayoutMargins()
    }

    override fun bindListeners() {
        // Do nothing
    }

    override fun isProgressVisible(): Boolean {
        return false
    }

    override fun hasBottomButton(): Boolean {
        return true
    }

    override fun onSaveState(outState: Bundle) {
        // Do nothing
    }

    override fun onDoubleOnclick(view: View) {
        // Do nothing
    }
}
