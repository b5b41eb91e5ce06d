/*
 * Runs the training home screen. On view creation it finds the section views, builds the pager
 * controller and three section holders, binds an ExposureTracker to the scroller and sections, and
 * runs the startup and launch tasks. The lifecycle callbacks onViewCreated, onResume and
 * onHiddenChanged send one group event per visible period, guarded by trackTraining, and resume
 * the tracker; hiding and onStop reset it. Scrolling drives two companion helpers: one logs each
 * section's first large enough exposure into shownKeys, and the other shrinks the toolbar title.
 * LogoutEvent and a finished SyncEvent from EventBus refresh every section, and the EventBus
 * registration follows the view lifecycle.
 */
package app.exposure

import analytics.EventLogger
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import app.common.StringDecoder
import app.obralix.DailyWorkoutHolder
import events.LogoutEvent
import app.explore4.ExploreModuleViewHolder
import launch.LaunchTasks
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import recent.RecentCardViewHandler as RecentWorkoutPresenter
import app.settings.WorkoutProgressUtils
import startup.StartupTasks
import app.state.AppState
import app.state.ExerciseUtils
import sync.SyncEvent
import utils.DensityUtils
import viewpager.ViewPagerController
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.dpToPx
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyDefaultMargins
import yoga.beginners.workout.dailyyoga.weightloss.utils.setLightNavigationBars

/**
 * The fragment itself is passed to ViewPagerController as its Callback argument and to the recent
 * card holder as its listener.
 */
