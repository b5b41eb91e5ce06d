/*
 * Lets the user pick a balance level from 1 to 3 with two linked controls, a three-point seek bar
 * and a swipeable pager of images, and shows a title and description for the choice. Three
 * parallel lists hold titles, descriptions and images, indexed by level minus 1. A seek bar tap
 * saves the level in WelcomeGuideActivity.store and moves the pager, while a user swipe updates
 * the texts and the seek bar from the page position. On start both controls show the stored
 * selection. Next shows a tip for that selection before opening the flexibility page, and skip
 * opens that page without it.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import analytics.EventLogger as DialogHelper
import app.common.StringDecoder
import xj.BalancePagerAdapter
import base.BaseActivity as BaseGuideActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideSeekBarThreePoint

class BalanceChooseActivity : BaseGuideActivity() {
    private val titleResIds = ArrayList<Int>()
    private val imageIds = ArrayList<Int>()
    private val descResIds = ArrayList<Int>()
    private var titleText: TextView? = null
    private var descText: TextView? = null
    private var personPager: ViewPager? = null
    private var seekBar: GuideSeekBarThreePoint? = null
    /**
     * Set by every onPageScrolled call and cleared by a seek bar tap; onPageSelected acts only
     * while it is true.
     */
    private var userSwiped = false

    override fun getLayoutId(): Int = R.layout.activity_balance_choose

    override fun getPageName(): String = StringDecoder.decode("", "")

    override fun getTitleRes(): Int? = 2131821297

    override fun getSkipButtonId(): Int? = R.id.guide_skip_tv

    override fun getNextButtonId(): Int? = R.id.bottom_btn_guide_page

    override fun needsBackButton(): Boolean = false

    override fun hasBottomBar(): Boolean = true

    override fun onRestoreState(savedInstanceState: Bundle) {
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleResIds.clear()
        titleResIds.add(2131820612)
        titleResIds.add(2131820613)
        titleResIds.add(2131820611)

        descResIds.clear()
        descResIds.add(2131820607)
        descResIds.add(2131820608)
        descResIds.add(2131820606)

        imageIds.clear()
        imageIds.add(R.drawable.balance_limited)
        imageIds.add(R.drawable.balance_moderate)
        imageIds.add(R.drawable.balance_excellent)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val tipContent = resources.getString(2131821734)
        setGuideProgress(2, 3, 2, 5, tipContent)
        seekBar = findViewById(R.id.slide_view)
        titleText = findViewById(R.id.balance_title_tv)
        descText = findViewById(R.id.flexibility_des_tv)
        personPager = findViewById(R.id.person_viewpage)
        // The adapter takes the image list that initData filled, so initData must run before this.
        initPager()

        // A stored -1 shows the first texts and selects the left seek point.
        updateTexts(WelcomeGuideActivity.store.balance().selected())
        updateSeekBar(WelcomeGuideActivity.store.balance().selected())
    }

    override fun initListeners() {
        val seekBar1 = this.seekBar ?: return
        // No listener is attached when the seek bar view was not found.
        seekBar1.setOnSelectedListener { index -> onSeekPointSelected(this, index) }
    }

    override fun onNextClick() {
        showTip()
        openPage(FlexibilityChooseActivity::class.java, null)
    }

    override fun onSkipClick() {
        openPage(FlexibilityChooseActivity::class.java, null)
    }

    override fun onDoubleOnclick(v: View) {
    }

    override fun onResetLevel() {
        // Puts the store's default balance level back in place of the user's choice.
        WelcomeGuideActivity.store.balance().select(
            WelcomeGuideActivity.store.balance().defaultLevel()
        )
    }

    private fun initPager() {
        personPager?.adapter = BalancePagerAdapter(imageIds)
        // Keeping two pages on each side means all three pages stay created while any one is
        // shown.
        personPager?.offscreenPageLimit = 2
        personPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                userSwiped = true
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                if (!userSwiped) {
                    return
                }
                // Page position p maps to level p + 1, so the middle page, position 1, is level 2.
                setTextsFor(this@BalanceChooseActivity, position + 1)
                syncSeekBar(this@BalanceChooseActivity, position + 1)
            }
        })
    }

    private fun saveLevel(level: Int) {
        WelcomeGuideActivity.store.balance().select(level)
    }

    private fun updateTexts(level: Int) {
        // Level -1 falls back to the first entry.
        var index = level - 1
        if (level == -1) {
            index = 0
        }
        // Level 3 reads index 2; each list has three entries, so only -1 and the levels 1 to 3 map
        // to an entry.
        titleText?.text = resources.getString(titleResIds[index])
        descText?.text = resources.getString(descResIds[index])
    }

    private fun updateSeekBar(level: Int) {
        val seekBar = this.seekBar ?: return
        // Deferred with post so the selection runs later on the UI thread instead of inside
        // initViews or the page callback.
        seekBar.post { selectSeekPoint(level, this) }
    }

    private fun showTip() {
        val level = WelcomeGuideActivity.store.balance().selected()
        // -1 shares the level-1 tip, and any level outside 1 to 3 falls to the last branch.
        val content = when (level) {
            -1, 1 -> StringDecoder.decode("", "")
            2 -> StringDecoder.decode("", "")
            3 -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
        DialogHelper.show(this, StringDecoder.decode("", ""), content)
    }

    companion object {
        private fun selectSeekPoint(level: Int, activity: BalanceChooseActivity) {
            // Levels -1 and 1 select the left point, 2 the center and 3 the right; any other level
            // leaves the seek bar as it is.
            if (level == -1 || level == 1) {
                activity.seekBar?.selectCircle(GuideSeekBarThreePoint.leftState, true)
                return
            }
            if (level == 2) {
                activity.seekBar?.selectCircle(GuideSeekBarThreePoint.centerState, true)
                return
            }
            if (level == 3) {
                activity.seekBar?.selectCircle(GuideSeekBarThreePoint.rightState, true)
            }
        }

        private fun onSeekPointSelected(activity: BalanceChooseActivity, index: Int) {
            // Cleared before the setCurrentItem call below, so an onPageSelected that arrives
            // before any scroll callback returns early instead of driving the seek bar again.
            activity.userSwiped = false
            if (index == GuideSeekBarThreePoint.leftState) {
                val newLevel = WelcomeGuideActivity.store.balance().firstLevel()
                setTextsFor(activity, newLevel)
                activity.saveLevel(newLevel)
                // The pager position is the level minus 1, so a level of 2 moves the pager to page
                // 1.
                val adapterPosition = newLevel - 1
                activity.personPager?.setCurrentItem(adapterPosition, true)
                return
            }
            if (index == GuideSeekBarThreePoint.centerState) {
                val newLevel = WelcomeGuideActivity.store.balance().secondLevel()
                setTextsFor(activity, newLevel)
                activity.saveLevel(newLevel)
                val adapterPosition = newLevel - 1
                activity.personPager?.setCurrentItem(adapterPosition, true)
                return
            }
            if (index == GuideSeekBarThreePoint.rightState) {
                val newLevel = WelcomeGuideActivity.store.balance().thirdLevel()
                setTextsFor(activity, newLevel)
                activity.saveLevel(newLevel)
                val adapterPosition = newLevel - 1
                activity.personPager?.setCurrentItem(adapterPosition, true)
            }
        }

        /**
         * These helpers take the activity as a parameter because they live in the companion object
         * and reach its members through it.
         */
        private fun setTextsFor(activity: BalanceChooseActivity, level: Int) {
            activity.updateTexts(level)
        }

        private fun syncSeekBar(activity: BalanceChooseActivity, level: Int) {
            activity.updateSeekBar(level)
        }
    }
}
