/*
 * Lets the user pick one of three daily activity levels, using either a three-page image pager or
 * a three-point slider, and keeps both controls, the title and description texts, and the level
 * stored on WelcomeActivity.sharedInstance in agreement. Levels run from 1 to 3, page indexes from
 * 0 to 2, and -1 marks that nothing is chosen yet. Slider selections go through onLevelSelected,
 * which moves the pager. User swipes on the pager go through onPageSelected, which moves the
 * slider. onAfterLayout logs the level through trackSelectedLevel and then opens
 * GuideFitnessLevelActivity, while onSkipClick opens it without logging.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import analytics.EventLogger as DialogHelper
import sl.TextStyler
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.guidea.GuideFitnessLevelActivity
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideSeekBarThreePoint
import base.BaseActivity

class GuideDailyActivityLevelActivity : BaseActivity() {

    private var how_far_seated_forward_bend_tv: TextView? = null
    private var person_img: ImageView? = null
    private var active_title_tv: TextView? = null
    private var active_title_desc_tv: TextView? = null
    private var slide_view: GuideSeekBarThreePoint? = null
    private var view_thumb: View? = null
    /**
     * Set when the pager is touched and cleared after a slider selection; onPageSelected acts only
     * while it is true, so page changes made by code do not echo back into the slider and the
     * stored level.
     */
    private var isTouching = false
    /**
     * Parallel per-level resources filled in onPreCreate: indexes 0, 1 and 2 hold the image, title
     * and description for levels 1, 2 and 3.
     */
    private var imageResIds = ArrayList<Int>()
    private var titleResIds = ArrayList<Int>()
    private var descResIds = ArrayList<Int>()
    private var person_viewpage: ViewPager? = null

    private fun initViewPager() {
        // Returning false lets the pager still handle the touch and swipe; the listener only
        // records that the next page change comes from the user.
        person_viewpage?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                isTouching = true
                return false
            }
        })

        // A fixed three-page adapter whose page object is the ImageView itself, which is why
        // isViewFromObject compares the view with it directly and destroyItem casts it back to a
        // View.
        person_viewpage?.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return 3
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            // Builds a new ImageView with that page's drawable, so imageResIds must already hold
            // three entries; position 2 shows ic_avtivity3.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(this@GuideDailyActivityLevelActivity)
                imageView!!.setImageResource(imageResIds!!.get(position))
                container.addView(imageView)
                return imageView
            }

        }
        // With three pages, a limit of two keeps every page attached whichever page is current.
        person_viewpage?.offscreenPageLimit = 2
        person_viewpage?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Maps the page index to the level one higher. For example, swiping to page 1 gives
            // level 2, which sets the texts from index 1, moves the slider to its center point
            // without hiding the thumb, and stores 2.
            override fun onPageSelected(position: Int) {
                if (!isTouching) return
                var level = when (position) {
                    0 -> {
                        1
                    }
                    1 -> {
                        2
                    }
                    2 -> {
                        3
                    }
                    else -> {
                        1
                    }
                }
                updateTitle(level)
                scrollToLevel(level, false)
                WelcomeActivity.sharedInstance.setSelectedLevel(level)

            }
        })
    }

    override fun onBeforeLayout() {
        // Stores -1, the unset value; when initView later reads it, updateTitle shows index 0 and
        // scrollToLevel selects the left point.
        WelcomeActivity.sharedInstance.setSelectedLevel(-1)
    }

    override fun onAfterLayout() {
        super.onAfterLayout()
        // Logs the level before leaving, so the event reflects the final choice.
        trackSelectedLevel()
        openActivity(GuideFitnessLevelActivity::class.java, null)
    }

    override fun onSkipClick() {
        super.onSkipClick()
        openActivity(GuideFitnessLevelActivity::class.java, null)
    }

    override fun isSkipVisible(): Boolean {
        return true
    }

    override fun shouldShowBanner(): Boolean {
        return false
    }

    override fun isSwipeBackEnabled(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_your_daily_activity_level_new
    }

    override fun getNextButtonId(): Int? {
        return R.id.bottom_btn_guide_page
    }

    override fun getSubtitleResId(): Int? {
        return 2131821297
    }

    override fun getAnalyticsName(): String {
        return StringDecoder.decode("", "")
    }

    override fun getSkipButtonId(): Int? {
        return R.id.guide_skip_tv
    }

    override fun onSaveState(outState: Bundle) {
    }

    override fun onPreCreate(savedInstanceState: Bundle?) {

        // Clearing first keeps each list at exactly three entries if this runs again, so index
        // level - 1 stays aligned across all three lists.
        imageResIds.clear()
        titleResIds.clear()
        descResIds.clear()

        imageResIds.add(R.drawable.ic_avtivity1)
        imageResIds.add(R.drawable.ic_avtivity2)
        imageResIds.add(R.drawable.ic_avtivity3)

        // string resources for the title of each level
        titleResIds.add(2131821128)
        titleResIds.add(2131820603)
        titleResIds.add(2131820935)

        // string resources for the description of each level
        descResIds.add(2131820960)
        descResIds.add(2131821140)
        descResIds.add(2131820806)

    }

    override fun onDoubleOnclick(v: View) {

    }

    override fun onPostCreate() {
        // slide_view is assigned only in initView, so this registers nothing unless initView has
        // already run.
        slide_view?.setOnSelectedListener(object : GuideSeekBarThreePoint.OnSelectedListener {
            override fun onSelected(position: Int) {
                onLevelSelected(position)
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleBar(4, 4, 3, 13, resources.getString(2131821731))
        how_far_seated_forward_bend_tv = findViewById(R.id.how_far_seated_forward_bend_tv)
        person_img = findViewById(R.id.person_img)
        active_title_tv = findViewById(R.id.active_title_tv)
        active_title_desc_tv = findViewById(R.id.active_title_desc_tv)
        slide_view = findViewById(R.id.slide_view)
        view_thumb = findViewById(R.id.view_thumb)
        person_viewpage = findViewById(R.id.person_viewpage)


        TextStyler.applyHeaderStyle(how_far_seated_forward_bend_tv, resources)
        TextStyler.applyTextSize(active_title_tv, resources, R.dimen.sp_26)
        TextStyler.applyTextSize(active_title_desc_tv, resources, R.dimen.sp_20)


        initViewPager()

        // Restores the pager, texts and slider from the stored level; scrollToLevel is animated
        // here, so the thumb stays hidden until the slider's animator reports back.
        setPagerPosition(WelcomeActivity.sharedInstance.getSelectedLevel())
        updateTitle(WelcomeActivity.sharedInstance.getSelectedLevel())
        scrollToLevel(WelcomeActivity.sharedInstance.getSelectedLevel(), true)
    }


    /**
     * Translates a slider state into page index, level and stored value together; a position
     * matching none of the three states only clears isTouching.
     */
    private fun onLevelSelected(position: Int) {
        when (position) {
            GuideSeekBarThreePoint.leftState -> {
                setPagerPosition(0)
                updateTitle(1)
                WelcomeActivity.sharedInstance.setSelectedLevel(1)
            }
            GuideSeekBarThreePoint.centerState -> {
                setPagerPosition(1)
                updateTitle(2)
                WelcomeActivity.sharedInstance.setSelectedLevel(2)
            }
            GuideSeekBarThreePoint.rightState -> {
                setPagerPosition(2)
                updateTitle(3)
                WelcomeActivity.sharedInstance.setSelectedLevel(3)
            }
        }
        // Reset here so that later page changes made by code are ignored by onPageSelected until
        // the pager is touched again.
        isTouching=false
    }

    private fun trackSelectedLevel() {
        // an unset or unknown level is reported as level 1
        val exerciseLevel = when (WelcomeActivity.sharedInstance.getSelectedLevel()) {
            2 -> 2
            3 -> 3
            else -> 1
        }
        DialogHelper.sendEvent(this, StringDecoder.decode("", ""), exerciseLevel.toString())
    }

    private fun updateTitle(level: Int) {
        // Levels 1 to 3 map to indexes 0 to 2, and the unset -1 falls back to 0. For example,
        // level 3 reads titleResIds[2] and descResIds[2].
        val index = if (level == -1) 0 else level - 1
        active_title_tv?.setText(resources.getString(titleResIds!!.get(index)))
        active_title_desc_tv?.setText(resources.getString(descResIds!!.get(index)))
    }


    private fun setPagerPosition(level: Int) {
        person_viewpage?.setCurrentItem(level)
    }
    /**
     * Posts the selection to the slider's queue so it runs on a later pass of the main thread
     * instead of immediately; levels outside -1 to 3 select nothing.
     */
    private fun scrollToLevel(level: Int, useAnimation: Boolean) {
        if (useAnimation) {
            // With animation, the thumb stays hidden until the slider's animator callback below
            // shows it again.
            view_thumb?.setVisibility(View.INVISIBLE)
        }

        slide_view?.post(Runnable {
            when (level) {
                -1, 1 -> slide_view?.selectCircle(GuideSeekBarThreePoint.leftState, false)

                2 -> slide_view?.selectCircle(GuideSeekBarThreePoint.centerState, false)

                3 -> slide_view?.selectCircle(GuideSeekBarThreePoint.rightState, false)
            }
            if (useAnimation) {
                // show the thumb again once the slider animation has finished
                slide_view?.setAnimatorListener {
                    // The listener removes itself first, so it fires only once per animated scroll
                    // and later slider animations leave the thumb alone.
                    slide_view?.setAnimatorListener(null)
                    view_thumb?.setVisibility(View.VISIBLE)
                }
            }
        })
    }


}
