/*
 * Shows seven selectable reasons during the new-user guide and records the user's picks in the
 * selected-reasons set held by WelcomeActivity.sharedInstance, which this screen reads and writes
 * but does not own. onPreCreate builds the GuideItem rows and marks each one selected when its key
 * is already in that shared set. initViews hands the rows to a LevelAdapter whose click callback
 * adds or removes keys. The Next button is enabled only while the shared set is non-empty, and
 * Skip and Next both open GuidePartActivity with the same arguments. The adapter's selected index
 * is saved in onSaveState and read back in initViews.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.GuideItemAnimator as ItemAnimator
import ak.LevelAdapter
import bk.GuideItem
import app.common.StringDecoder
import sl.TextStyler
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.guidea.GuidePartActivity
import base.BaseActivity

class GuideHinderReasonActivity : BaseActivity() {

    companion object {
    }

    private var titleTv: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: LevelAdapter? = null
    /**
     * Rows shown by the adapter, filled once in onPreCreate. Entries are nullable, so the click
     * handler returns early when it finds a null row.
     */
    private val reasons = mutableListOf<GuideItem?>()
    /**
     * Adapter position carried across state saves, where -1 means there is no saved selection.
     */
    private var selectedIndex = -1

    /**
     * Enables Next when the shared set holds at least one reason and disables it when the set is
     * empty. It runs once after setup and again after every tap.
     */
    private fun updateNextButton() {
        if (WelcomeActivity.sharedInstance.selectedReasons.size == 0) {
            setNextEnabled(false)
        } else {
            setNextEnabled(true)
        }
    }

    /**
     * Empties the shared set, so rows built afterwards start unselected and the next
     * updateNextButton call disables Next.
     */
    override fun clearReasons() {
        WelcomeActivity.sharedInstance.selectedReasons.clear()
    }

    override fun onSkipClicked() {
        super.onSkipClicked()
        GuidePartActivity.start(this, getString(2131820914), getString(2131820640), 107)
    }

    /**
     * Uses the same destination and arguments as Skip. The chosen reasons travel through the
     * shared set, not through these arguments.
     */
    override fun onNextClicked() {
        super.onNextClicked()
        GuidePartActivity.start(this, getString(2131820914), getString(2131820640), 107)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_recyclerview
    }

    override fun getNextButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getToolbarTitleRes(): Int? {
        return 2131821297
    }

    override fun getAnalyticsName(): String {
        return StringDecoder.decode("", "")
    }

    override fun onPrepare() {
    }

    /**
     * Each row's selected flag starts from whether its key is already in the shared set, so
     * earlier picks show as checked when the user returns to this screen. This builds the list
     * that initViews gives to the adapter, so it needs to run first.
     */
    override fun onPreCreate(savedInstanceState: Bundle?) {
        reasons.add(GuideItem(0, WelcomeActivity.sharedInstance.selectedReasons.contains(StringDecoder.decode("", "")), getString(2131820653), getString(2131821407), getString(2131820654), 0,  R.drawable.ic_new_guide_familiar_evaluate_2, StringDecoder.decode("", "")))
        reasons.add(GuideItem(1, WelcomeActivity.sharedInstance.selectedReasons.contains(StringDecoder.decode("", "")), getString(2131820894), getString(2131821119), getString(2131820895), 0,  R.drawable.ic_new_guide_familiar_evaluate_2, StringDecoder.decode("", "")))
        reasons.add(GuideItem(2, WelcomeActivity.sharedInstance.selectedReasons.contains(StringDecoder.decode("", "")), getString(2131820961), getString(2131821599), getString(2131820962), 0,  R.drawable.ic_new_guide_familiar_evaluate_2, StringDecoder.decode("", "")))
        reasons.add(GuideItem(3, WelcomeActivity.sharedInstance.selectedReasons.contains(StringDecoder.decode("", "")), getString(2131820761), getString(2131820923), getString(2131821114), 0,  R.drawable.ic_new_guide_familiar_evaluate_2, StringDecoder.decode("", "")))
        reasons.add(GuideItem(4, WelcomeActivity.sharedInstance.selectedReasons.contains(StringDecoder.decode("", "")), getString(2131821675), getString(2131821122), getString(2131821676), 0,  R.drawable.ic_new_guide_familiar_evaluate_2, StringDecoder.decode("", "")))
        reasons.add(GuideItem(5, WelcomeActivity.sharedInstance.selectedReasons.contains(StringDecoder.decode("", "")), getString(2131821038), getString(2131821406), getString(2131821039), 0,  R.drawable.ic_new_guide_familiar_evaluate_2, StringDecoder.decode("", "")))
        reasons.add(GuideItem(6, WelcomeActivity.sharedInstance.selectedReasons.contains(StringDecoder.decode("", "")), getString(2131821125), getString(2131820910), getString(2131821126), 0,  R.drawable.ic_new_guide_familiar_evaluate_2, StringDecoder.decode("", "")))
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val title = resources.getString(2131820898)
        setProgress(1, 4, 6, 6, title)

        // Restores the saved adapter position, or -1 on first launch or when the key is absent.
        this.selectedIndex = savedInstanceState?.getInt(StringDecoder.decode("", ""), -1) ?: -1

        this.titleTv = findViewById<TextView>(R.id.title_tv)
        titleTv?.setText(getString(2131820597))
        TextStyler.applyTitleStyle(titleTv, resources)

        this.recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        // The cast is nullable, so a missing RecyclerView leaves layoutParams null and both margin
        // writes are skipped. Otherwise the list's start and end margins are set to zero.
        val layoutParams = recyclerView?.getLayoutParams() as ConstraintLayout.LayoutParams?
        if (layoutParams != null) {
            layoutParams.marginStart = 0
        }
        if (layoutParams != null) {
            layoutParams.marginEnd = 0
        }
        recyclerView?.setLayoutParams(layoutParams)
        recyclerView?.setItemAnimator(ItemAnimator())
        val layoutManager = LinearLayoutManager(this)
        recyclerView?.setLayoutManager(layoutManager)
        // The three sizes after the two flags are text sizes. The position restored from saved
        // state is passed in so the adapter starts from the earlier selection.
        this.adapter = LevelAdapter(
            true,
            true,
            resources.getDimensionPixelSize(TextStyler.getDimenRes(R.dimen.sp_20)),
            resources.getDimensionPixelSize(R.dimen.sp_18),
            resources.getDimensionPixelSize(R.dimen.sp_17),
            textColor = ContextCompat.getColor(this, R.color.black),
            selectedIndex = selectedIndex,
            itemHeight = resources.getDimensionPixelSize(R.dimen.dp_90),
        )
        adapter?.setItems(reasons)
        if (adapter != null) {
            // Keeps the shared set in step with each tap. It reads item.selected to choose between
            // adding and removing item.key, then refreshes the Next button.
            adapter?.setOnItemClickListener(object : LevelAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    val item: GuideItem = reasons.get(position) ?: return
                    // One option excludes all others; choosing any other option drops it
                    if (item.key == StringDecoder.decode("", "")) {
                        if (item.selected) {
                            WelcomeActivity.sharedInstance.selectedReasons.clear()
                            WelcomeActivity.sharedInstance.selectedReasons.add(item.key)
                        } else {
                            WelcomeActivity.sharedInstance.selectedReasons.remove(item.key)
                        }
                    } else if (item.selected) {
                        WelcomeActivity.sharedInstance.selectedReasons.remove(StringDecoder.decode("", ""))
                        WelcomeActivity.sharedInstance.selectedReasons.add(item.key)
                    } else {
                        WelcomeActivity.sharedInstance.selectedReasons.remove(item.key)
                    }
                    updateNextButton()
                }
            })
        }
        this.recyclerView?.setAdapter(adapter)
        // Sets the first Next state from the shared set as it stood in onPreCreate, before any
        // tap.
        updateNextButton()
    }

    override fun isImmersive(): Boolean {
        return true
    }

    override fun isTranslucent(): Boolean {
        return true
    }

    override fun onSaveState(outState: Bundle) {
        // Falls back to -1 when the adapter was never created.
        this.selectedIndex = adapter?.selectedIndex ?: -1
        outState.putInt(StringDecoder.decode("", ""), selectedIndex)
    }

    override fun onDoubleOnclick(v: View) {
    }

    override fun isBackEnabled(): Boolean {
        return true
    }
}
