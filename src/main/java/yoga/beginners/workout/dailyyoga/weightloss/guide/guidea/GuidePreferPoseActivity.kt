/*
 * Runs one onboarding step where the user picks one or more workout-style options from an
 * expandable list and then moves on to GuidePreferLevelActivity. initLevels first builds the
 * selection from stored preferences and any saved state, and then builds the four ExpandItem
 * entries, each marked from that selection. setupViews hands the items to a multi-select
 * GuideAdapter whose click listener keeps selectedPoses in step and turns Next on or off. Both
 * Next and Skip persist the selection and log it before starting the next page.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import adapter.GuideAdapter
import adapter.GuideItemAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import spacing.ExpandItem
import spacing.ExpandItemConfig
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

class GuidePreferPoseActivity : BaseActivity() {
    private var recyclerView: RecyclerView? = null
    private lateinit var items: List<ExpandItem>
    private var adapter: GuideAdapter? = null
    private var titleTv: TextView? = null
    /**
     * Bundle keys under which onSaveInstanceState stores the selection list and the last chosen
     * index; initLevels reads them back with the same keys.
     */
    private val stateKey = StringDecoder.decode("", "")
    private val indexKey = StringDecoder.decode("", "")

    private var selectedPoses: MutableList<String> = mutableListOf()
    /**
     * Stays -1 until an item is selected; it is saved across recreation and passed to the adapter
     * when it is built.
     */
    private var selectedIndex: Int = -1
    
    private fun hasSelection(): Boolean = selectedPoses.isNotEmpty()
    private fun isSelected(poseId: String): Boolean = selectedPoses.contains(poseId)
    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_expand_recyclerview
    }

    /**
     * Fills selectedPoses before `items` is built, because each item's initial selected flag comes
     * from isSelected(). A restored state list replaces whatever was seeded from preferences.
     */
    override fun initLevels(savedInstanceState: Bundle?) {
        
        val deviceId = UserPreferences.getDeviceId(this)
        if (!TextUtils.isEmpty(deviceId)) {
            
            // Seeds the selection by splitting the stored value on a decoded separator; nothing is
            // added when the stored value is empty.
            selectedPoses.addAll(deviceId.split(StringDecoder.decode("", "")))
        }
        
        if (savedInstanceState != null) {
            // Saved state wins over the stored preference, so a recreated screen shows exactly
            // what the user had picked before.
            selectedIndex = savedInstanceState.getInt(indexKey, -1)
            
            savedInstanceState.getStringArrayList(stateKey)?.let {
                selectedPoses.clear()
                selectedPoses.addAll(it)
            }
        }
        // The order of these four items matters: the click listener treats the last index as the
        // "no preference" entry, and saveSelection reports positions by index.
        items = listOf(
            ExpandItem(
                StringDecoder.decode("", ""),
                isSelected(StringDecoder.decode("", "")),
                getString(R.string.no_equipment),
                getString(R.string.fb_got_it),
                getString(R.string.no_equipment_des_new_2_gpt),
                R.drawable.ic_no_equipment,
                R.drawable.ic_guide_ok
            ),

            ExpandItem(
                StringDecoder.decode("", ""),
                isSelected(StringDecoder.decode("", "")),
                getString(R.string.prefer_more_lying_exercises_gpt),
                getString(R.string.great),
                getString(R.string.more_lying_des_2_gpt),
                R.drawable.ic_more_lying,
                R.drawable.ic_guide_ok
            ),

            ExpandItem(
                StringDecoder.decode("", ""),
                isSelected(StringDecoder.decode("", "")),
                getString(R.string.more_standing_gpt),
                getString(R.string.good_motivate),
                getString(R.string.more_standing_des_2_gpt),
                R.drawable.ic_more_standing_pose,
                R.drawable.ic_guide_ok
            ),

            ExpandItem(
                StringDecoder.decode("", ""),
                isSelected(StringDecoder.decode("", "")),
                getString(R.string.no_preference_gpt),
                getString(R.string.awesome),
                getString(R.string.no_preference_des_2_gpt),
                R.drawable.ic_no_preference,
                R.drawable.ic_guide_ok
            )
        )
    }

    override fun onPreload() {
        
    }

    override fun onResume() {
        super.onResume()
        
        // Hides any loading indicator each time the screen comes back to the foreground.
        showLoading(false)
        
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copies the selection into an ArrayList because putStringArrayList accepts only that
        // type.
        outState.putStringArrayList(stateKey, ArrayList(selectedPoses))
        outState.putInt(indexKey, selectedIndex)
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        titleTv = findViewById(R.id.title_tv)
        recyclerView = findViewById(R.id.recycler_view)

        titleTv?.text = getString(R.string.prefer_workout_type_gpt)
        val userText = getString( R.string.about_you )
        setProgressHeader( 3, 4, 3, 7, TextFormatter.toTitleCaseWords(userText))
        recyclerView?.layoutManager = LinearLayoutManager(this)
        val config = ExpandItemConfig(
            titleSize = resources.getDimensionPixelSize(R.dimen.sp_20),
            dialogTitleSize = resources.getDimensionPixelSize(R.dimen.sp_18),
            dialogTipsSize = resources.getDimensionPixelSize(R.dimen.sp_17),
            textColor = ContextCompat.getColor(this, R.color.item_guide_title_color_selector),
        )
        // The adapter receives selectedIndex only once, at construction; later clicks update the
        // field for saving but do not push it back to the adapter.
        adapter = GuideAdapter(
            expandOnlySelected = true,
            multiSelectionEnabled = true,
            selectedIndex = selectedIndex,
            config = config,
        )
        recyclerView?.itemAnimator = GuideItemAnimator( )

        adapter?.setOnItemClickListener(object : GuideAdapter.OnItemClickListener {
            override fun onItemClick(index: Int) {
                val item = items[index] ?: return
                // Which branch runs depends on the item's isSelect as it stands when the click
                // callback arrives.
                if (item.isSelect) {
                    // The last option ("no preference") replaces every other choice
                    if (index == items.size - 1) {
                        selectedPoses.clear()
                    }
                    // Removes the entry named by a decoded id before the new choice is added, so
                    // that entry does not stay alongside a newly picked option.
                    selectedPoses.remove(StringDecoder.decode("", ""))

                    selectedPoses.add(item.id)
                    selectedIndex = index
                } else {
                    // Deselecting removes one occurrence of the item's id from the list.
                    selectedPoses.remove(item.id)
                }

                // Next is enabled only while at least one id stays in selectedPoses.
                setNextEnabled(this@GuidePreferPoseActivity.hasSelection())
            }
        })

        adapter?.setData(items)
        recyclerView?.adapter = adapter

        // Sets the initial Next state from the seeded or restored selection, before any click
        // happens.
        setNextEnabled(hasSelection())
    }

    override fun showTopBar(): Boolean {
        return true
    }

    override fun getPageTitle(): String {
        return StringDecoder.decode("", "")
    }

    override fun getNextButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getSkipButtonId(): Int? {
        return R.id.guide_skip_tv
    }

    override fun getNextButtonTextResId(): Int? {
        return R.string.rp_next
    }

    override fun allowBack() = true

    override fun onDoubleOnclick(view: View) {
        
    }

    override fun resetLevelSelection() {
        // Clears the stored choice by writing an empty string as the preference.
        UserPreferences.setPreferPose( this,"")
    }

    override fun saveExtras(outState: Bundle) {



    }

    override fun onNextClicked() {
        super.onNextClicked()

        // Next records false for this flag and Skip records true; after that, both paths save and
        // navigate the same way.
        OnboardingPrefs.adsRemoved = false

        saveSelectionAndNext()
    }

    override fun onSkipClicked() {
        super.onSkipClicked()

        OnboardingPrefs.adsRemoved = true

        saveSelectionAndNext()
    }

    /**
     * Saves before navigating so the next page can read the stored preference.
     */
    private fun saveSelectionAndNext() {
        saveSelection()

        startGuidePage(GuidePreferLevelActivity::class.java, null)
    }

    /**
     * Persists the ids joined with a decoded separator, then builds 0-based and 1-based position
     * lists from the items' isSelect flags. For example, if the items at indexes 0 and 2 are
     * selected, poseNumbers gets 1 and 3, each followed by the separator.
     */
    private fun saveSelection() {
        UserPreferences.setPreferPose( this, selectedPoses.joinToString( StringDecoder.decode("", "")))
        val positions = StringBuilder()
        val poseNumbers = StringBuilder()
        for ((index,item) in items.withIndex()) {
            if (item.isSelect) {
                positions.append(index).append(StringDecoder.decode("", ""))
                poseNumbers.append(index+1).append(StringDecoder.decode("", ""))
            }
        }

        // Analytics are sent only when something is selected. deleteCharAt drops the final
        // character that follows the last appended number, and the event value takes the form
        // "yogapose_" followed by the selected numbers.
        if (positions.isNotEmpty()) {
            positions.deleteCharAt(positions.length - 1)
            poseNumbers.deleteCharAt(poseNumbers.length - 1)
            AnalyticsLogger.logStringEvent(this, StringDecoder.decode("", ""), "yogapose_$poseNumbers")
            AnalyticsLogger.setUserProperty(StringDecoder.decode("", ""), poseNumbers.toString())
        }

    }
}
