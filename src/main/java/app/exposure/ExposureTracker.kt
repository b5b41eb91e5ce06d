/*
 * Logs one-time analytics exposure events when parts of a scrolling screen become visible enough:
 * a main pager, a "recent" pager and two recycler lists. After bind attaches listeners to the
 * scroll view, the first recycler and the main pager, every scroll or page change funnels into
 * visibility checks. Each check measures the view's on-screen rectangle, requires it to lie inside
 * the scroll view's bounds, then logs events only if that ID is not yet in sentEvents or the
 * matching flag is unset. Checks run only while isReady (set by start) and isActive (set by
 * resume) are true and isReleased is false, so the expected order is bind, start, resume. reset
 * clears the dedup state and destroy detaches everything.
 */
package app.exposure

import display.ScreenUtils
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.common.StringDecoder
import app.settings.AppPrefs
import app.settings.WorkoutProgressUtils
import analytics.AppContextHolder
import analytics.EventLogger
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.fragment.workout.customview.WrapContentHeightViewPager
import yoga.beginners.workout.dailyyoga.weightloss.utils.UsageDays
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2

/**
 * The context may be null; bind then does nothing, and every check stays inert because scrollView
 * is never set.
 */
class ExposureTracker(private val context: Context?) {
    private var recyclerView: RecyclerView? = null
    private var secondRecyclerView: RecyclerView? = null
    private var mainPager: WrapContentHeightViewPager? = null
    private var recentPager: ViewPager? = null
    private val handler = Handler(Looper.getMainLooper())
    private var scrollView: NestedScrollView? = null
    private var recentView: View? = null
    /**
     * Set once the card event path in reportCardShown runs, even if card logging is disabled.
     * Cleared by reset and destroy.
     */
    private var scrollReported = false
    /**
     * Guards the single event from checkRecentPager, and only reset clears it.
     */
    private var recentReported = false
    /**
     * Dedup set keyed by exposure ID. Only key presence is tested, so each ID logs at most once
     * between calls to reset.
     */
    private val sentEvents = mutableMapOf<Long, Boolean>()
    private var isReleased = false
    private var isActive = false
    private var isReady = false
    /**
     * Fires on any scroll within the scroll view's tree and rechecks every tracked view.
     */
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener { checkAllViews() }

