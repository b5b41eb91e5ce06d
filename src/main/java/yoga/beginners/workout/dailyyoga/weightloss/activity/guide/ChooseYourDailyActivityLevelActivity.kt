/*
 * Runs one onboarding step in which the user picks a daily activity level from three choices,
 * offered both as a swipeable three-page image pager and as a three-point seek bar that follow
 * each other. Three parallel resource lists filled in restoreState give each level its image,
 * title and description through a shared index. The choice is held in
 * WelcomeGuideActivity.store.guideState.selectedLevel. onPageEntered resets it, initViews reads it
 * to set up the pager, text and seek bar, and the seek bar and pager callbacks write it.
 * onNextClicked logs it and then opens WeGotYouActivity.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import analytics.EventLogger as DialogHelper
import app.common.StringDecoder
import base.BaseActivity as BaseGuideActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideSeekBarThreePoint

/**
 * 选择每天活动量 引导界面
 *
 */
class ChooseYourDailyActivityLevelActivity : BaseGuideActivity() {

    /**
     * Parallel lists indexed 0 to 2, one entry per level: page 0 of the pager, the left seek point
     * and the first title and description share index 0.
     */
    private val imageResIds = ArrayList<Int>()
    private val titleResIds = ArrayList<Int>()
    private val descResIds = ArrayList<Int>()

    private var personImage: ImageView? = null
    private var activeTitle: TextView? = null
    private var activeTitleDesc: TextView? = null
    private var seekBar: GuideSeekBarThreePoint? = null
    /**
     * Hidden while the initial seek bar jump runs and shown again when its animation ends.
     */
    private var thumbView: View? = null
    private var viewPager: ViewPager? = null
    /**
     * Set when a finger touches the pager, so onPageSelected can tell a swipe from a page change
     * made in code, and cleared after each seek bar selection.
     */
    private var userTouched: Boolean = false

