/*
 * Logs a one-time "_show" analytics event for each item of two alternative explore-page section
 * sets once the item is on screen within the scroll view. bindFirstSet or bindSecondSet finds each
 * section's list or grid pager, stores it, and hooks scroll-view, per-list-scroll and
 * page-selected callbacks. Each callback checks the paused and resumed flags, then
 * reportListExposure or reportPagerExposure measures the view's on-screen rectangle with
 * isVisibleInScroll and records every logged key in shownKeys so it is not logged again. The
 * expected order is bind, then resume; pause detaches the scroll-view listeners and reset clears
 * the logged keys.
 */
package app.explore3

import display.ScreenUtils
import analytics.EventLogger
import android.content.Context
import android.graphics.Rect
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.common.StringDecoder
import app.settings.WorkoutProgressUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AutoSizeNoScrollViewPager
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.views.MyNestedScrollView

/**
 * Holds references to the bound views and the logged-key state. Every method reads or changes
 * these fields, so all calls are expected on the main thread that delivers the view callbacks.
 */
class ExposureTracker(private val context: Context) {
    /**
     * Its visible rectangle is the window that isVisibleInScroll checks against. Both bind methods
     * overwrite it.
     */
    private var scrollView: MyNestedScrollView? = null

    // 第一套内容
    private var firstList: RecyclerView? = null
    private var secondList: RecyclerView? = null
    private var headerList: RecyclerView? = null
    private var thirdList: RecyclerView? = null
    private var gridPagerA: AutoSizeNoScrollViewPager? = null
    private var fourthList: RecyclerView? = null
    private var gridPagerB: AutoSizeNoScrollViewPager? = null
    private var fifthList: RecyclerView? = null
    private var gridPagerC: AutoSizeNoScrollViewPager? = null
    private var sixthList: RecyclerView? = null
    /**
     * Checked by checkGroupVisibility for the first set.
     */
    private var contentGroup: ViewGroup? = null
    /**
     * Shared by both sets, so the group event fires only when the group goes from not fully
     * visible to fully visible. reset clears it.
     */
    private var groupVisible = false

    // 第二套内容
    private var firstPageList: RecyclerView? = null
    private var secondPageList: RecyclerView? = null
    private var mainList: RecyclerView? = null
    private var thirdPageList: RecyclerView? = null
    private var gridPagerD: AutoSizeNoScrollViewPager? = null
    private var fourthPageList: RecyclerView? = null
    private var gridPagerE: AutoSizeNoScrollViewPager? = null
    private var fifthPageList: RecyclerView? = null
    /**
     * Checked by checkGroupVisibility for the second set.
     */
    private var contentGroup2: ViewGroup? = null

    /**
     * Used as a set of "prefix_index" keys that have been logged. Only reset empties it, so each
     * key is logged at most once between resets.
     */
    private val shownKeys = mutableMapOf<String, Boolean>()
    /**
     * pause sets it and resume clears it. reset leaves it unchanged.
     */
    private var paused = false
    /**
     * Every reporting path needs this true. It is true only after resume and false again after
     * pause or reset.
     */
    private var resumed = false
    private var loaded = false
    /**
     * Kept as fields so pause can remove the same listener instances that the bind methods added.
     */
    private val firstSetListener = ViewTreeObserver.OnScrollChangedListener { reportFirstSet() }
    private val secondSetListener = ViewTreeObserver.OnScrollChangedListener { reportSecondSet() }


