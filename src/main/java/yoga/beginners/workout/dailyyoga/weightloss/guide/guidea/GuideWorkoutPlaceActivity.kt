/*
 * Onboarding page that asks where the user works out. It shows three expandable choices in a
 * RecyclerView, keeps the chosen item's id in workoutPlace, and enables the next button only while
 * that id is non-empty. initData builds the item list, marking an item selected when its id
 * matches the stored or restored place, and it must run before initView, which hands that list to
 * GuideAdapter. Next and skip both persist the place, log the selected positions to analytics and
 * open GuidePreferPoseActivity; they differ only in the flag given to OnboardingPrefs.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import base.BaseActivity
import adapter.GuideAdapter
import adapter.GuideItemAnimator
import spacing.ExpandItem
import spacing.ExpandItemConfig
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

class GuideWorkoutPlaceActivity : BaseActivity() {
    /**
     * Bundle key under which workoutPlace is written in onSaveInstanceState and read back in
     * initData.
     */
    private val stateKey = StringDecoder.decode("", "")
    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: GuideAdapter? = null
    private var workoutPlace: String = ""
    /**
     * Assigned in initData; because it is lateinit, initView or saveSelection would throw if they
     * ran before that assignment.
     */
    private lateinit var items: List<ExpandItem>

    private fun hasWorkoutPlace() = !TextUtils.isEmpty(workoutPlace)

    override fun getNextButtonId(): Int? = R.id.next_tv
    override fun getNextButtonTextRes(): Int? = R.string.rp_next
    override fun getLayoutId(): Int = R.layout.activity_guide_expand_recyclerview
    override fun isShowToolbar(): Boolean = true
    override fun initView(savedInstanceState: Bundle?) {
        val title = TextFormatter.toTitleCaseWords(resources.getString(R.string.about_you))
        setupHeader(3, 4, 2, 7, title)
        titleView = findViewById(R.id.title_tv)
        titleView?.text = getString(R.string.where_to_work_out_gpt)

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        val config = ExpandItemConfig(
            titleSize = this@GuideWorkoutPlaceActivity.resources.getDimensionPixelSize(R.dimen.sp_20),
            dialogTitleSize = this@GuideWorkoutPlaceActivity.resources.getDimensionPixelSize(R.dimen.sp_18),
            dialogTipsSize = this@GuideWorkoutPlaceActivity.resources.getDimensionPixelSize(R.dimen.sp_17),
            textColor = ContextCompat.getColor(this, R.color.item_guide_title_color_selector)
        )
        adapter = GuideAdapter(config = config)

        adapter?.setOnItemClickListener(object : GuideAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int) {
                val item = items[pos] ?: return
                // The item's isSelect is read after the click, so a tap that leaves the item
                // unselected clears workoutPlace and disables next.
                workoutPlace = if (item.isSelect) item.id else ""
                setNextEnabled(hasWorkoutPlace())
            }

        })
        adapter?.setData(items)
        recyclerView?.itemAnimator = GuideItemAnimator()
        recyclerView?.adapter = adapter

        // Sets the initial button state from the restored or stored place, so a user who already
        // has a place can continue without tapping.
        setNextEnabled(hasWorkoutPlace())
    }

    override fun onNextClick() {
        super.onNextClick()
        // Next passes false here and skip passes true; apart from that flag, both paths are the
        // same.
        OnboardingPrefs.setOnboardingDone(false);
        saveSelection()
        startNextPage(GuidePreferPoseActivity::class.java, null)
    }

    override fun onSkipClick() {
        super.onSkipClick()
        OnboardingPrefs.setOnboardingDone(true);
        saveSelection()
        startNextPage(GuidePreferPoseActivity::class.java, null)
    }

    private fun saveSelection() {
        UserPreferences.setPlace(this, workoutPlace)
        val selectionType = StringBuilder()
        val selectionDescription = StringBuilder()
        // Every selected item adds its index with a separator. For example, with items 0 and 2
        // selected, the description reads 1, separator, 3, separator before trimming.
        items.forEachIndexed { index, item ->
            if (item.isSelect) {
                selectionType.append(index).append(StringDecoder.decode("", ""))
                selectionDescription.append(index + 1).append(StringDecoder.decode("", ""))
            }
        }
        // With nothing selected, both builders stay empty and no analytics event or user property
        // is written.
        if (selectionType.length > 0) {
            // Drop the trailing separator, then log the 1-based positions of the selected places
            selectionType.deleteCharAt(selectionType.length - 1)
            selectionDescription.deleteCharAt(selectionDescription.length - 1)
            val eventKey = StringDecoder.decode("", "")
            AnalyticsLogger.logStringEvent(this, eventKey, "where_$selectionDescription")
            // The same 1-based position list is also stored as a user property under the event
            // key.
            AnalyticsLogger.setUserProperty(eventKey, selectionDescription.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the base class's next-clicked flag each time the page resumes, for example after
        // returning from the next page.
        setNextClicked(false)
    }

    override fun initListener() {
    }

    override fun onDoubleOnclick(view: View) {
    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun clearSelection() {
        // Only the stored preference is cleared; workoutPlace and the items' selection flags keep
        // their current values.
        UserPreferences.setPlace(this, "");
    }

    override fun canSkip(): Boolean {
        return true
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The starting value comes from UserPreferences.getUnitName; a saved Bundle value replaces
        // it when the activity is recreated.
        workoutPlace = UserPreferences.getUnitName(this)
        savedInstanceState?.let {
            // When the key is absent, the default argument keeps the value read from preferences.
            workoutPlace = it.getString(stateKey,workoutPlace)
        }
        // An item starts selected only when its id equals workoutPlace, so an empty or unmatched
        // place leaves every item unselected.
        items = listOf(
            ExpandItem(
                StringDecoder.decode("", ""), StringDecoder.decode("", "") == workoutPlace,
                getString(R.string.on_yoga_mat_gpt),
                getString(R.string.great_choice_gpt),
                getString(R.string.on_yoga_mat_des_gpt),
                R.drawable.ic_where_mat_selected,
                R.drawable.ic_guide_ok
            ),
            ExpandItem(
                StringDecoder.decode("", ""), StringDecoder.decode("", "") == workoutPlace,
                getString(R.string.couch_or_bed_gpt),
                getString(R.string.understood),
                getString(R.string.couch_or_bed_des_gpt),
                R.drawable.ic_where_bed_selected,
                R.drawable.ic_guide_ok
            ),
            ExpandItem(
                StringDecoder.decode("", ""), StringDecoder.decode("", "") == workoutPlace,
                getString(R.string.no_preference_gpt),
                getString(R.string.cleaner_perfect),
                getString(R.string.no_preference_des_yoga2_gpt),
                R.drawable.ic_where_no_selected,
                R.drawable.ic_guide_ok
            ),
        )
    }

    override fun saveState(outState: Bundle) {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the current choice across recreation so that initData can restore it and rebuild
        // the item selection flags.
        outState.putString(stateKey, workoutPlace)
    }
}