class TrainingFragment : BaseFragment(),
    RecentWorkoutPresenter.RecentCardListener,
    ViewPagerController.Callback {
    
    /**
     * Runs when fragment transactions show or hide this fragment without a lifecycle change.
     * Showing repeats the onResume work and also tells the pager it became visible. Hiding repeats
     * the onStop work.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // trackTraining limits the group event to once per visible period. It is cleared on
            // hide and in onStop, so each hide/show or stop/resume cycle logs once more.
            if (!trackTraining) {
                trackTraining = true
                EventLogger2.logGroupEleven(StringDecoder.decode("", ""))
            }

            // The controller stays null until setupViewPager runs in onViewCreated, so a show
            // event before that skips the pager.
            if (viewPagerController != null) {
                viewPagerController!!.onVisible()
            }


            if (presenter != null) {
                presenter!!.resume()
            }
        } else {
            // Clearing the flag here lets the next show log the group event again.
            trackTraining = false
            if (presenter != null) {
                presenter!!.reset()
            }
        }
    }

/**
 * This does nothing until onViewCreated creates the tracker.
 */
override fun onExposureStart() {
        presenter?.start()
    }

    override fun onDataLoaded() {
        presenter?.refresh()
    }

    /**
     * Read from the fragment arguments in onViewCreated before setupViewPager, which hands it to
     * the controller.
     */
    private var autoStart = false
    private var viewPagerController: ViewPagerController? = null
    /**
     * Lazy, so each holder is built only after findViewById has assigned the lateinit view it
     * wraps. onDestroyView swaps in fresh lazies, so a recreated view gets new holders instead of
     * ones tied to the old views.
     */
    private var recentWorkoutPresenter: Lazy<RecentWorkoutPresenter> =
        lazy { this.createRecentWorkoutPresenter() }
    private var obraLixPresenter: Lazy<DailyWorkoutHolder> =
        lazy { this.createObraLixPresenter() }
    private var bodyFocusPresenter: Lazy<ExploreModuleViewHolder> =
        lazy { this.createBodyFocusPresenter() }

    /**
     * All assigned in onViewCreated; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recentWorkoutCard: View
    private lateinit var obraLixRecycler: RecyclerView
    private lateinit var exploreRecycler: RecyclerView
    private lateinit var bodyFocusGrid: View
    private lateinit var viewPagerContainer: ViewGroup
    private lateinit var toolbarLayout: View
    private lateinit var toolbar: Toolbar
    private lateinit var toolbarTitleLayout: View
    private lateinit var toolbarTitle: TextView
    private lateinit var scroller: NestedScrollView
    
    /**
     * True once the group event has been logged for the current visible period.
     */
    private var trackTraining = false
    /**
     * Created and bound in onViewCreated, and destroyed in onDestroy.
     */
    private var presenter: ExposureTracker? = null
    /**
     * Holds the exposure keys already handled. Entries are only put with true and checked with
     * containsKey, and nothing in this class removes them, so each key is logged at most once per
     * fragment instance.
     */
    private val shownKeys: MutableMap<String, Boolean> = LinkedHashMap()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_training, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with unregister in onDestroyView, so the subscribers below only run while the
        // view exists.
        EventBus.getDefault().register(this)
        
        val args = arguments
        // A missing arguments bundle or a missing key both give false.
        autoStart = if (args != null) args.getBoolean(StringDecoder.decode("", ""), false) else false
        recentWorkoutCard = view.findViewById(R.id.recent_workout_card)
        bodyFocusGrid = view.findViewById(R.id.body_focus_grid)
        obraLixRecycler = view.findViewById(R.id.daily_grid_recycler)
        viewPagerContainer = view.findViewById(R.id.main_viewPagerContainer)
        toolbarLayout = view.findViewById(R.id.toolbar_layout)
        toolbar = view.findViewById(R.id.toolbar)
        toolbarTitleLayout = view.findViewById(R.id.rl_toolbar_title_layout)
        toolbarTitle = view.findViewById(R.id.tv_override_toolbar_title)
        scroller = view.findViewById(R.id.scroller)
        exploreRecycler = view.findViewById(R.id.explore_recycler)
        // Order matters here: the finds above must come first because these steps read the
        // lateinit views, and autoStart must be set before setupViewPager uses it.
        setupToolbar()
        setupViewPager()
        // These calls only force the lazy holders to be created now, around the freshly found
        // views.
        initObraLixPresenter()
        initBodyFocusPresenter()
        initRecentWorkoutPresenter()
        setupScrollListeners()

        // activity may be null at this point and is passed through unchanged.
        presenter = ExposureTracker(activity)
        presenter!!.bind(scroller, viewPagerContainer, recentWorkoutCard, obraLixRecycler, exploreRecycler)

        // StartupTasks runs before LaunchTasks, and both run on every view creation that has a
        // host activity.
        if (activity != null) {
            StartupTasks.run(activity!!)
            LaunchTasks.run(activity!!)
        }

        // onViewCreated runs before onResume, so on the first display this sets the flag and
        // onResume skips its own log; one event results.
        if (!trackTraining) {
            trackTraining = true
            EventLogger2.logGroupEleven(StringDecoder.decode("", ""))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unbinds the recent card holder before the lazies are replaced. Reading value creates a
        // holder if none exists yet.
        recentWorkoutPresenter.value.unbind()
        EventBus.getDefault().unregister(this)
        // Fresh lazies, so the next onViewCreated builds holders around the new views.
        recentWorkoutPresenter = lazy { this.createRecentWorkoutPresenter() }
        obraLixPresenter = lazy { this.createObraLixPresenter() }
        bodyFocusPresenter = lazy { this.createBodyFocusPresenter() }
    }

    override fun onReload() {
        super.onReload()
    }

    private fun createBodyFocusPresenter(): ExploreModuleViewHolder {
        return ExploreModuleViewHolder(bodyFocusGrid)
    }

    private fun createObraLixPresenter(): DailyWorkoutHolder {
        return DailyWorkoutHolder(obraLixRecycler)
    }

    private fun createRecentWorkoutPresenter(): RecentWorkoutPresenter {
        return RecentWorkoutPresenter(recentWorkoutCard, this)
    }

    private fun getBodyFocusPresenter(): ExploreModuleViewHolder {
        return bodyFocusPresenter.value
    }

    private fun getObraLixPresenter(): DailyWorkoutHolder {
        return obraLixPresenter.value
    }

    private fun getRecentWorkoutPresenter(): RecentWorkoutPresenter {
        return recentWorkoutPresenter.value
    }

    private fun initBodyFocusPresenter() {
        getBodyFocusPresenter()
    }

    private fun initObraLixPresenter() {
        getObraLixPresenter()
    }

    private fun initRecentWorkoutPresenter() {
        getRecentWorkoutPresenter()
    }

    private fun setupScrollListeners() {
        // The ViewTreeObserver callback fires for a scroll anywhere in the window's view tree,
        // including nested lists. The NestedScrollView listener below fires only for this
        // scroller's own offset, which is what the title size uses.
        scroller.viewTreeObserver?.addOnScrollChangedListener {
            trackBodyFocusVisibility(this)
        }
        scroller.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            updateToolbarTitleSize(
                this, v, scrollX, scrollY, oldScrollX, oldScrollY
            )
        })
    }

    private fun setupToolbar() {
        // A single-space title keeps the Toolbar's built-in title blank, so only the separate
        // TextView shows the label.
        toolbar.title = " "
        toolbarTitle.text = getString(R.string.yoga)
        val activity = getActivity()
        if (activity != null) {
            setLightNavigationBars(activity, true)
        }
        // With no outline provider the layout has no outline, so its elevation casts no shadow.
        toolbarLayout.setOutlineProvider(null)
        toolbarTitleLayout.applyDefaultMargins()
    }

    private fun setupViewPager() {
        // The activity is passed as both of the first two arguments; autoStart comes from the
        // arguments and this fragment is the callback.
        viewPagerController = ViewPagerController(
            getActivity(),
            getActivity(),
            viewPagerContainer,
            childFragmentManager,
            autoStart,
            this
        )
    }
    
    override fun onResume() {
        super.onResume()
        // A hidden fragment still resumes along with its host, so the event and the tracker resume
        // only when the fragment is shown; a later show is handled by onHiddenChanged.
        if (!this.isHidden) {
            if (!trackTraining) {
                trackTraining = true
                EventLogger2.logGroupEleven(StringDecoder.decode("", ""))
            }
            if (presenter != null) {
                presenter!!.resume()
            }
        }
    }

    /**
     * Reset and flag cleared here, so returning to the foreground logs again from onResume.
     */
    override fun onStop() {
        super.onStop()
        if (presenter != null) {
            presenter!!.reset()
        }
        trackTraining = false
    }

    override fun onDestroy() {
        // The tracker is destroyed before super.onDestroy runs.
        if (presenter != null) {
            presenter!!.destroy()
        }
        super.onDestroy()
    }

    private fun refreshPresenters() {
        // Skips the refresh once the fragment is detached. The holder getters are lazy, so they
        // build a holder here if none exists.
        if (this.isAdded) { // 页面还在吗?
            if (viewPagerController != null) {
                viewPagerController!!.refresh()
            }
            getObraLixPresenter().refresh()
            getBodyFocusPresenter().refresh()
            getRecentWorkoutPresenter().refreshViews()
        }
    }

    companion object {

        /**
         * Logs the first exposure of each section once enough of it is visible on screen.
         */
        private fun trackBodyFocusVisibility(f: TrainingFragment) {
            if (f.isAdded) {
                val location = Rect()

                // 50 dp converted to pixels is the pager's threshold; for example, at density 3
                // that is 150 px, so more than 150 px of the pager must be visible.
                val viewHeight: Int = f.hostActivity.dpToPx(50f)

                // Both flags are read once per call, and the new-user branch wins when both are
                // true. If neither is true, nothing is logged but the key is still recorded, so it
                // never logs later.
                val isNewUser = AppState.getInstance().isFirstLaunch
                val hasUser = AppState.getInstance().hasShownIntro
                // The pager key depends on the saved progress level, so after a level change the
                // pager exposure logs again under the new key.
                var current = ExerciseUtils.getLevelKey(WorkoutProgressUtils.getSavedProgressIndex(f.hostActivity))
                if (!f.shownKeys.containsKey(current)) {
                    // getGlobalVisibleRect returns false when none of the view is on screen. The
                    // same Rect is overwritten by every section check below.
                    if (f.viewPagerContainer.getGlobalVisibleRect(location)) {

                        if (viewHeight < location.height()) {
                            if (isNewUser) {
                                EventLogger.logEvent(
                                    f.hostActivity,
                                    StringDecoder.decode("", ""),
                                    current
                                )
                            } else if (hasUser) {
                                EventLogger.logEvent(
                                    f.hostActivity,
                                    StringDecoder.decode("", ""),
                                    current
                                )
                            }
                            // The key is recorded only when the height threshold was met; a
                            // partial view is checked again on the next scroll.
                            f.shownKeys[current] = true
                        }
                    }
                }

                // The daily grid section uses a single fixed key.
                current = StringDecoder.decode("", "")
                if (!f.shownKeys.containsKey(current)) {
                    if (f.obraLixRecycler.getGlobalVisibleRect(location)) {
                        // More than half the measured height must be visible, with integer
                        // division; for example, a measured height of 601 gives 300, so 301 px are
                        // needed.
                        if (location.height() > f.obraLixRecycler.getMeasuredHeight() / 2) {
                            val base = StringDecoder.decode("", "")
                            val name = StringDecoder.decode("", "")
                            // Each exposure sends two events: one with base and one with name.
                            if (isNewUser) {
                                EventLogger.logEvent(
                                    f.hostActivity,
                                    StringDecoder.decode("", ""),
                                    base
                                )
                                EventLogger.logEvent(
                                    f.hostActivity,
                                    StringDecoder.decode("", ""),
                                    name
                                )
                            } else if (hasUser) {
                                EventLogger.logEvent(
                                    f.hostActivity,
                                    StringDecoder.decode("", ""),
                                    base
                                )
                                EventLogger.logEvent(
                                    f.hostActivity,
                                    StringDecoder.decode("", ""),
                                    name
                                )
                            }
                            f.shownKeys.put(current, true)
                        }
                    }
                }

                // The key ends in the isMale boolean, for example "body_focus_1_true", so each
                // value of that setting logs separately.
                current = "body_focus_1_" + WorkoutProgressUtils.isMale(f.hostActivity)
                if (!f.shownKeys.containsKey(current)) {
                    if (f.exploreRecycler.getGlobalVisibleRect(location)) {
                        // Quarter threshold: a measured height of 800 needs more than 200 px
                        // visible.
                        if (location.height() > f.exploreRecycler.getMeasuredHeight() / 4) {
                            // isMale picks which decoded values are sent as base and name.
                            var base = if (WorkoutProgressUtils.isMale(f.hostActivity))
                                StringDecoder.decode("", "")
                            else
                                StringDecoder.decode("", "")

                            val name = if (WorkoutProgressUtils.isMale(f.hostActivity))
                                StringDecoder.decode("", "")
                            else
                                StringDecoder.decode("", "")

                            if (isNewUser) {
                                EventLogger.logEvent(
                                    f.hostActivity,
                                    StringDecoder.decode("", ""),
                                    base
                                )
                                EventLogger.logEvent(
                                    f.hostActivity,
                                    StringDecoder.decode("", ""),
                                    name
                                )
                            } else if (hasUser) {
                                EventLogger.logEvent(
                                    f.hostActivity,
                                    StringDecoder.decode("", ""),
                                    base
                                )
                                EventLogger.logEvent(
                                    f.hostActivity,
                                    StringDecoder.decode("", ""),
                                    name
                                )
                            }
                            f.shownKeys.put(current, true)
                        }
                    }
                }

                // Second key for the same explore recycler, with a stricter threshold.
                current = "body_focus_2_" + WorkoutProgressUtils.isMale(f.hostActivity)
                if (!f.shownKeys.containsKey(current)) {
                    if (f.exploreRecycler.getGlobalVisibleRect(location)) {
                        // Multiplying before dividing keeps precision: with a measured height of
                        // 802, 3*802/4 is 601, while 802/4*3 would give 600.
                        if (location.height() > (3 * f.exploreRecycler.getMeasuredHeight()) / 4) {
                            var base = if (WorkoutProgressUtils.isMale(f.hostActivity))
                                StringDecoder.decode("", "")
                            else
                                StringDecoder.decode("", "")

                            val name = if (WorkoutProgressUtils.isMale(f.hostActivity))
                                StringDecoder.decode("", "")
                            else
                                StringDecoder.decode("", "")

                            if (isNewUser) {
                                EventLogger.logEvent(
                                    f.hostActivity,
                                    StringDecoder.decode("", ""),
                                    base
                                )
                                EventLogger.logEvent(
                                    f.hostActivity,
                                    StringDecoder.decode("", ""),
                                    name
                                )
                            } else if (hasUser) {
                                EventLogger.logEvent(
                                    f.hostActivity,
                                    StringDecoder.decode("", ""),
                                    base
                                )
                                EventLogger.logEvent(
                                    f.hostActivity,
                                    StringDecoder.decode("", ""),
                                    name
                                )
                            }
                            f.shownKeys.put(current, true)
                        }
                    }
                }
            }
        }

        private fun updateToolbarTitleSize(
            f: TrainingFragment,
            v: NestedScrollView,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        ) {
            try {
                // Half the fragment view's height is the scroll range over which the title
                // shrinks. view!! throws if the view is gone, and the catch below handles that.
                val height = f.view!!.height / 2
                // A zero height, before layout, would divide by zero. Past half height the method
                // returns, so the title keeps the last size it was given.
                if (height == 0 || scrollY > height) {
                    return
                }
                // Example: height 800 and scrollY 400 give 0.5, which is a 3 sp reduction.
                val scrollFraction = Math.abs(scrollY / height.toFloat()) // 0 to 1
                val sizeReductionFactor =
                    scrollFraction * 6 // Max reduction of 6 sp
                // The size is the sp_24 dimension read through DensityUtils, minus the reduction;
                // at scrollY 0 the full dimension is used.
                f.toolbarTitle.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    DensityUtils.getDimenSp(f.context, R.dimen.sp_24) - sizeReductionFactor
                )
            } catch (e: Exception) {
                // Any failure is printed and leaves the title size unchanged.
                e.printStackTrace()
            }
        }
    }

    /**
     * MAIN mode delivers the event on the main thread, which the view refresh needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LogoutEvent) {
        refreshPresenters()
    }

    
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncEvent(event: SyncEvent) {
        // Other SyncEvent subtypes are ignored.
        if (event is SyncEvent.Finished) {
            refreshPresenters()
        }
    }

    /**
     * Forwards to the tracker and does nothing before onViewCreated has created it.
     */
    override fun onRefresh() {
        if (presenter != null) presenter!!.refresh()
    }
}
