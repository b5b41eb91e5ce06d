/*
 * Runs a guide step where the user picks one of three balance levels, keeping a three-point seek
 * bar, a paged image strip and the title and description texts in step with the level held on
 * WelcomeActivity.sharedInstance. initData fills three parallel resource lists indexed 0..2, and
 * initViews and setupViewPager then read them, so initData must run first. Levels are stored as
 * 1..3, with -1 meaning unset, and the level-to-index mappings here treat -1 like level 1. A
 * seek-bar selection saves the level and pages the pager, while a swipe updates the texts and the
 * seek bar through the userScrolling flag.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import analytics.EventLogger as DialogHelper
import sl.TextStyler
import app.common.StringDecoder
import xj.BalancePagerAdapter
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideSeekBarThreePoint
import base.BaseActivity

class GuideBalanceActivity : BaseActivity() {

    private var seekBar: GuideSeekBarThreePoint? = null
    private var howFarTv: TextView? = null
    private var flexibilityDesTv: TextView? = null
    private var balanceTitleTv: TextView? = null
    /**
     * Set true by every page scroll callback and cleared when the seek bar reports a selection;
     * onPageSelected acts only while it is true.
     */
    private var userScrolling = false

    private var viewPager: ViewPager? = null
    /**
     * Parallel lists: index i holds the title, image and description for level i+1, so all three
     * must keep the same length and order.
     */
    private val titleResIds = ArrayList<Int>()
    private val imageResIds = ArrayList<Int>()
    private val descResIds = ArrayList<Int>()

    override fun getLayoutId(): Int {
        return R.layout.activity_balance_choose_new
    }

    override fun onDoubleOnclick(view: View) {}

    override fun getTitleRes(): Int? {
        return 2131821297
    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun onRestoreState(bundle: Bundle) {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Each list is cleared before it is filled, so a repeated call still leaves exactly three
        // entries per list instead of six.
        titleResIds.clear()
        titleResIds.add(2131820612)
        titleResIds.add(2131820613)
        titleResIds.add(2131820611)

        descResIds.clear()
        descResIds.add(2131820607)
        descResIds.add(2131820608)
        descResIds.add(2131820606)

        imageResIds.clear()
        imageResIds.add(R.drawable.balance_limited)
        imageResIds.add(R.drawable.balance_moderate)
        imageResIds.add(R.drawable.balance_excellent)
    }

    override fun hasTitleBar(): Boolean {
        return false
    }

    override fun isLightStatusBar(): Boolean {
        return true
    }

    override fun bindListeners() {
        if (seekBar != null) {
            // Maps seek-bar states to level and page: leftState gives level 1 and page 0,
            // centerState gives 2 and 1, rightState gives 3 and 2; any other position value
            // changes nothing.
            seekBar!!.setOnSelectedListener { position ->
                // user manually selected a position -> stop following scroll updates
                userScrolling = false
                if (position == GuideSeekBarThreePoint.leftState) {
                    updateTexts(1)
                    saveLevel(1)
                    if (viewPager != null) viewPager!!.setCurrentItem(0, true)
                } else if (position == GuideSeekBarThreePoint.centerState) {
                    updateTexts(2)
                    saveLevel(2)
                    if (viewPager != null) viewPager!!.setCurrentItem(1, true)
                } else if (position == GuideSeekBarThreePoint.rightState) {
                    updateTexts(3)
                    saveLevel(3)
                    if (viewPager != null) viewPager!!.setCurrentItem(2, true)
                }
            }
        }
    }

    override fun getNextButtonId(): Int? {
        return R.id.bottom_btn_guide_page
    }

    override fun getSkipButtonId(): Int? {
        return R.id.guide_skip_tv
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val headTitle = resources.getString(2131821731)
        initGuideProgress(4, 4, 1, 13, headTitle)

        seekBar = findViewById(R.id.slide_view)

        balanceTitleTv = findViewById(R.id.balance_title_tv)
        flexibilityDesTv = findViewById(R.id.flexibility_des_tv)
        howFarTv = findViewById(R.id.how_far_seated_forward_bend_tv)

        TextStyler.applyTitleStyle(howFarTv, resources)
        TextStyler.applyTextSize(balanceTitleTv, resources, R.dimen.sp_26)
        TextStyler.applyTextSize(flexibilityDesTv, resources, R.dimen.sp_20)

        viewPager = findViewById(R.id.person_viewpage)
        // Must come after initData, because the adapter is built from imageResIds.
        setupViewPager()

        // An unset level of -1 shows the first title and description.
        val bodyType = WelcomeActivity.sharedInstance.getBalanceLevel()
        updateTexts(bodyType)

        // ensure seekbar shows saved selection from global model
        postSeekPosition(WelcomeActivity.sharedInstance.getBalanceLevel())
    }

    private fun showTipDialog() {
        // Levels -1 and 1 share a branch, and anything outside -1..3 takes the else branch; the
        // chosen string is passed to DialogHelper.show together with a second string.
        val level = WelcomeActivity.sharedInstance.getBalanceLevel()
        val value: String = when (level) {
            -1, 1 -> StringDecoder.decode("", "")
            2 -> StringDecoder.decode("", "")
            3 -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
        DialogHelper.show(
            this,
            StringDecoder.decode("", ""),
            value
        )
    }

    override fun onNextClicked() {
        super.onNextClicked()
        // Runs before navigation and reads the level that the seek bar last saved.
        showTipDialog()
        startNextActivity(GuideFlexibilityChooseActivity::class.java, null)
    }

    override fun onSkipClicked() {
        super.onSkipClicked()
        // Skip goes to the same next step but does not call showTipDialog.
        startNextActivity(GuideFlexibilityChooseActivity::class.java, null)
    }

    private fun updateTexts(position: Int) {
        // Level to index: 1 gives 0, 2 gives 1, 3 gives 2, and -1 gives 0. The position must be -1
        // or 1..3, because any other value indexes outside the three-entry lists.
        val idx = if (position == -1) 0 else position - 1   // -1 default treated as first (0)
        if (balanceTitleTv != null) {
            balanceTitleTv!!.setText(resources.getString(titleResIds[idx]))
        }
        if (flexibilityDesTv != null) {
            flexibilityDesTv!!.setText(resources.getString(descResIds[idx]))
        }
    }

    private fun saveLevel(index: Int) {
        WelcomeActivity.sharedInstance.setBalanceLevel(index)
    }

    private fun postSeekPosition(levelIndex: Int) {
        if (seekBar != null) {
            // Posted to the main thread's queue, so the selection is applied after the current
            // initViews or page callback returns; levels outside -1..3 leave the seek bar as it
            // is.
            seekBar!!.post {
                when (levelIndex) {
                    -1, 1 -> seekBar?.selectCircle(GuideSeekBarThreePoint.leftState, true)

                    2 -> seekBar?.selectCircle(GuideSeekBarThreePoint.centerState, true)

                    3 -> seekBar?.selectCircle(GuideSeekBarThreePoint.rightState, true)
                }
            }
        }
    }

    private fun setupViewPager() {
        viewPager?.setAdapter(BalancePagerAdapter(imageResIds))
        // A limit of 2 keeps all three pages alive whichever page is current.
        viewPager?.setOffscreenPageLimit(2)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // mark user is scrolling (so onPageSelected will update text & seekbar)
                userScrolling = true
            }

            override fun onPageScrollStateChanged(state: Int) {
                // no-op
            }

            override fun onPageSelected(position: Int) {
                // Called when current page selected by user swipe or programmatic change ended
                if (!userScrolling) return  // ignore changes initiated by code (user clicking seek bar)
                // Page index to level, for example page 2 gives level 3. The level is shown and
                // mirrored on the seek bar but is not passed to saveLevel here.
                val level = position + 1
                updateTexts(level)
                postSeekPosition(level)
            }
        })
    }

    override fun keepScreenOn(): Boolean {
        return true
    }

    override fun clearSavedLevel() {
        // Resets to -1, the unset value that updateTexts and postSeekPosition treat as level 1.
        WelcomeActivity.sharedInstance.setBalanceLevel(-1)
    }
}
