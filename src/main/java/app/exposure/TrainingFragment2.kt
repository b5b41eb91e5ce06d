/*
 * Shows the user's current yoga plan level, a discount banner, a daily grid and two workout lists,
 * and logs a one-time "shown" analytics event for each section once it is fully on screen.
 * initViews binds the views, decides whether the banner is visible and hands each container to its
 * own presenter; initData then fills the title and the lists. Five exposed flags, one per section,
 * plus statsReported are shared state: the report methods set them, and hiding or stopping the
 * fragment clears some or all of them so events fire again on the next visit. Plan changes and
 * logouts arrive over EventBus while the view exists and refresh the title.
 */
package app.exposure

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import analytics.AppContextHolder
import analytics.EventLogger
import base.BaseFragment
import app.billing.BillingPriceHelper
import app.common.StringDecoder
import events.LogoutEvent
import events.PlanChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.obralix.DailyWorkoutHolder as ObraLixPresenter
import app.plan.view.DiscountBannerViewHolder
import app.plan.view.PlanViewHandler
import app.plan.view.WorkoutListController
import app.plan.view.WorkoutListHandler
import display.ScreenUtils
import app.settings.WorkoutProgressUtils
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.PlanSelectActivity
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyDefaultMargins
import yoga.beginners.workout.dailyyoga.weightloss.utils.setLightNavigationBars
import yoga.beginners.workout.dailyyoga.weightloss.views.MyNestedScrollView

class TrainingFragment2 : BaseFragment() {

    private lateinit var toolbar: Toolbar
    private lateinit var toolbarLayout: View
    private lateinit var titleView: TextView
    private lateinit var titleLayout: View
    private lateinit var moreButton: ImageView
    private lateinit var scrollView: MyNestedScrollView

    private lateinit var currentPlanLayout: ConstraintLayout
    private lateinit var discountLayout: ConstraintLayout
    private lateinit var dailyTitleView: TextView
    private lateinit var obraLixRecycler: RecyclerView
    private lateinit var recommendRecycler: RecyclerView
    private lateinit var popularRecycler: RecyclerView
    private lateinit var exploreMoreView: TextView

    /**
     * Each presenter is created in initViews, and every call to it goes through a safe call, so
     * the call does nothing while the presenter is still null.
     */
    private var currentPlanPresenter: PlanViewHandler? = null
    private var discountPresenter: DiscountBannerViewHolder? = null
    private var obraLixPresenter: ObraLixPresenter? = null
    private var recommendPresenter: WorkoutListController? = null
    private var popularPresenter: WorkoutListHandler? = null

    /**
     * Each flag records that its section's show event was already logged during the current visit;
     * the report methods check it last, after the visibility tests, so only a fully visible
     * section ever sets it.
     */
    private var discountExposed = false
    private var recommendExposed = false
    private var popularExposed = false
    private var currentPlanExposed = false
    private var obraLixExposed = false

    /**
     * Guards the page-level logGroupTwelve call shared by onLazyLoad, onResume and
     * onHiddenChanged, so that event fires once until onStop or hiding clears the flag.
     */
    private var statsReported = false
    private var created = false
    /**
     * Holds the progress index restored from saved state; it stays -1 when nothing was restored.
     */
    private var savedPlanType = -1

    override fun getLayoutId(): Int = R.layout.fragment_training_new

