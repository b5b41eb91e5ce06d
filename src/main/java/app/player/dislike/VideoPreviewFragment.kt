/*
 * Shows an exercise detail panel over a dimmed backdrop, with a two-page pager (preview, then
 * video) tied to a tab strip. On first creation the panel slides up from the bottom while the
 * backdrop darkens. A backdrop tap or back press runs the reverse animation, and the state field
 * makes back navigation go through only once that animation has ended. Choosing the video page
 * logs an event and restarts playback, while the preview page stops it. setupPager runs before
 * setupTabs in initViews, because the tabs are built from the pager's adapter.
 */
package app.player.dislike

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.challenge.BaseFragment
import app.training.VisibilityState
import app.ui.helpers.AdPositionHelper
import app.ui.helpers.EventInfo
import app.ui.helpers.ScreenUtils
import app.ui.helpers.TabStyler
import app.ui.helpers.getActivityTitle
import analytics.EventLogger
import events.FragmentEvent
import events.FragmentHiddenEvent
import events.FragmentShownEvent
import org.greenrobot.eventbus.Subscribe
import com.google.android.material.tabs.TabLayout
import com.google.android.ui.widget.play.ActionPlayView
import org.greenrobot.eventbus.ThreadMode

open class VideoPreviewFragment : BaseFragment() {
    protected var viewPager: ViewPager? = null
        private set
    protected var tabLayout: TabLayout? = null
        private set

    // 0: detail shown, 1: hide animation running, 2: hidden
    protected var state: Int = 0
    protected var containerView: View? = null
        private set
    protected lateinit var detailView: ViewGroup
    /**
     * Keeps the detail view's child visibilities across a constraint reapply in relayoutForConfig.
     */
    private var visibilityState = VisibilityState()
    /**
     * Pager pages in adapter order: index 0 is the preview, index 1 the video; onPageSelected and
     * getPageTitle both rely on this order.
     */
    protected val pageViews: MutableList<View> = ArrayList<View>()
    protected lateinit var videoView: View
    protected lateinit var previewView: View
    protected lateinit var repeatTitleTv: TextView
    protected lateinit var repeatTv: TextView

    private val pageAdapter: PreviewPagerAdapter = PreviewPagerAdapter()

    open fun bindClickListeners() {
        // A tap on the backdrop starts the hide animation, the same as a back press from state 0.
        rootLayout.setOnClickListener(View.OnClickListener { view: View? ->
            this.hideDetailView()
        })
    }

    override fun bindViews() {
        // Both pages are inflated without a parent; PreviewPagerAdapter attaches and detaches them
        // itself.
        this.videoView = LayoutInflater.from(activity).inflate(LayoutRes.page_video, null)
        this.previewView = LayoutInflater.from(activity).inflate(LayoutRes.page_preview, null)
        this.actionPlayView = previewView.findViewById<ActionPlayView>(UserPrefs.action_play_view)
        this.videoContainer = this.videoView.findViewById<ViewGroup>(UserPrefs.video_container)
        this.closeView = findView(UserPrefs.close_view)
        this.titleTv = findView(UserPrefs.title_tv) as TextView
        this.subTitleTv = findView(UserPrefs.sub_title_tv) as TextView
        this.timeTv = findView(UserPrefs.time_tv) as TextView
        this.controlsLayout = findView(UserPrefs.controls_layout) as ViewGroup
        this.progressView = findView(UserPrefs.progress_view)
        this.rootLayout = findView(UserPrefs.root_layout) as ConstraintLayout
        this.repeatTitleTv = findView(UserPrefs.repeat_title_tv) as TextView
        this.repeatTv = findView(UserPrefs.repeat_tv) as TextView
        this.detailView = findView(UserPrefs.detail_view) as ViewGroup
        this.containerView = findView(UserPrefs.container_view)
        this.viewPager = findView(UserPrefs.view_pager) as ViewPager?
        this.tabLayout = findView(UserPrefs.tab_layout) as TabLayout?
    }