    fun bind(
        scroll: NestedScrollView?,
        container: ViewGroup?,
        recentView: View,
        recycler: RecyclerView?,
        secondRecycler: RecyclerView?
    ) {
        // With a null context nothing is stored or attached, so later calls to start, resume and
        // refresh find no scroll view and return early.
        if (context == null) return
        scrollView = scroll
        // Looked up inside the given container; if the container lacks this ID or is null, the
        // main pager is never checked.
        mainPager = container?.findViewById(R.id.main_viewpager)
        this.recentView = recentView
        recentPager = recentView.findViewById(R.id.vp_recent_pager)
        recyclerView = recycler
        secondRecyclerView = secondRecycler

        // Only the scroll view gets a tree-level listener. destroy removes this same listener
        // instance, so the field must not be replaced between bind and destroy.
        scrollView?.viewTreeObserver?.addOnScrollChangedListener(scrollListener)

        recyclerView?.let {
            it.setOnScrollChangeListener(RecyclerScrollListener(it, this))
        }

        secondRecyclerView?.let {
            it.setOnScrollChangeListener(SecondaryScrollListener(recyclerView, this))
        }

        // A page swipe changes which item is current without scrolling the outer view, so the main
        // pager is rechecked on selection.
        mainPager?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                if (mainPager != null && !isReleased && isActive && isReady) {
                    checkMainPager(mainPager)
                }
            }
        })
    }

    private class RecyclerScrollListener(
        private val recyclerView: RecyclerView?,
        private val tracker: ExposureTracker
    ) : View.OnScrollChangeListener {
        override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            // Rechecks only the first recycler rather than all views, under the same three
            // lifecycle flags as checkAllViews.
            if (recyclerView != null && !tracker.isReleased && tracker.isActive && tracker.isReady) {
                tracker.checkRecyclerVisibility()
            }
        }
    }

    private class SecondaryScrollListener(
        private val recyclerView: RecyclerView?,
        private val tracker: ExposureTracker
    ) : View.OnScrollChangeListener {
        override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            // Scrolling the second list triggers no visibility check of its own.
            if (recyclerView != null && !tracker.isReleased && tracker.isActive && tracker.isReady) {
            }
        }
    }

    private fun checkRecentPager() {
        recentPager?.let {
            if (!isReleased && isActive && isReady) {
                val visibleRect = Rect()
                // The pager's global visible rect gives its on-screen part. A height of zero means
                // it is fully off screen.
                it.getGlobalVisibleRect(visibleRect)
                if (visibleRect.height() > 0 && isWithinScrollView(visibleRect)) {
                    val visibleHeight = visibleRect.height()
                    val viewHeight = it.measuredHeight
                    // Half-visible threshold: a 400 px pager passes once 200 px are on screen.
                    // recentReported makes this fire once until reset.
                    if (visibleHeight >= viewHeight / 2f && !recentReported) {
                        recentReported = true
                        EventLogger2.logGroupEleven(StringDecoder.decode("", ""))
                    }
                }
            }
        }
    }

    /**
     * Shared entry for the scroll listener, start, refresh and resume. It needs a bound scroll
     * view as well as the lifecycle flags.
     */
    private fun checkAllViews() {
        if (scrollView != null && !isReleased && isActive && isReady) {
            checkMainPager(mainPager)
            checkRecentPager()
            checkRecyclerVisibility()
            checkSecondRecyclerVisibility()
        }
    }

    private fun checkSecondRecyclerVisibility() {
        secondRecyclerView?.let {
            if (!isReleased && isActive && isReady) {
                val visibleRect = Rect()
                it.getGlobalVisibleRect(visibleRect)
                if (visibleRect.height() > 0 && isWithinScrollView(visibleRect)) {
                    val visibleHeight = visibleRect.height()
                    val viewHeight = it.measuredHeight
                    // Half visibility triggers the two base IDs. Full visibility additionally
                    // triggers the intro ID plus one gender-specific ID.
                    if (visibleHeight >= viewHeight / 2f) {
                        // Each pair of literals selects an ID by WorkoutProgressUtils.isMale, so
                        // male and female users dedup under separate keys.
                        val exposureId1 = if (WorkoutProgressUtils.isMale(context)) 584L else 580L
                        val exposureId2 = if (WorkoutProgressUtils.isMale(context)) 583L else 579L

                        val introExposureId = if (WorkoutProgressUtils.isMale(context)) 585L else 581L
                        // -1 means no event for this user type
                        val exposureId3 = if (WorkoutProgressUtils.isMale(context)) {
                            582L
                        } else {
                            -1L
                        }
                        val exposureId4 = if (WorkoutProgressUtils.isMale(context)) {
                            -1L
                        } else {
                            578L
                        }

                        // Exact equality of visible and measured height counts as fully shown. The
                        // full-visibility events are logged before the two half-visibility ones in
                        // the same pass.
                        if (visibleHeight == viewHeight) {
                            if (!sentEvents.containsKey(introExposureId)) {
                                sentEvents[introExposureId] = true
                                EventLogger.logEvent(
                                    context,
                                    StringDecoder.decode("", ""),
                                    StringDecoder.decode("", "")
                                )
                            }
                            if (exposureId3 != -1L && !sentEvents.containsKey(exposureId3)) {
                                sentEvents[exposureId3] = true
                                EventLogger.logEvent(
                                    context,
                                    StringDecoder.decode("", ""),
                                    StringDecoder.decode("", "")
                                )
                            }
                            if (exposureId4 != -1L && !sentEvents.containsKey(exposureId4)) {
                                sentEvents[exposureId4] = true
                                EventLogger.logEvent(
                                    context,
                                    StringDecoder.decode("", ""),
                                    StringDecoder.decode("", "")
                                )
                            }
                        }

                        // These two run on every pass that meets the half-visible threshold,
                        // whether or not the list is fully visible.
                        if (!sentEvents.containsKey(exposureId1)) {
                            sentEvents[exposureId1] = true
                            EventLogger.logEvent(
                                context,
                                StringDecoder.decode("", ""),
                                StringDecoder.decode("", "")
                            )
                        }
                        if (!sentEvents.containsKey(exposureId2)) {
                            sentEvents[exposureId2] = true
                            EventLogger.logEvent(
                                context,
                                StringDecoder.decode("", ""),
                                StringDecoder.decode("", "")
                            )
                        }
                    }
                }
            }
        }
    }

    private fun checkRecyclerVisibility() {
        recyclerView?.let {
            if (!isReleased && isActive && isReady) {
                val visibleRect = Rect()
                it.getGlobalVisibleRect(visibleRect)
                if (visibleRect.height() > 0 && isWithinScrollView(visibleRect)) {
                    val visibleHeight = visibleRect.height()
                    val viewHeight = it.measuredHeight
                    // Example: a 600 px list with 300 px visible logs the first ID only. At 600 px
                    // visible the intro ID is logged as well.
                    if (visibleHeight >= viewHeight / 2f) {
                        val exposureId1 = if (WorkoutProgressUtils.isMale(context)) 747L else 651L
                        if (!sentEvents.containsKey(exposureId1)) {
                            sentEvents[exposureId1] = true
                            EventLogger.logEvent(
                                context,
                                StringDecoder.decode("", ""),
                                StringDecoder.decode("", "")
                            )
                        }

                        // Compared with measuredHeight rather than viewHeight, but both come from
                        // the same view in this pass.
                        if (it.measuredHeight == visibleHeight) {
                            val introExposureId = if (WorkoutProgressUtils.isMale(context)) 746L else 652L
                            if (!sentEvents.containsKey(introExposureId)) {
                                sentEvents[introExposureId] = true
                                EventLogger.logEvent(
                                    context,
                                    StringDecoder.decode("", ""),
                                    StringDecoder.decode("", "")
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    private fun checkMainPager(pager: WrapContentHeightViewPager?) {
        if (pager != null && !isReleased && isActive && isReady) {
            val visibleRect = Rect()
            pager.getGlobalVisibleRect(visibleRect)
            if (visibleRect.height() > 0 && isWithinScrollView(visibleRect)) {
                val visibleHeight = visibleRect.height()
                val viewHeight = pager.measuredHeight
                // Unlike the other views, the main pager counts only when fully visible.
                if (visibleHeight == viewHeight) {
                    val totalItems = pager.adapter?.count ?: 0
                    // The progress event fires when the pager has 1 to 3 items, or more than 3
                    // items with a page other than the first selected. Example: 5 items on page 0
                    // goes to reportCardShown; 5 items on page 2 or 2 items on page 0 logs the
                    // progress event. An empty or missing adapter logs nothing.
                    if (totalItems != 0 && (totalItems <= 3 || pager.currentItem != 0)) {
                        // The ID comes from the saved progress index. It serves both as the dedup
                        // key and to pick the scene name prefix.
                        val progress = CourseRecommender.getExposureId(WorkoutProgressUtils.getSavedProgressIndex(context))
                        val exposureScene = when (progress) {
                            653L -> StringDecoder.decode("", "")
                            654L -> StringDecoder.decode("", "")
                            655L -> StringDecoder.decode("", "")
                            else -> StringDecoder.decode("", "")
                        }
                        // The scene name gets "_show" appended. The dedup is per progress ID, so a
                        // changed saved index can log a new event.
                        if (!sentEvents.containsKey(progress)) {
                            sentEvents[progress] = true
                            EventLogger.logEvent(
                                context,
                                StringDecoder.decode("", ""),
                                exposureScene + "_show"
                            )
                        }
                    } else if (totalItems != 0) {
                        reportCardShown()
                    }
                }
            }
        }
    }

    /**
     * Reads the usage-day count and a stored preference, default false. The event name embeds the
     * day count, for example 3 days gives "show_3_card".
     */
    private fun reportCardShown() {
        val days = UsageDays.getDaysSinceFirstUse()
        val cardLoggingEnabled = AppPrefs.getBoolean3(
            AppContextHolder.getAppContext(),
            StringDecoder.decode("", ""),
            false
        )
        // The flag is set before the preference is consulted, so a disabled preference still
        // suppresses this path until reset or destroy.
        if (!scrollReported) {
            scrollReported = true
            if (cardLoggingEnabled) {
                EventLogger.logEvent(
                    context,
                    StringDecoder.decode("", ""),
                    "show_${days}_card"
                )
                EventLogger2.logGroupEleven(StringDecoder.decode("", ""))
            }
        }
    }

    /**
     * Returns true only when the rect lies vertically inside the scroll view's visible area. Left
     * and right edges are ignored.
     */
    private fun isWithinScrollView(rect: Rect): Boolean {
        val scrollViewRect = Rect()
        scrollView?.getGlobalVisibleRect(scrollViewRect)
        var top = scrollViewRect.top
        var bottom = scrollViewRect.bottom
        // A missing or unlaid-out scroll view leaves the rect at zero. The bounds then become 0 to
        // the screen height, for example 0 to 2000 on a 2000 px screen.
        if (bottom == 0) {
            bottom = ScreenUtils.getScreenHeight(context)
        }
        return rect.top >= top && rect.bottom <= bottom
    }

    /**
     * Enables checks and schedules one full pass 100 ms later on the main thread. If resume has
     * not run yet, that pass returns early because isActive is still false.
     */
    fun start() {
        isReady = true
        handler.postDelayed({
            checkAllViews()
        }, 100)
    }

    /**
     * Clears all three lifecycle flags so listeners still attached to the recyclers and pager stop
     * logging. Only the scroll listener is detached. sentEvents and recentReported survive, so a
     * later resume keeps earlier dedup.
     */
    fun destroy() {
        isReleased = true
        isActive = false
        isReady = false
        scrollReported = false
        scrollView?.viewTreeObserver?.removeOnScrollChangedListener(scrollListener)
        // A null token removes every pending post on this handler, including the delayed check
        // from start.
        handler.removeCallbacksAndMessages(null as Any?)
    }

    /**
     * Runs the same full pass as a scroll event, subject to the same flags.
     */
    fun refresh() {
        checkAllViews()
    }

    /**
     * Clears all dedup state so every event can log again. isReady is left alone, so only resume
     * is needed to re-enable checks, not start.
     */
    fun reset() {
        isActive = false
        sentEvents.clear()
        recentReported = false
        scrollReported = false
    }

    /**
     * Reactivates checks and undoes destroy's release flag, then checks immediately. After
     * destroy, start is also needed because isReady was cleared, and the scroll listener is not
     * re-attached.
     */
    fun resume() {
        isReleased = false
        isActive = true
        checkAllViews()
    }
}