    override fun initViews() {
        toolbar = findView(R.id.toolbar) as Toolbar
        toolbarLayout = findView(R.id.toolbar_layout) as View
        titleView = findView(R.id.tv_override_toolbar_title) as TextView
        titleLayout = findView(R.id.rl_toolbar_title_layout) as View
        moreButton = findView(R.id.iv_more) as ImageView
        scrollView = findView(R.id.scroller) as MyNestedScrollView

        currentPlanLayout =
            findView(R.id.iv_current_plan_layout) as ConstraintLayout
        dailyTitleView =
            findView(R.id.daily_title_view) as TextView
        discountLayout =
            findView(R.id.discount_ly) as ConstraintLayout
        obraLixRecycler =
            findView(R.id.daily_grid_recycler) as RecyclerView
        recommendRecycler =
            findView(R.id.recommend_recycler) as RecyclerView
        popularRecycler =
            findView(R.id.popular_recycler) as RecyclerView
        exploreMoreView =
            findView(R.id.tv_explore_more) as TextView

        // Either language case checked here hides the banner regardless of billing; otherwise the
        // banner shows only to non-premium users.
        if (RemoteConfigStore.isLanguageDefault(activity!!) || RemoteConfigStore.isLanguagePrimary(activity!!)) {
            discountLayout.visibility = View.GONE
        } else {
            discountLayout.visibility =
                if (BillingPriceHelper.isPremiumUser(context)) View.GONE else View.VISIBLE
        }

        dailyTitleView.text = TextFormatter.toTitleCase(getString(R.string.daily_routine_gpt));
        exploreMoreView.text = TextFormatter.toTitleCase(getString(R.string.explore_more_gpt));

        discountPresenter = DiscountBannerViewHolder(discountLayout)
        currentPlanPresenter = PlanViewHandler(currentPlanLayout)
        obraLixPresenter = ObraLixPresenter(obraLixRecycler)
        recommendPresenter = WorkoutListController(recommendRecycler)
        popularPresenter = WorkoutListHandler(popularRecycler)

        // The fragment is the lifecycle owner, so updates stop when it is destroyed; a true value
        // hides the banner, but a false value never shows it again.
        BillingPriceHelper.getSubscribedLiveData().observe(this, Observer { subscribed ->
            if (subscribed) {
                discountLayout.visibility = View.GONE
            }
        })
    }

    /**
     * refreshTitle runs first so the level title and the current plan card are filled before the
     * three list presenters reload their own data.
     */
    override fun initData() {
        refreshTitle()
        obraLixPresenter?.refresh()
        recommendPresenter?.refresh()
        popularPresenter?.refresh()

    }

    override fun initListener() {
        moreButton.setOnClickListener {
            openPlanSelect(it)
        }
        exploreMoreView.setOnClickListener {
            onExploreMoreClick(it)
        }
    }

    private fun openPlanSelect(view: View) {
        PlanSelectActivity.start(mActivity)
    }

    private fun onExploreMoreClick(view: View) {
        val host = mActivity
        // The tab switch only happens when the host is LWIndexActivity; in any other host the
        // click does nothing.
        if (host is LWIndexActivity) {
            host.selectTab(6)
        }
    }

