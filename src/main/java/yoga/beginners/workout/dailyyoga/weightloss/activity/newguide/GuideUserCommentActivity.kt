/*
 * Shows three user comments as a looping, self-advancing ViewPager carousel with a dot indicator
 * that tracks the current comment. initData builds the comment list, and initViews finds the views
 * and defers pager setup until layout has run. setupViewPager sizes the pages, pads the pager so
 * neighbouring pages peek in, and starts near the middle of the adapter's range. A main-looper
 * handler runs autoScrollTask three seconds after each resume or page selection, and onPause drops
 * every pending callback.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import widget.PagePeekTransformer as ScalePageTransformer
import ak.UserCommentPagerAdapter
import widget.AutoScrollHelper as ViewPagerScroller
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import bk.UserComment
import display.DisplayUtils
import sl.TextStyler
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.guidea.GuideRelatedStatementActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.newguide.adapter.UserCommentIndicator
import base.BaseActivity

class GuideUserCommentActivity : BaseActivity() {

    private var pagerAdapter: UserCommentPagerAdapter? = null
    private lateinit var comments: List<UserComment>

    private lateinit var viewPager: ViewPager
    private var titleView: TextView? = null
    private lateinit var indicator: UserCommentIndicator
    private var currentPosition = 0
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Advances one page per run, and each resulting selection schedules the next run. When the
     * target would be the adapter's last position (count minus one), it jumps to 0 without
     * animation instead; with no adapter yet the target is compared against 0.
     */
    private val autoScrollTask = Runnable {
        currentPosition = viewPager.currentItem + 1

        if (currentPosition == (pagerAdapter?.count?.minus(1) ?: 0)) {
            //滚动到最后一页时，不带动画直接回到第一页
            currentPosition = 0
            viewPager.setCurrentItem(currentPosition, false)
        } else {
            viewPager.currentItem = currentPosition
        }
    }

    private val commentCount: Int
        get() {
            return comments.size
        }

    //从中间附近、且为评论数整数倍的位置开始，便于左右循环滑动
    private fun computeStartPosition(): Int {
        // An empty list returns 0 here, so the modulo below never divides by zero.
        if (commentCount == 0) return 0
        // With three comments, 500 * 3 / 2 = 750, which is a multiple of 3, so paging starts at
        // 750 and 750 % 3 = 0 selects the first dot.
        val value = 500 * commentCount / 2
        if (value % commentCount == 0) {
            return value
        } else {
            var r = value
            while (r % commentCount != 0) {
                r++
            }
            return r
        }
    }

    private fun setupViewPager() {
        pagerAdapter = UserCommentPagerAdapter(this, comments)

        val pageM = resources.getDimensionPixelSize(R.dimen.dp_5)
        // The page width is four fifths of the screen width minus two margins. For example, a 1080
        // px screen with a 15 px margin gives 1050 / 5 * 4 = 840.
        val pageW = (DisplayUtils.getScreenWidth(this) - 2f * pageM) / 5 * 4
        val heightW = pageW / viewPager.height
        val itemWidth =
            if (heightW > 1.3714286f) {
                1.3714286f * viewPager.height
            } else {
                pageW
            }

        // Continuing the example, (1080 - 685.7 - 30) / 2 ≈ 182, which is the horizontal padding
        // that centres the page and leaves room for its neighbours.
        val offset = (DisplayUtils.getScreenWidth(this) - itemWidth - pageM * 2) / 2
        viewPager.clipChildren = false
        viewPager.clipToPadding = false
        viewPager.offscreenPageLimit = 2
        // The padding is never smaller than one margin.
        val mTrans = if (offset < pageM) pageM else offset
        viewPager.setPadding(mTrans.toInt(), 0, mTrans.toInt(), 0)

        var smartTransformer = ViewPagerScroller(this)
        smartTransformer.setScrollDuration(1000)
        smartTransformer.addToViewPager(viewPager)
        viewPager.clearOnPageChangeListeners()
        viewPager.setPageTransformer(false, ScalePageTransformer(mTrans.toInt(), 0.90f))

        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            private var pageSelected = false
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Removing the pending task first means a manual swipe restarts the full
                // three-second wait.
                handler.removeCallbacks(autoScrollTask)
                currentPosition = position
                // The modulo maps a large adapter position back to a comment index in the range 0
                // to size - 1.
                indicator.selectIndicator(currentPosition % comments.size)
                pageSelected = true
                handler.postDelayed(autoScrollTask, 3000L)
            }

        })

        viewPager.adapter = pagerAdapter

        // The indicator is set here because assigning currentItem may not report a selection for
        // the initial page.
        currentPosition = computeStartPosition()
        indicator.selectIndicator(currentPosition % comments.size)
        viewPager.currentItem = currentPosition
    }

    override fun getNextViewId(): Int?
        = R.id.next_tv

    override fun onBackPressedHook() {
    }

    override fun onStartAction() {
        super.onStartAction()
        GuideRelatedStatementActivity.launch(this, 1)
    }

    override fun onStopAction() {
        super.onStopAction()
        GuideRelatedStatementActivity.launch(this, 1)
    }

    override fun getTitleResId(): Int?
        = 2131821297

    override fun getPageName(): String
        = StringDecoder.decode("", "")

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_user_comment
    }

    override fun initData(savedInstanceState: Bundle?) {
        comments = listOf(*
            arrayOf(
                UserComment(
                    R.drawable.img_user_comment_1,
                    2131821065,
                    2131821066
                ),
                UserComment(
                    R.drawable.img_user_comment_2,
                    2131821148,
                    2131821149
                ),
                UserComment(
                    R.drawable.img_user_comment_3,
                    2131820992,
                    2131820993
                )
            )
        )
    }

    override fun initListeners() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val listStatement = resources.getString(2131821731)
        initStatement(
            4,
            4,
            6,
            13,
            listStatement
        )

        titleView = findViewById<TextView>(R.id.title_tv)
        indicator = findViewById<UserCommentIndicator>(R.id.user_comment_indicator)
        viewPager = findViewById<ViewPager>(R.id.view_pager)
        titleView?.text = getTitleText(2131821615)
        // Posting waits for layout, because setupViewPager divides by the pager's measured height.
        viewPager.post { setupViewPager() }
        TextStyler.applyStyle(titleView, resources)
        setNextEnabled(true)

    }

    override fun isTitleBarVisible() = true

    override fun isStatusBarEnabled() = true

    override fun onRestoreState(savedInstanceState: Bundle) {
    }

    override fun onDoubleOnclick(v: View) {
    }

    override fun onPause() {
        super.onPause()
        // Passing null clears every queued task and message, so auto-scroll stops while the screen
        // is hidden.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        // Restarts the three-second countdown each time the screen returns to the foreground.
        handler.postDelayed(autoScrollTask, 3000L)
    }

    override fun isBackEnabled(): Boolean {
        return true
    }

    companion object

}