    companion object {
        /**
         * Maps a stored level to a seek point, with startPosition and firstPosition both landing
         * on the left point. A value matching none of the four leaves the bar unchanged.
         */
        private fun applySeekPosition(position: Int, activity: ChooseYourDailyActivityLevelActivity, animate: Boolean) {
            if (position == WelcomeGuideActivity.store.guideState.startPosition || position == WelcomeGuideActivity.store.guideState.firstPosition) {
                activity.seekBar?.selectCircle(GuideSeekBarThreePoint.leftState, false)
            } else if (position == WelcomeGuideActivity.store.guideState.secondPosition) {
                activity.seekBar?.selectCircle(GuideSeekBarThreePoint.centerState, false)
            } else if (position == WelcomeGuideActivity.store.guideState.thirdPosition) {
                activity.seekBar?.selectCircle(GuideSeekBarThreePoint.rightState, false)
            }
            // Only the initial jump from initViews passes animate, so only that path registers the
            // listener that brings the thumb back.
            if (animate) {
                activity.seekBar?.setAnimatorListener {
                    onSeekAnimationEnd(activity)
                }
            }
        }

        fun refreshLevelText(activity: ChooseYourDailyActivityLevelActivity, position: Int) {
            activity.updateLevelText(position)
        }

        /**
         * Turns a seek point into a pager page, a 1-based text position and a stored level. For
         * example, centerState shows page 1, passes 2 to updateLevelText (which reads index 1) and
         * stores secondPosition.
         */
        fun onSeekSelected(activity: ChooseYourDailyActivityLevelActivity, position: Int) {
            when (position) {
                GuideSeekBarThreePoint.leftState -> {
                    activity.setPagerItem(0)
                    activity.updateLevelText(1)
                    WelcomeGuideActivity.store.guideState.selectedLevel = WelcomeGuideActivity.store.guideState.firstPosition
                }
                GuideSeekBarThreePoint.centerState -> {
                    activity.setPagerItem(1)
                    activity.updateLevelText(2)
                    WelcomeGuideActivity.store.guideState.selectedLevel = WelcomeGuideActivity.store.guideState.secondPosition
                }
                GuideSeekBarThreePoint.rightState -> {
                    activity.setPagerItem(2)
                    activity.updateLevelText(3)
                    WelcomeGuideActivity.store.guideState.selectedLevel = WelcomeGuideActivity.store.guideState.thirdPosition
                }
            }
            // Cleared after setPagerItem runs, so the pager move made here still sees the flag
            // from any earlier touch.
            activity.userTouched = false
        }

        fun onSeekAnimationEnd(activity: ChooseYourDailyActivityLevelActivity) {
            // The listener is removed first so that later animations do not make the thumb visible
            // again.
            activity.seekBar?.setAnimatorListener(null)
            activity.thumbView?.visibility = View.VISIBLE
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_choose_your_daily_activity_level
    }

    /**
     * The lists are cleared before they are filled, so calling this more than once still leaves
     * exactly three entries in each.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        imageResIds.clear()
        titleResIds.clear()
        descResIds.clear()
        imageResIds.add(R.drawable.ic_avtivity1)
        imageResIds.add(R.drawable.ic_avtivity2)
        imageResIds.add(R.drawable.ic_avtivity3)
        titleResIds.add(2131821128)
        titleResIds.add(2131820603)
        titleResIds.add(2131820935)
        descResIds.add(2131820960)
        descResIds.add(2131821140)
        descResIds.add(2131820806)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val title = resources.getString(2131821734)
        setupSteps(2, 3, 4, 5, title);

        personImage = findViewById(R.id.person_img)
        activeTitle = findViewById(R.id.active_title_tv)
        activeTitleDesc = findViewById(R.id.active_title_desc_tv)
        seekBar = findViewById(R.id.slide_view)
        thumbView = findViewById(R.id.view_thumb)
        viewPager = findViewById(R.id.person_viewpage)
        setupViewPager()

        // Restores all three views from the shared state after the pager has its adapter, so
        // setPagerItem has pages to move to.
        val state = WelcomeGuideActivity.store.guideState
        setPagerItem(state.selectedLevel)
        updateLevelText(state.selectedLevel)
        animateSeekBar(state.selectedLevel, true)
    }

    override fun onViewReady() {
        // Seek bar selections are wired here rather than in initViews.
        seekBar?.setOnSelectedListener { position ->
            onSeekSelected(this, position)
        }
    }

    private fun updateLevelText(position: Int) {
        // Takes a 1-based position, so 1 to 3 read indices 0 to 2, and -1 is read as the first
        // entry.
        var index = position - 1
        if (position == -1) {
            index = 0
        }
        activeTitle?.text = resources.getString(titleResIds[index])
        activeTitleDesc?.text = resources.getString(descResIds[index])
    }

    private fun setupViewPager() {
        viewPager?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                userTouched = true;
                // Returning false leaves the touch to the pager, so swiping still works while the
                // flag is recorded.
                return false;
            }
        })

        viewPager?.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return 3
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // Each page is a plain ImageView built from imageResIds at that position, and the
                // view itself serves as the page key, which is why isViewFromObject compares by
                // identity.
                val imageView = ImageView(this@ChooseYourDailyActivityLevelActivity)
                imageView.setImageResource(imageResIds[position])
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View?)
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }
        }
        // With three pages, a limit of two keeps every page alive on both sides of the current
        // one, so switching pages does not rebuild them.
        viewPager?.offscreenPageLimit = 2
        viewPager?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Page changes made in code, before any touch, are ignored here so they do not
                // echo back to the seek bar and stored level.
                if (!userTouched) {
                    return;
                }
                // Page 0, 1 and 2 map to firstPosition, secondPosition and thirdPosition. Any
                // other page keeps the firstPosition default.
                var level = WelcomeGuideActivity.store.guideState.firstPosition
                when (position) {
                    0 -> level = WelcomeGuideActivity.store.guideState.firstPosition
                    1 -> level = WelcomeGuideActivity.store.guideState.secondPosition
                    2 -> level = WelcomeGuideActivity.store.guideState.thirdPosition
                }
                refreshLevelText(this@ChooseYourDailyActivityLevelActivity, level)
                animateSeekBar(level)
                WelcomeGuideActivity.store.guideState.selectedLevel = level
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    private fun animateSeekBar(position: Int, now: Boolean = false) {
        // Hides the thumb only for the initial jump, where onSeekAnimationEnd shows it again.
        if (now) {
            thumbView?.visibility = View.INVISIBLE
        }

        // Posted so the seek bar is moved after it has been laid out, not during initViews.
        seekBar?.post { applySeekPosition(position, this, now) }
    }

    private fun setPagerItem(position: Int) {
        viewPager?.setCurrentItem(position)
    }


    override fun hasToolbar(): Boolean {
        return false
    }

    override fun hasBackButton(): Boolean {
        return true
    }


    override fun saveState(savedInstanceState: Bundle) {
    }

    override fun getBottomButtonId(): Int? {
        return R.id.bottom_btn_guide_page;
    }

    override fun getTitleResId(): Int? {
        return 2131821297;
    }

    override fun getPageKey(): String {
        return StringDecoder.decode("", "");
    }

    override fun getSkipViewId(): Int? {
        return R.id.guide_skip_tv;
    }


    override fun onDoubleOnclick(v: View) {

    }

    override fun onNextClicked() {
        // Logged only on Next, so onSkipClicked moves on without reporting a level.
        reportActivityLevel()
        openActivity(WeGotYouActivity::class.java, null)
    }

    override fun onPageEntered() {
        WelcomeGuideActivity.store.guideState.selectedLevel = WelcomeGuideActivity.store.guideState.startPosition
    }

    override fun onSkipClicked() {
        openActivity(WeGotYouActivity::class.java, null)
    }


    private fun reportActivityLevel() {
        val level: Int
        // Maps the stored level to 1, 2 or 3. Any value other than 2 or 3, such as the value set
        // by onPageEntered, is reported as 1.
        when (WelcomeGuideActivity.store.guideState.selectedLevel) {
            2 -> level = 2;
            3 -> level = 3;
            else -> level = 1;
        }
        DialogHelper.logEvent(this, StringDecoder.decode("", ""), level.toString())
    }

}