    /**
     * Called when the tab first loads; the toolbar is set up here rather than in initViews.
     */
    override fun onLazyLoad() {
        setupToolbar()
        if (!statsReported) {
            statsReported = true
            EventLogger2.logGroupTwelve(StringDecoder.decode("", ""))
        }

        // Every scroll change re-runs all five exposure checks; each check still measures its view
        // but logs at most once per flag.
        scrollView.viewTreeObserver?.addOnScrollChangedListener {
            reportExposures()
        }
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment logs nothing; once shown, every section is checked immediately, so
        // sections already on screen are counted without any scrolling.
        if (!isHidden) {
            if (!statsReported) {
                statsReported = true
                EventLogger2.logGroupTwelve(StringDecoder.decode("", ""))
            }
            reportDiscountExposure()
            reportCurrentPlanExposure()
            reportObraLixExposure()
            reportRecommendExposure()
            reportPopularExposure()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!isHidden) {
            if (!statsReported) {
                statsReported = true
                EventLogger2.logGroupTwelve(StringDecoder.decode("", ""))
            }
            reportDiscountExposure()
            reportCurrentPlanExposure()
            reportObraLixExposure()
            reportRecommendExposure()
            reportPopularExposure()
        } else {
            // Leaving the tab clears every flag so each section can be reported again when the tab
            // comes back.
            statsReported = false
            discountExposed = false
            recommendExposed = false
            popularExposed = false
            currentPlanExposed = false
            obraLixExposed = false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The key matches the one written in onSaveInstanceState; when no state was saved this
        // block is skipped and savedPlanType stays -1.
        savedInstanceState?.let {
            savedPlanType = it.getInt(StringDecoder.decode("", ""));
            // The plan level changed while the state was saved
            if (savedPlanType != WorkoutProgressUtils.getSavedProgressIndex(context)) {
                currentPlanPresenter?.reload()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<BaseFragment>.onCreate(savedInstanceState)
        created = true
    }

    private fun setupToolbar() {
        // The toolbar's own title is set to a blank space; the level name is shown in titleView
        // instead.
        toolbar.title = " "
        val progressIndex = WorkoutProgressUtils.getSavedProgressIndex(context)
        // Index 1 maps to the intermediate title and 2 to advanced; any other value, including 0
        // or an unexpected number, falls back to beginner.
        val levelRaw = when (progressIndex) {
            1 -> getString(R.string.intermediate_yoga_gpt)
            2 -> getString(R.string.advanced_yoga_gpt)
            else -> getString(R.string.plan_beginner_yoga_title_gpt)
        }
        titleView.text = TextFormatter.toTitleCase(levelRaw)
        activity?.let {
            setLightNavigationBars(it, true)
        }
        // A null outline provider removes the shadow outline the toolbar layout would otherwise
        // draw.
        toolbarLayout.outlineProvider = null
        titleLayout.applyDefaultMargins();
    }

    /**
     * Uses the same index-to-title mapping as setupToolbar, so a change to one level title must be
     * made in both; it also refreshes the current plan card and is the entry point for initData
     * and both EventBus handlers.
     */
    private fun refreshTitle() {
        val progressIndex = WorkoutProgressUtils.getSavedProgressIndex(context)
        val levelRaw = when (progressIndex) {
            1 -> getString(R.string.intermediate_yoga_gpt)
            2 -> getString(R.string.advanced_yoga_gpt)
            else -> getString(R.string.plan_beginner_yoga_title_gpt)
        }
        titleView.text = TextFormatter.toTitleCase(levelRaw)
        currentPlanPresenter?.refresh()
    }

    /**
     * Only the banner flag and the page flag reset here, so after returning from another screen
     * those two events can fire again while the other four sections stay reported until the tab is
     * hidden.
     */
    override fun onStop() {
        super.onStop()
        discountExposed = false
        statsReported = false
    }

    private fun reportExposures() {
        reportCurrentPlanExposure()
        reportObraLixExposure()
        reportDiscountExposure()
        reportRecommendExposure()
        reportPopularExposure()
    }

    // Whether the rect lies within the visible bounds of the scroll view
    private fun isRectVisible(rect: Rect): Boolean {
        // A rect counts only when it lies wholly inside the scroll view's on-screen bounds; a
        // bottom of 0 falls back to the screen height. Example: with bounds 200..1800, a section
        // at 1700..1900 fails because 1900 > 1800, while one at 400..900 passes, so partly visible
        // sections are never reported.
        val scrollBounds = Rect()
        scrollView.getGlobalVisibleRect(scrollBounds)
        val top2 = if (scrollBounds.top == 0) {
            0
        } else {
            scrollBounds.top
        }
        val bottom2 = if (scrollBounds.bottom == 0) {
            ScreenUtils.getScreenHeight(context)
        } else {
            scrollBounds.bottom
        }
        return rect.top >= top2 && rect.bottom <= bottom2
    }

    private fun reportDiscountExposure() {
        // The checks run in order: hidden, not VISIBLE, no measurable height, not fully inside the
        // scroll bounds, already reported; only a section that passes all five is logged and
        // flagged.
        if (isHidden) return
        if (discountLayout.visibility != View.VISIBLE) return
        val rect = Rect()
        discountLayout.getGlobalVisibleRect(rect)
        if (rect.height() <= 0) return
        if (!isRectVisible(rect)) return
        if (discountExposed) return
        discountExposed = true
        // Banner exposure logs two events, one in group twelve and one in group three.
        EventLogger2.logGroupTwelve(StringDecoder.decode("", ""))
        EventLogger2.logGroupThree(StringDecoder.decode("", ""))

    }

    private fun reportObraLixExposure() {
        if (isHidden) return
        if (obraLixRecycler.visibility != View.VISIBLE) return
        val rect = Rect()
        obraLixRecycler.getGlobalVisibleRect(rect)
        if (rect.height() <= 0) return
        if (!isRectVisible(rect)) return
        if (obraLixExposed) return
        obraLixExposed = true
        EventLogger.logEvent(
            AppContextHolder.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", "")
        )
    }


    private fun reportCurrentPlanExposure() {
        if (isHidden) return
        if (currentPlanLayout.visibility != View.VISIBLE) return
        val rect = Rect()
        currentPlanLayout.getGlobalVisibleRect(rect)
        if (rect.height() <= 0) return
        if (!isRectVisible(rect)) return
        if (currentPlanExposed) return
        currentPlanExposed = true
        // The saved progress index is turned into a plan id, so the event reflects whichever plan
        // is current at the moment the card is shown.
        val curId = CourseRecommender.getPlanId(
            WorkoutProgressUtils.getSavedProgressIndex(AppContextHolder.getContext())
        )
        // Each of the three listed ids picks its own event prefix and every other id shares a
        // fallback; "_show" is appended, so each of those plans gets a separate show event.
        val event = if (curId == 653L) {
            StringDecoder.decode("", "")
        } else if (curId == 654L) {
            StringDecoder.decode("", "")
        } else if (curId == 655L) {
            StringDecoder.decode("", "")
        } else {
            StringDecoder.decode("", "")
        }
        EventLogger.logEvent(
            AppContextHolder.getContext(),
            StringDecoder.decode("", ""),
            event + "_show"
        )
    }

    private fun reportPopularExposure() {
        if (isHidden) return
        // For a premium user, a list that is not VISIBLE still passes this check and is stopped
        // only by the height or bounds tests; for a non-premium user, a list that is not VISIBLE
        // stops here.
        if (popularRecycler.visibility != View.VISIBLE && !BillingPriceHelper.isPremiumUser(
                AppContextHolder.getContext()
            )
        ) return
        val rect = Rect()
        popularRecycler.getGlobalVisibleRect(rect)
        if (rect.height() <= 0) return
        if (!isRectVisible(rect)) return
        if (popularExposed) return
        popularExposed = true
        EventLogger.logEvent(
            AppContextHolder.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", "")
        )
    }


    private fun reportRecommendExposure() {
        if (isHidden) return
        // Uses the same premium-dependent visibility rule as the popular list.
        if (recommendRecycler.visibility != View.VISIBLE && !BillingPriceHelper.isPremiumUser(
                AppContextHolder.getContext()
            )
        ) return
        val rect = Rect()
        recommendRecycler.getGlobalVisibleRect(rect)
        if (rect.height() <= 0) return
        if (!isRectVisible(rect)) return
        if (recommendExposed) return
        recommendExposed = true
        EventLogger.logEvent(
            AppContextHolder.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", "")
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration here and unregistration in onDestroyView tie the subscriptions to the
        // view's lifetime, because both handlers write to titleView.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode is needed because refreshTitle updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LogoutEvent) {
        refreshTitle()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlanChange(event: PlanChangeEvent) {
        refreshTitle()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the current progress index so onActivityCreated can compare it with the index
        // stored when the fragment is rebuilt.
        val curId = WorkoutProgressUtils.getSavedProgressIndex(context)
        outState.putInt(StringDecoder.decode("", ""), curId)
    }


}