    /**
     * 设置页面切换监听
     */
    private fun bindPageListener(pagerAnalyticsKey: String, pager: AutoSizeNoScrollViewPager?) {
        pager?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Reports the newly selected page so that paging, not only scrolling, can log the
            // items it shows.
            override fun onPageSelected(position: Int) {
                // Skips reporting unless the tracker is resumed and not paused, the same check
                // every reporting path makes.
                if (pager == null || paused || !resumed) return
                reportPagerExposure(pager, pagerAnalyticsKey, position)
            }
        })
    }

    /**
     * 更新第一套内容曝光数据
     */
    private fun reportFirstSet() {
        // If the third section's list was not found at bind time, the whole set is skipped, not
        // only that list.
        if (paused || !resumed || thirdList == null) return

        reportListExposure(firstList, StringDecoder.decode("", ""), false)
        reportListExposure(secondList, StringDecoder.decode("", ""), false)
        reportListExposure(thirdList, StringDecoder.decode("", ""), false)
        // Uses the pager's current page, or page 0 when the pager is null, in which case
        // reportPagerExposure returns at once.
        reportPagerExposure(
            gridPagerA, StringDecoder.decode(
                "", ""
            ), gridPagerA?.currentItem ?: 0
        )
        // This section is checked with onlyTwo, so it logs at most indices 0 and 1, based on
        // height and not on the layout manager.
        reportListExposure(fourthList, StringDecoder.decode("", ""), true)
        reportPagerExposure(
            gridPagerB, StringDecoder.decode(
                "", ""
            ), gridPagerB?.currentItem ?: 0
        )
        reportListExposure(fifthList, StringDecoder.decode("", ""), false)
        reportPagerExposure(
            gridPagerC, StringDecoder.decode(
                "", ""
            ), gridPagerC?.currentItem ?: 0
        )
        reportListExposure(sixthList, StringDecoder.decode("", ""), false)

        // Runs after the per-item checks. Its own measurement is posted, so it completes later.
        checkGroupVisibility(contentGroup)

    }

    /**
     * 更新第二套内容曝光数据
     */
    private fun reportSecondSet() {
        // Same guard as the first set, keyed on the second set's third list.
        if (paused || !resumed || thirdPageList == null) return

        reportListExposure(firstPageList, StringDecoder.decode("", ""), false)
        reportListExposure(secondPageList, StringDecoder.decode("", ""), false)
        reportListExposure(thirdPageList, StringDecoder.decode("", ""), false)
        reportPagerExposure(
            gridPagerD, StringDecoder.decode(
                "", ""
            ), gridPagerD?.currentItem ?: 0
        )
        reportListExposure(fourthPageList, StringDecoder.decode("", ""), true)
        reportPagerExposure(
            gridPagerE, StringDecoder.decode(
                "", ""
            ), gridPagerE?.currentItem ?: 0
        )
        reportListExposure(fifthPageList, StringDecoder.decode("", ""), false)

        // Updates the group state shared with the first set, using this set's content group.
        checkGroupVisibility(contentGroup2)
    }

    /**
     * 上报RecyclerView曝光
     * @param rv RecyclerView
     * @param key 事件key前缀
     * @param onlyTwo 是否只上报前两个item
     */
    private fun reportListExposure(rv: RecyclerView?, key: String, onlyTwo: Boolean) {
        // A list that was not found at bind time is skipped.
        rv ?: return
        val rect = Rect()
        rv.getGlobalVisibleRect(rect)
        val viewHeight = rv.measuredHeight
        // With onlyTwo, half the measured height is enough. Otherwise the whole list must be on
        // screen. Example: measured 400 and visible 250 passes only with onlyTwo (250 ≥ 200).
        val exposureThreshold = if (onlyTwo) viewHeight / 2 else viewHeight
        // The rectangle must also lie fully inside the scroll view's window.
        if (rect.height() <= 0 || !isVisibleInScroll(rect) || rect.height() < exposureThreshold) return

        if (onlyTwo) {
            // Index 1 is logged only when the list is shown at its full measured height. In the
            // 250-of-400 example, only index 0 is logged.
            if (rect.height() == rv.measuredHeight && !shownKeys.containsKey("${key}_1")) {
                shownKeys["${key}_1"] = true
                EventLogger.logEvent(context, StringDecoder.decode("", ""), "${key}_1_show")
            }
            if (!shownKeys.containsKey("${key}_0")) {
                shownKeys["${key}_0"] = true
                EventLogger.logEvent(context, StringDecoder.decode("", ""), "${key}_0_show")
            }
            // Returns so the onlyTwo case never uses the layout manager.
            return
        }

        val lm = rv.layoutManager
        // Lists with any other layout manager log nothing here.
        if (lm is LinearLayoutManager) {
            val firstPos = lm.findFirstVisibleItemPosition()
            val lastPos = lm.findLastVisibleItemPosition()
            // Both positions are -1 when no item is visible, so nothing is logged in that case.
            if (firstPos < 0 || lastPos < 0 || firstPos > lastPos) return

            // Logs each partly or fully visible position that has no key yet. Example: positions
            // 2..4 with key_3 already present log only key_2 and key_4.
            for (pos in firstPos..lastPos) {
                if (!shownKeys.containsKey("${key}_${pos}")) {
                    shownKeys["${key}_${pos}"] = true
                    EventLogger.logEvent(context, StringDecoder.decode("", ""), "${key}_${pos}_show")
                }
            }
        }
    }

    /**
     * 上报ViewPager曝光
     * @param pager ViewPager
     * @param pagerKey 事件key前缀
     * @param pagerIndex 页索引
     */
    private fun reportPagerExposure(pager: AutoSizeNoScrollViewPager?, pagerKey: String, pagerIndex: Int) {
        // A null pager is skipped.
        pager ?: return
        val rect = Rect()
        pager.getGlobalVisibleRect(rect)
        if (rect.height() <= 0 || !isVisibleInScroll(rect)) return

        // Each page covers the item pair 2*page and 2*page+1. Example: page 2 gives 4 and 5.
        val baseIndex = pagerIndex * 2
        val nextIndex = baseIndex + 1
        // The view tag is read as the item count, and is treated as 0 when the tag is not an Int.
        val totalItems = if (pager.tag is Int) pager.tag as Int else 0
        // When the pair's second index is not below the count, it falls back to baseIndex.
        // Example: count 5 on page 2 gives 4, so only _4 is logged and the second check finds it
        // present. A tag that is not an Int always falls back.
        val actualNextIndex = if (nextIndex < totalItems) nextIndex else baseIndex

        // Fully visible: both items of the pair are logged.
        if (rect.height() == pager.measuredHeight) {
            if (!shownKeys.containsKey("${pagerKey}_${baseIndex}")) {
                shownKeys["${pagerKey}_${baseIndex}"] = true
                EventLogger.logEvent(context, StringDecoder.decode("", ""), "${pagerKey}_${baseIndex}_show")
            }
            if (!shownKeys.containsKey("${pagerKey}_${actualNextIndex}")) {
                shownKeys["${pagerKey}_${actualNextIndex}"] = true
                EventLogger.logEvent(context, StringDecoder.decode("", ""), "${pagerKey}_${actualNextIndex}_show")
            }
        } else if (rect.height() >= pager.measuredHeight / 2) {
            if (!shownKeys.containsKey("${pagerKey}_${baseIndex}")) {
                shownKeys["${pagerKey}_${baseIndex}"] = true
                EventLogger.logEvent(context, StringDecoder.decode("", ""), "${pagerKey}_${baseIndex}_show")
            }
        }
    }

    /**
     * 判断视图是否在可见滚动区域内
     * @param rect 目标视图位置
     * @return 是否可见
     */
    private fun isVisibleInScroll(rect: Rect): Boolean {
        val scrollRect = Rect()
        // If scrollView is null, or its rectangle is not obtained, scrollRect stays at zero.
        scrollView?.getGlobalVisibleRect(scrollRect)
        val scrollTop = scrollRect.top
        // A zero bottom is replaced by the screen height, so the window becomes from the top of
        // the screen to the screen height.
        val scrollBottom = if (scrollRect.bottom == 0) ScreenUtils.getScreenHeight(context) else scrollRect.bottom
        // Only complete containment counts. A view cut off at either edge returns false.
        return rect.top >= scrollTop && rect.bottom <= scrollBottom
    }

    /**
     * 检查组件群组可见性并上报埋点
     */
    private fun checkGroupVisibility(group: ViewGroup?) {
        group ?: return
        // Posted, so the measurement runs on a later main-thread pass instead of inside the
        // current callback.
        group.post {
            val rect = Rect()
            group.getGlobalVisibleRect(rect)
            val groupHeight = group.measuredHeight
            // The group counts as visible only when its whole measured height is on screen and
            // inside the scroll window.
            val isVisible = rect.height() > 0 && isVisibleInScroll(rect) && rect.height() >= groupHeight

            // Logs only on a false-to-true change. Staying visible or becoming hidden just updates
            // the flag.
            if (groupVisible != isVisible) {
                if (isVisible) EventLogger2.logGroupTwelve(StringDecoder.decode("", ""))
                groupVisible = isVisible
            }
        }
    }

    /**
     * 注册RecyclerView滚动监听
     */
    private fun bindListScroll(key: String, rv: RecyclerView?, onlyTwo: Boolean) {
        // Each list gets its own listener, which reports only that list, so horizontal scrolling
        // inside a section also logs newly shown items.
        rv?.setOnScrollChangeListener { _, _, _, _, _ ->
            if (rv == null || paused || !resumed) return@setOnScrollChangeListener
            reportListExposure(rv, key, onlyTwo)
        }
    }

    /**
     * 绑定第一套内容视图
     */
    fun bindFirstSet(
        scrollView: MyNestedScrollView?,
        headerList: RecyclerView?,
        firstBar: ViewGroup?,
        secondBar: ViewGroup?,
        thirdBar: ViewGroup?,
        first4Bar: ViewGroup?,
        fourthBar: ViewGroup?,
        second4Bar: ViewGroup?,
        fifthBar: ViewGroup?,
        third4Bar: ViewGroup?,
        sixthBar: ViewGroup?,
        contentView: ViewGroup?
    ) {
        // Both bind methods share this field, so the last bind decides the window used by
        // isVisibleInScroll.
        this.scrollView = scrollView
        // Each section container is searched for the same child id. A null container or a missing
        // child leaves the field null, and reporting then skips it.
        this.firstList = firstBar?.findViewById(R.id.rv_horizontal_item_list)
        this.secondList = secondBar?.findViewById(R.id.rv_horizontal_item_list)
        this.headerList = headerList
        this.thirdList = thirdBar?.findViewById(R.id.rv_horizontal_item_list)
        this.gridPagerA = first4Bar?.findViewById(R.id.vp_grid_list)
        this.fourthList = fourthBar?.findViewById(R.id.rv_horizontal_item_list)
        this.gridPagerB = second4Bar?.findViewById(R.id.vp_grid_list)
        this.fifthList = fifthBar?.findViewById(R.id.rv_horizontal_item_list)
        this.gridPagerC = third4Bar?.findViewById(R.id.vp_grid_list)
        this.sixthList = sixthBar?.findViewById(R.id.rv_horizontal_item_list)
        this.contentGroup = contentView

        // 监听滚动
        this.scrollView?.viewTreeObserver?.addOnScrollChangedListener(firstSetListener)
        bindListScroll(StringDecoder.decode("", ""), this.firstList, false)
        bindListScroll(StringDecoder.decode("", ""), this.secondList, false)
        bindListScroll(StringDecoder.decode("", ""), this.thirdList, false)
        bindPageListener(StringDecoder.decode("", ""), this.gridPagerA)
        bindListScroll(StringDecoder.decode("", ""), this.fourthList, true)
        bindPageListener(StringDecoder.decode("", ""), this.gridPagerB)
        bindListScroll(StringDecoder.decode("", ""), this.fifthList, false)
        bindPageListener(StringDecoder.decode("", ""), this.gridPagerC)
        bindListScroll(StringDecoder.decode("", ""), this.sixthList, false)

        // Sets the initial group state right after binding.
        checkGroupVisibility(contentGroup)
    }

    /**
     * 绑定第二套内容视图
     */
    fun bindSecondSet(
        scrollView: MyNestedScrollView?,
        mainList: RecyclerView?,
        firstBar: ViewGroup?,
        secondBar: ViewGroup?,
        thirdBar: ViewGroup?,
        first4Bar: ViewGroup?,
        fourthBar: ViewGroup?,
        second4Bar: ViewGroup?,
        fifthBar: ViewGroup?,
        contentView: ViewGroup?
    ) {
        // Same wiring as bindFirstSet for the second set, which has five lists, two pagers and its
        // own group.
        this.scrollView = scrollView
        this.mainList = mainList
        this.firstPageList = firstBar?.findViewById(R.id.rv_horizontal_item_list)
        this.secondPageList = secondBar?.findViewById(R.id.rv_horizontal_item_list)
        this.thirdPageList = thirdBar?.findViewById(R.id.rv_horizontal_item_list)
        this.gridPagerD = first4Bar?.findViewById(R.id.vp_grid_list)
        this.fourthPageList = fourthBar?.findViewById(R.id.rv_horizontal_item_list)
        this.gridPagerE = second4Bar?.findViewById(R.id.vp_grid_list)
        this.fifthPageList = fifthBar?.findViewById(R.id.rv_horizontal_item_list)
        this.contentGroup2 = contentView

        // 监听滚动
        this.scrollView?.viewTreeObserver?.addOnScrollChangedListener(secondSetListener)
        bindListScroll(StringDecoder.decode("", ""), this.firstPageList, false)
        bindListScroll(StringDecoder.decode("", ""), this.secondPageList, false)
        bindListScroll(StringDecoder.decode("", ""), this.thirdPageList, false)
        bindPageListener(StringDecoder.decode("", ""), this.gridPagerD)
        bindListScroll(StringDecoder.decode("", ""), this.fourthPageList, true)
        bindPageListener(StringDecoder.decode("", ""), this.gridPagerE)
        bindListScroll(StringDecoder.decode("", ""), this.fifthPageList, false)

        checkGroupVisibility(contentGroup2)
    }

    /**
     * 页面不可见时暂停曝光统计
     */
    fun pause() {
        // Detaches the scroll-view listeners. Per-list and pager listeners stay attached, but
        // their guards stop reporting.
        paused = true
        resumed = false
        scrollView?.viewTreeObserver?.removeOnScrollChangedListener(firstSetListener)
        scrollView?.viewTreeObserver?.removeOnScrollChangedListener(secondSetListener)
    }

    /**
     * 重置曝光数据
     */
    fun reset() {
        // Clears resumed, so nothing reports until resume is called again. The cleared keys can
        // then be logged anew.
        resumed = false
        loaded = false
        groupVisible = false
        shownKeys.clear()
    }

    /**
     * 页面可见时恢复曝光统计并立即检查一次
     */
    fun resume() {
        paused = false
        resumed = true
        // Only one set is checked, chosen by WorkoutProgressUtils.isMale: the second set when it
        // returns true, otherwise the first.
        if (WorkoutProgressUtils.isMale(context)) {
            // Checks immediately, so items already on screen are logged without waiting for a
            // scroll.
            reportSecondSet()
        } else {
            reportFirstSet()
        }
    }
}