    open fun relayoutForConfig(newConfig: Configuration) {
        if (!isAdded) {
            return
        }

        // ConstraintSet.applyTo also applies the visibilities stored in the cloned layout, so the
        // current ones are saved first and restored afterward.
        visibilityState.saveVisibilities(detailView)
        val set = ConstraintSet()
        set.clone(activity, LayoutRes.detail_layout)
        set.applyTo(detailView as ConstraintLayout)
        visibilityState.restoreVisibilities(detailView)
        // A fresh layout resets the container's width percent and click wiring, so both are set
        // again.
        this.updateDetailRatio()
        this.bindClickListeners()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        this.relayoutForConfig(newConfig)
    }

    /**
     * Delivered on the main thread, so the visibility change can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwitchFragEvent(event: FragmentEvent) {
        if (event is FragmentShownEvent) {
            this.setFragmentVisible(true)
        } else if (event is FragmentHiddenEvent) {
            this.setFragmentVisible(false)
        }
    }

    private fun updateDetailRatio() {
        val view = this.containerView
        if (view != null) {
            // The container takes 95% of the parent width in landscape and 90% in portrait.
            if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                (view.getLayoutParams() as ConstraintLayout.LayoutParams).matchConstraintPercentWidth = 0.95f
            } else {
                (view.getLayoutParams() as ConstraintLayout.LayoutParams).matchConstraintPercentWidth = 0.9f
            }
        }
    }

    override fun getLayoutId(): Int {
        return LayoutRes.fragment_video_preview
    }

    override fun initViews(bundle: Bundle?) {
        super.initViews(bundle)

        this.bindClickListeners()
        this.updateDetailRatio()
        // A null bundle means a fresh creation, so the slide-in is posted to run after the current
        // main-thread work. On a restore the panel is shown at once in its final dimmed, visible
        // state.
        if (bundle == null) {
            Handler(Looper.getMainLooper()).post(Runnable { this.showDetailView() })
        } else {
            // Alpha 127 matches the end value of the showDetailView animation.
            rootLayout.setBackgroundColor(Color.argb(127, 0, 0, 0))
            detailView.setVisibility(View.VISIBLE)
        }
        state = 0
        updateRepeatText()
        setupPager()
        setupTabs()
    }

    private fun setupPager() {
        if (!isAdded) {
            return
        }

        // Clearing first keeps the page list at exactly two if setup runs again.
        pageViews.clear()
        pageViews.add(previewView)
        pageViews.add(videoView)
        viewPager?.setAdapter(pageAdapter)
        viewPager?.setPageMargin(AdPositionHelper.dpToPx(activity, 16f))
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, offset: Float, px: Int) {
            }

            override fun onPageScrollStateChanged(value: Int) {
            }

            override fun onPageSelected(value: Int) {
                // Page 0 (preview) stops playback. Any other page switches to video mode and
                // restarts playback.
                if (value == 0) {
                    playMode = 0
                    onPreviewSelected()
                    playListener?.stopPlay()
                } else {
                    // Logging errors are caught and printed so the switch to video mode still
                    // happens. The label joins the title, the one-based index (index 2 gives "3"),
                    // the exercise id and the event info with "->".
                    try {
                        EventLogger.logEvent(
                            activity,
                            "exepreview_click_video",
                            getActivityTitle(this@VideoPreviewFragment)
                                + "->" + (challengeSession.currentIndex() + 1) + "->" + challengeSession.currentExercise()
                                .id + "->" + EventInfo.describe()
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    playMode = 1
                    onVideoSelected()
                    restartPlay()
                }
            }
        })
    }

    private fun updateRepeatText() {
        if (!isAdded) {
            return
        }

        // In single-repeat mode the time is shown as a duration, so 30 becomes "30 s". Otherwise
        // it is shown as a bare count, "30".
        if (this.singleRepeat) {
            this.repeatTitleTv.setText(activity!!.getString(ResString.duration_title))
            this.repeatTv.setText(challengeSession.currentAction().time.toString() + " s")
        } else {
            this.repeatTitleTv.setText(activity!!.getString(ResString.repeat_title))
            this.repeatTv.setText(challengeSession.currentAction().time.toString())
        }
    }

    protected override fun onDetailInflated(detailView: ViewGroup?) {
    }

    protected override fun onPreviewSelected() {
    }

    protected override fun onVideoSelected() {
    }

    private fun showDetailView() {
        if (!(this.isAdded)) {
            return
        } else {
            // The backdrop alpha goes from 0 to 127 over 300 ms, the same length as the panel
            // slide.
            val anim = ValueAnimator.ofInt(0, 127)
            anim.setDuration(300L)
            anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val value = animation.getAnimatedValue() as Int
                    rootLayout.setBackgroundColor(Color.argb(value, 0, 0, 0))
                }
            })
            anim.start()
            // Placing the panel at the screen height puts it below the visible area before the
            // upward slide starts.
            detailView.setY(ScreenUtils.getScreenHeight(this.activity).toFloat())
            detailView.setVisibility(View.VISIBLE)
            detailView.animate().translationY(0.0f).setDuration(300L).start()
            return
        }
    }

    private fun hideDetailView() {
        if (!(this.isAdded)) {
            return
        } else {
            // State 1 makes onBackPressed ignore further presses while the panel is leaving, so
            // the hide cannot start twice.
            state = 1
            val anim = ValueAnimator.ofInt(127, 0)
            anim.setDuration(300L)
            anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val value = animation.getAnimatedValue() as Int
                    rootLayout.setBackgroundColor(Color.argb(value, 0, 0, 0))
                }
            })
            anim.start()
            // Slides the panel down by the screen height while the backdrop fades from 127 to 0.
            detailView.animate().translationY(ScreenUtils.getScreenHeight(this.activity).toFloat())
                .setDuration(300L).setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    // Only a completed slide reaches state 2. The onBackPressed call then takes
                    // the state-2 branch and hands the event to the base class.
                    override fun onAnimationEnd(animation: Animator) {
                        state = 2
                        onBackPressed()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                }).start()
            return
        }
    }

    private fun dpToPx(context: Context, dp: Float): Int {
        val density = context.getResources().getDisplayMetrics().density
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 18 dp at density
        // 2.625 gives 47.25, plus 0.5 is 47.75, which becomes 47.
        return (dp * density + 0.5f).toInt()
    }

    open fun setupTabs() {
        if (!this.isAdded) {
            return
        } else {
            // The tab text size is set in pixels, converted from 18 dp.
            TabStyler.setTabTextSize(this.dpToPx(this.activity!!, 18.0f).toFloat())
            this.tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab) {
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Tab callbacks can arrive after the fragment is detached, and TabStyler needs
                    // the activity.
                    if (!this@VideoPreviewFragment.isAdded) {
                        return
                    }
                    TabStyler.selectTab(this@VideoPreviewFragment.activity!!, tab)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    if (!this@VideoPreviewFragment.isAdded) {
                        return
                    }
                    TabStyler.unselectTab(this@VideoPreviewFragment.activity!!, tab)
                }
            })

            this.tabLayout?.getTabAt(0)?.select()

            // setupWithViewPager fills the tab strip from the adapter's page titles and keeps tab
            // selection and page selection in step.
            this.tabLayout?.setupWithViewPager(this.viewPager)

            // Styling is posted so it runs after the tabs have been created. The activity and
            // attachment are checked again because the fragment may be gone by then.
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    if (this@VideoPreviewFragment.activity == null) {
                        return
                    }
                    if (!this@VideoPreviewFragment.isAdded) {
                        return
                    }
                    TabStyler.styleTabs(
                        this@VideoPreviewFragment.activity!!,
                        this@VideoPreviewFragment.tabLayout,
                        0
                    )
                }
            })
            return
        }
    }

    /**
     * State 2 (hidden) passes the press to the base class. State 0 starts the hide animation.
     * State 1 (animating) ignores it.
     */
    override fun onBackPressed() {
        if (this.state == 2) {
            super.onBackPressed()
            return
        }
        if (this.state == 0) {
            this.hideDetailView()
        }
    }

    /**
     * Serves the fixed views in pageViews as pages. Each view is also its own page key, which is
     * why isViewFromObject compares them directly.
     */
    inner class PreviewPagerAdapter : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            (container as ViewPager).removeView(pageViews[position])
        }

        override fun getCount(): Int {
            return pageViews.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            // When detached there is no activity to read strings from, so no title is looked up.
            if (!isAdded) {
                return ""
            }
            return if (position == 0) this@VideoPreviewFragment.activity!!
                .getString(ResString.tab_preview) else this@VideoPreviewFragment.activity!!.getString(
                ResString.tab_video
            )
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            (container as ViewPager).addView(pageViews[position])
            return pageViews[position]
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }
    }

    companion object
}
