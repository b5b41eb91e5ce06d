/*
 * Lets the user choose how many times a week to work out by picking one of four points on a slider
 * during the guide. The choice lives in WelcomeActivity.sharedInstance.savedTimes as an index from
 * 0 to 3, where -1 means nothing has been chosen yet. initViews reads that index to place the
 * thumb, fill the labels and post a selection. The slider listener writes a new index and
 * refreshes the labels, and pressing back resets the index to -1.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.os.Bundle
import android.view.View
import android.widget.TextView
import base.BaseActivity
import app.common.StringDecoder
import sl.TextStyler
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideSeekBarFourPoint

class GuideWorkoutTimesActivity : BaseActivity() {

    private var titleTv: TextView? = null
    private var slideView: GuideSeekBarFourPoint? = null
    private var tipsTv: TextView? = null
    private var timesTv: TextView? = null
    private var timesPerWeekTv: TextView? = null
    private var selectionPending: Boolean = false

    private var point1Tv: TextView? = null
    private var point2Tv: TextView? = null
    private var point3Tv: TextView? = null
    private var point4Tv: TextView? = null

    /**
     * Uses post to defer the selection until after initViews returns. Indexes 0 to 3 map to the
     * four positions in order, and any other value falls back to the start. Nothing happens if the
     * slider view was not found.
     */
    private fun selectPointLater(point1: Int) {
        slideView?.post {
            when (point1) {
                0 -> slideView?.setSelectedPosition(GuideSeekBarFourPoint.POSITION_START, true)
                1 -> slideView?.setSelectedPosition(GuideSeekBarFourPoint.POSITION_FIRST, true)
                2 -> slideView?.setSelectedPosition(GuideSeekBarFourPoint.POSITION_SECOND, true)
                3 -> slideView?.setSelectedPosition(GuideSeekBarFourPoint.POSITION_END, true)
                else -> slideView?.setSelectedPosition(GuideSeekBarFourPoint.POSITION_START, true)
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        titleTv = findViewById(R.id.title_tv)
        titleTv?.text = getString(2131821616)
        slideView = findViewById(R.id.slide_view)
        timesTv = findViewById(R.id.times_tv)
        tipsTv = findViewById(R.id.tips_tv)
        timesPerWeekTv = findViewById(R.id.times_per_week_tv)

        point1Tv = findViewById(R.id.point1_tv)
        point2Tv = findViewById(R.id.point2_tv)
        point3Tv = findViewById(R.id.point3_tv)
        point4Tv = findViewById(R.id.point4_tv)

        TextStyler.applyFont(titleTv, resources)
        TextStyler.applySize(tipsTv, resources, R.dimen.sp_20)
        TextStyler.applySize(timesPerWeekTv, resources, R.dimen.sp_26)

        // Thumb placement, labels and the posted selection all read the same saved index, so an
        // unset value shows as index 1 in each of them.
        slideView?.resetThumbWithMove(0, getSavedTimes())
        updateTimesText()
        selectPointLater(getSavedTimes())
    }

    /**
     * Maps the unset marker -1 to index 1 and returns any other stored value unchanged.
     */
    private fun getSavedTimes(): Int {
        return if (WelcomeActivity.sharedInstance.savedTimes == -1) 1
        else WelcomeActivity.sharedInstance.savedTimes
    }

    /**
     * The displayed weekly count is the index plus two, so the four points read 2, 3, 4 and 5. An
     * unset value gives 3, which matches index 1.
     */
    private fun getTimesPerWeek(): Int {
        return if (WelcomeActivity.sharedInstance.savedTimes == -1) 3
        else WelcomeActivity.sharedInstance.savedTimes + 2
    }

    override fun initData(savedInstanceState: Bundle?) {
        val titles2 = resources.getString(2131821731)
        setupTitleBar(4, 4, 5, 13, titles2)
    }

    /**
     * Writes the same count to both labels, once through a format string resource and once as a
     * bare number.
     */
    private fun updateTimesText() {
        val times = getTimesPerWeek()
        timesPerWeekTv?.text = getString(2131821411, times.toString())
        timesTv?.text = times.toString()
    }

    private fun saveTimes(v: Int) {
        WelcomeActivity.sharedInstance.savedTimes = v
    }

    override fun initListeners() {
        // Each known position stores its own index, from 0 for START to 3 for END, and then
        // refreshes the labels. Any other value leaves both the stored index and the labels
        // untouched.
        slideView?.setOnSelectedListener { v ->
            selectionPending = false
            when (v) {
                GuideSeekBarFourPoint.POSITION_START -> {
                    saveTimes(0)
                    updateTimesText()
                }
                GuideSeekBarFourPoint.POSITION_FIRST -> {
                    saveTimes(1)
                    updateTimesText()
                }
                GuideSeekBarFourPoint.POSITION_SECOND -> {
                    saveTimes(2)
                    updateTimesText()
                }
                GuideSeekBarFourPoint.POSITION_END -> {
                    saveTimes(3)
                    updateTimesText()
                }
            }
        }

    }

    /**
     * Clearing the choice on back means that coming back to this screen later starts again from
     * the default index 1.
     */
    override fun onBackPressedHook() {
        WelcomeActivity.sharedInstance.savedTimes = -1
    }

    override fun getPageName(): String = StringDecoder.decode("", "")

    /**
     * The chosen count is carried only by the shared instance and not by openPage, whose second
     * argument is null.
     */
    override fun onStartAction() {
        super.onStartAction()
        openPage(GuideUserCommentActivity::class.java, null)
    }

    /**
     * Stopping opens the same next page as starting does.
     */
    override fun onStopAction() {
        super.onStopAction()
        openPage(GuideUserCommentActivity::class.java, null)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_workout_times
    }

    override fun getTitleResId(): Int? {
        return 2131821297
    }

    override fun getNextViewId(): Int? {
        return R.id.next_tv
    }

    override fun isTitleBarVisible(): Boolean {
        return true
    }

    override fun isBackButtonVisible(): Boolean {
        return true
    }

    override fun isLightStatusBar(): Boolean {
        return true
    }

    /**
     * No bundle state is kept, so after recreation the screen rebuilds itself from the shared
     * instance value.
     */
    override fun onSaveState(outState: Bundle) {
    }


    override fun onDoubleOnclick(v: View) {
    }


}
