/*
 * Builds an explore screen that holds two parallel content trees, one for male users and one for
 * female users. Each run of refreshContent picks one with WorkoutProgressUtils.isMale and fills
 * it. onViewCreated looks up every container, creates the ExposureTracker and, when
 * RemoteConfigStore.isSessionPrimary holds, the recent-workout card handlers. refreshContent then
 * builds tag rows, a category presenter and horizontal workout lists into the visible tree, hands
 * those containers to the tracker and wires both search fields. Lifecycle callbacks pause and
 * resume the tracker and share the searchHintShown flag, while EventBus sync and logout events
 * trigger rebuilds or card refreshes.
 */
package app.explore3

import app.adapter.WorkoutCardAdapter
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import app.explore.ExploreCategoryPresenter
import app.explore.HorizontalListHolder
import app.explore.TagClickListener
import app.common.StringDecoder
import utils.DensityUtils
import events.LogoutEvent
import app.state.TdWorkoutReporter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import push.PushInitializer
import query.SearchParams
import recent.RecentCardViewHandler
import search.ExploreSearchHolder
import app.settings.AppPrefs
import app.settings.WorkoutProgressUtils
import sync.SyncEvent
import yoga.beginners.workout.dailyyoga.weightloss.adapter.DisSearchAdapter as SearchTarget
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.DisSearchV2Activity
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyDefaultMargins
import yoga.beginners.workout.dailyyoga.weightloss.views.MyNestedScrollView
import kotlin.math.abs

/**
 * Receives tag taps through onTagSelected and serves as the listener handed to each
 * RecentCardViewHandler it creates.
 */
class ExploreFragment :
    BaseFragment(),
    TagClickListener.OnTagSelectedListener,
    RecentCardViewHandler.RecentCardListener {
    /**
     * Created in onViewCreated; every use goes through a safe call, so callbacks that run before
     * then skip tracking.
     */
    private var exploreHelper: ExposureTracker? = null

    companion object {
        @JvmField
        val EVENT_ONE = StringDecoder.decode("", "")

        @JvmField
        val EVENT_TWO = StringDecoder.decode("", "")

        @JvmField
        val EVENT_THREE = StringDecoder.decode("", "")

        @JvmField
        val EVENT_FOUR = StringDecoder.decode("", "")

        /**
         * Delegates straight to CourseRecommender.isLocked, so callers can check a workout id
         * without a fragment instance.
         */
        fun isWorkoutLocked(wId: Long): Boolean = CourseRecommender.isLocked(wId)
    }

    /**
     * Both showFemaleContent and showMaleContent assign these two fields, so they refer to
     * whichever tree was built last; onTagSelected calls updateNewTag on them.
     */
    private var chairYogaFemaleAdapter: HorizontalWorkoutList? = null
    private var pilatesFemaleAdapter: HorizontalWorkoutList? = null
    /**
     * Only showFemaleContent sets this, and onResume calls releaseAdapter on it before the hidden
     * check.
     */
    private var stayInShapeAdapter: HorizontalListHolder? = null

    private var titleView: TextView? = null
    private var toolbarTitleLayout: View? = null
    private var rootScrollView: MyNestedScrollView? = null
    private var labelRecyclerViewFemale: RecyclerView? = null
    private var labelRecyclerViewMale: RecyclerView? = null
    /**
     * Holds the last value read from AppPrefs.getGender; initToolbar seeds it, and onSyncEvent
     * compares against it to decide whether to rebuild. The default of 2 applies until initToolbar
     * runs.
     */
    private var lastLevel = 2
    private var femaleRoot: LinearLayout? = null
    private var maleRoot: LinearLayout? = null
    private var tagsFemaleRoot: ViewGroup? = null
    private var chairYogaFemaleRoot: ViewGroup? = null
    private var pilatesFemaleRoot: ViewGroup? = null
    private var tagsMaleRoot: ViewGroup? = null
    private var chairYogaMaleRoot: ViewGroup? = null
    private var pilatesMaleRoot: ViewGroup? = null
    private var gettingStartFemaleRoot: ViewGroup? = null
    private var stayInShapeFemaleRoot: ViewGroup? = null
    private var strengthFlexibilityFemaleRoot: ViewGroup? = null
    private var stressReliefFemaleRoot: ViewGroup? = null
    private var facialYogaFemaleRoot: ViewGroup? = null
    private var healthCareFemaleRoot: ViewGroup? = null
    private var fatBurningFemaleRoot: ViewGroup? = null
    private var gettingStartMaleRoot: ViewGroup? = null
    private var strengthFlexibilityMaleRoot: ViewGroup? = null
    private var stressReliefMaleRoot: ViewGroup? = null
    private var healthCareMaleRoot: ViewGroup? = null
    private var fatBurningMaleRoot: ViewGroup? = null
    private var recentWorkoutCard: ViewGroup? = null
    private var recentWorkoutCardMale: ViewGroup? = null
    private var femaleRecentBinder: RecentCardViewHandler? = null
    private var maleRecentBinder: RecentCardViewHandler? = null

    private var tvSearchFemale: TextView? = null
    private var tvSearchMale: TextView? = null
    /**
     * Set when the decoded event is logged in onResume, onHiddenChanged or refreshContent, and
     * cleared in onStop and when hidden, so the event logs at most once per visible period.
     */
    private var searchHintShown = false

    override fun onDataLoaded() {
    }

    override fun onResume() {
        super.onResume()
        stayInShapeAdapter?.releaseAdapter()
        // While hidden, the tracker is not resumed and nothing is logged; onHiddenChanged(false)
        // does that work once the fragment is shown again.
        if (isHidden) return
        if (!searchHintShown) {
            searchHintShown = true
            trackEvent(StringDecoder.decode("", ""))
        }
        exploreHelper?.resume()
    }

    override fun onStop() {
        super.onStop()
        // Clearing the flag here lets the next onResume log the event again after the tracker has
        // been reset.
        exploreHelper?.reset()
        searchHintShown = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding mirrors onStop: reset tracking and clear the flag, then skip the resume path
        // below.
        if (hidden) {
            exploreHelper?.reset()
            searchHintShown = false
            return
        }
        exploreHelper?.resume()
        if (!searchHintShown) {
            searchHintShown = true
            trackEvent(StringDecoder.decode("", ""))
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Registration pairs with the unregister in onDestroyView, so both @Subscribe handlers
        // only receive events while the view exists.
        EventBus
            .getDefault()
            .register(this)
        // Containers for both trees are looked up whichever one will be shown; an id absent from
        // the inflated layout leaves its field null, and later uses go through safe calls.
        titleView = view.findViewById(R.id.tv_override_toolbar_title)
        toolbarTitleLayout = view.findViewById(R.id.rl_toolbar_title_layout)
        rootScrollView = view.findViewById(R.id.nsv_root)
        femaleRoot = view.findViewById(R.id.ll_female_root)
        maleRoot = view.findViewById(R.id.ll_male_root)
        tagsFemaleRoot = view.findViewById(R.id.tags_female_root)
        chairYogaFemaleRoot = view.findViewById(R.id.chair_yoga_female_root)
        pilatesFemaleRoot = view.findViewById(R.id.pilate_female_root)

        tagsMaleRoot = view.findViewById(R.id.tags_male_root)
        chairYogaMaleRoot = view.findViewById(R.id.chair_yoga_male_root)
        pilatesMaleRoot = view.findViewById(R.id.pilate_male_root)

        labelRecyclerViewFemale = view.findViewById(R.id.lable_recyclerview_remale)
        gettingStartFemaleRoot = view.findViewById(R.id.getting_start_female_root)
        stayInShapeFemaleRoot = view.findViewById(R.id.stay_in_shape_female_root)
        strengthFlexibilityFemaleRoot = view.findViewById(R.id.strength_flexibility_female_root)
        stressReliefFemaleRoot = view.findViewById(R.id.stress_relief_and_relax_female_root)
        facialYogaFemaleRoot = view.findViewById(R.id.facial_yoga_female_root)
        healthCareFemaleRoot = view.findViewById(R.id.health_care_female_root)
        fatBurningFemaleRoot = view.findViewById(R.id.fat_burning_female_root)

        labelRecyclerViewMale = view.findViewById(R.id.lable_recyclerview_male)
        gettingStartMaleRoot = view.findViewById(R.id.getting_start_male_root)
        strengthFlexibilityMaleRoot = view.findViewById(R.id.strength_flexibility_male_root)
        stressReliefMaleRoot = view.findViewById(R.id.stress_relief_and_relax_male_root)
        healthCareMaleRoot = view.findViewById(R.id.health_care_male_root)
        fatBurningMaleRoot = view.findViewById(R.id.fat_burning_male_root)

        tvSearchFemale = view.findViewById(R.id.tv_search)
        tvSearchMale = view.findViewById(R.id.tv_search_male)

        recentWorkoutCard = view.findViewById(R.id.recent_workout_card)
        recentWorkoutCardMale = view.findViewById(R.id.recent_workout_card_male)
        // requireContext throws if the fragment is not attached, so this must run while the view
        // is being created.
        exploreHelper = ExposureTracker(requireContext())
        // Handlers are created only under the same isSessionPrimary check that getLayoutId uses to
        // pick fragment_explore_b; otherwise both stay null.
        if (RemoteConfigStore.isSessionPrimary(requireContext())) {
            recentWorkoutCard?.let { femaleRecentBinder = RecentCardViewHandler(it, this) }
            recentWorkoutCardMale?.let { maleRecentBinder = RecentCardViewHandler(it, this) }
        }
    }

    /**
     * Every call site logs each event to both logGroupEleven and logGroupTwelve.
     */
    private fun trackEvent(event: String) {
        EventLogger2.logGroupEleven(event)
        EventLogger2.logGroupTwelve(event)
    }

    override fun onDestroy() {
        // The tracker is paused before the base class tears the fragment down.
        exploreHelper?.pause()
        super.onDestroy()
    }

    /**
     * Ids 970 and 978 are the page ids given to the female and male pilates lists, and 971 and 977
     * those of the chair yoga lists. Any other id is ignored, and before content is built the safe
     * calls do nothing.
     */
    override fun onTagSelected(pageId: Int) {
        when (pageId) {
            970,
            978,
            -> {
                pilatesFemaleAdapter?.updateNewTag()
            }

            971,
            977,
            -> {
                chairYogaFemaleAdapter?.updateNewTag()
            }
        }
    }

    /**
     * The same isSessionPrimary check is repeated in onViewCreated, initToolbar,
     * onEventMainThread, onDestroyView and the recent-card code, so these stay consistent only
     * while it returns one value for the fragment's lifetime.
     */
    override fun getLayoutId(): Int =
        if (RemoteConfigStore.isSessionPrimary(requireContext())) R.layout.fragment_explore_b else R.layout.fragment_explore

    override fun initToolbar() {
        val toolbar = findCachedView(R.id.toolbar) as Toolbar
        // The toolbar's own title is set to a single space; the visible heading is titleView,
        // whose text is chosen by the session check.
        toolbar.title = " "
        titleView?.text =
            if (RemoteConfigStore.isSessionPrimary(requireContext())) getString(R.string.library) else getString(R.string.explore)
        // 去掉默认的toolbar阴影
        val toolbarLayout = findCachedView(R.id.toolbar_layout)
        toolbarLayout.outlineProvider = null
        toolbarTitleLayout?.applyDefaultMargins()
        // When the fragment is not attached, lastLevel keeps its default of 2.
        if (isAdded && context != null) {
            lastLevel = AppPrefs.getGender(context)
        }
    }

    override fun onLoadData() {
    }

    /**
     * Forwards every scroll change of nsv_root to updateTitleOnScroll; no listener is attached if
     * the fragment is not added or the view is missing.
     */
    override fun setupScrollListener() {
        if (isAdded) {
            val scrollView = findCachedView(R.id.nsv_root) as NestedScrollView?
            scrollView?.let {
                scrollView.setOnScrollChangeListener(
                    NestedScrollView.OnScrollChangeListener { nsv, scrollX, scrollY, oldScrollX, oldScrollY ->
                        this@ExploreFragment.updateTitleOnScroll(nsv, scrollX, scrollY, oldScrollX, oldScrollY)
                    },
                )
            }
        }
    }

    /**
     * Only the visible tree's card is refreshed, chosen by isMale, and nothing happens unless the
     * session check holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LogoutEvent) {
        if (!isAdded) return
        if (RemoteConfigStore.isSessionPrimary(requireContext())) {
            if (WorkoutProgressUtils.isMale(context)) {
                maleRecentBinder?.refreshViews()
            } else {
                femaleRecentBinder?.refreshViews()
            }
        }
    }

    /**
     * Both binders are unbound, since either may exist; the unregister balances the register in
     * onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (RemoteConfigStore.isSessionPrimary(requireContext())) {
            femaleRecentBinder?.unbind()
            maleRecentBinder?.unbind()
        }
        EventBus
            .getDefault()
            .unregister(this)
    }

    /**
     * 滚动的时候动态设置toolbar 标题的字体大小
     */
    private fun updateTitleOnScroll(
        nsv: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int,
    ) {
        // height is half the fragment view's height. For a 1200 px view, height is 600, and
        // scrollY 300 gives result 6 * 0.5 = 3, so the title is sp_24 minus 3 sp. Past scrollY 600
        // the size is no longer updated and keeps the last value set. A zero height returns early
        // before dividing, and any exception is printed and swallowed.
        try {
            val blockView = view!!
            val height = blockView.getHeight() / 2
            if ((height == 0)) {
                return
            }
            if (scrollY <= height) {
                val result = 6 * abs(scrollY / height.toFloat())
                titleView?.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    DensityUtils.getDimenSp(
                        context,
                        R.dimen.sp_24,
                    ) - result,
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncEvent(event: SyncEvent) {
        // Only SyncEvent.Update counts, and only while attached with a context and activity.
        // Example: lastLevel 2 and getGender returning 1 triggers a rebuild; a later Update still
        // reading 1 is ignored.
        if (event is SyncEvent.Update &&
            isAdded &&
            context != null &&
            activity != null &&
            lastLevel != AppPrefs.getGender(context)
        ) {
            lastLevel = AppPrefs.getGender(context)
            refreshContent()
        }
    }

    override fun refreshContent() {
        // Returns while detached. The flag check below logs the event on the first build if
        // onResume has not already done so.
        if (isAdded == false) return
        activity?.let {
            PushInitializer.initialize(it)
            PushInitializer.initialize(it)
        }
        if (!searchHintShown) {
            searchHintShown = true
            trackEvent(StringDecoder.decode("", ""))
        }
        // Exactly one tree is built per call; the other is set to GONE inside the chosen method.
        if (WorkoutProgressUtils.isMale(context)) {
            showMaleContent()
        } else {
            showFemaleContent()
        }
        // The SearchParams are built from the activity with no further options. One holder is
        // shared by both search fields, and each refresh replaces their click listeners.
        val builder = SearchParams.Builder(activity)
        val paramsBuilder = builder
        val params = paramsBuilder.build()
        val exploreSearchHolder = ExploreSearchHolder(params)
        tvSearchFemale?.setOnClickListener { v ->
            openFemaleSearch(exploreSearchHolder, v)
        }
        tvSearchMale?.setOnClickListener { v ->
            openMaleSearch(exploreSearchHolder, v)
        }
    }

    /**
     * Logs two events, then starts DisSearchV2Activity with the holder's search source and extras
     * and the SearchTarget adapter class. activity!! throws if the fragment is detached when
     * tapped.
     */
    private fun openFemaleSearch(
        exploreSearchHolder: ExploreSearchHolder,
        v: View,
    ) {
        trackEvent(StringDecoder.decode("", ""))
        trackEvent(StringDecoder.decode("", ""))
        DisSearchV2Activity.start(
            activity!!,
            "",
            exploreSearchHolder.searchParams().searchSource(),
            exploreSearchHolder.searchParams().searchExtras(),
            SearchTarget::class.java,
        )
    }

    /**
     * Follows the same steps as openFemaleSearch for the male search field.
     */
    private fun openMaleSearch(
        exploreSearchHolder: ExploreSearchHolder,
        v: View,
    ) {
        trackEvent(StringDecoder.decode("", ""))
        trackEvent(StringDecoder.decode("", ""))
        DisSearchV2Activity.start(
            activity!!,
            "",
            exploreSearchHolder.searchParams().searchSource(),
            exploreSearchHolder.searchParams().searchExtras(),
            SearchTarget::class.java,
        )
    }

    /**
     * Each call constructs fresh list objects, so a rebuild after a gender change replaces earlier
     * ones. Only the chair yoga, pilates and stay-in-shape lists keep references here.
     */
    private fun showFemaleContent() {
        femaleRoot?.setVisibility(View.VISIBLE)
        maleRoot?.setVisibility(View.GONE)
        // Passing this as the listener routes tag taps in this row to onTagSelected.
        TagClickListener(tagsFemaleRoot, this, 2)
        ExploreCategoryPresenter(labelRecyclerViewFemale, context, StringDecoder.decode("", ""), 2)
        // HorizontalWorkoutList takes the container, a page id, workout ids, a flag, a card type
        // from WorkoutCardAdapter and a title-cased heading.
        chairYogaFemaleAdapter =
            HorizontalWorkoutList(
                chairYogaFemaleRoot,
                971,
                listOf(2172L, 1743L, 1874L),
                true,
                WorkoutCardAdapter.getGettingStartedType(),
                TextFormatter.toTitleCase(getString(R.string.chair_yoga_gpt)),
            )
        pilatesFemaleAdapter =
            HorizontalWorkoutList(
                pilatesFemaleRoot,
                970,
                listOf(1447L, 1448L, 1449L),
                true,
                WorkoutCardAdapter.getFourType(),
                TextFormatter.toTitleCase(getString(R.string.pilates_toning_gpt)),
            )
        HorizontalWorkoutList(
            gettingStartFemaleRoot,
            813,
            listOf(969L, 980L, 979L),
            true,
            WorkoutCardAdapter.getWorkoutListType(),
            TextFormatter.toTitleCase(getString(R.string.getting_started)),
        )
        // HorizontalListHolder takes nested LongArray groups of workout ids in place of a flat
        // list and no card type.
        stayInShapeAdapter =
            HorizontalListHolder(
                stayInShapeFemaleRoot,
                814,
                arrayOf(
                    longArrayOf(1488, 1176),
                    longArrayOf(978, 975),
                    longArrayOf(39, 44),
                    longArrayOf(43),
                ),
                true,
                TextFormatter.toTitleCase(getString(R.string.stay_in_shape)),
            )
        HorizontalWorkoutList(
            strengthFlexibilityFemaleRoot,
            815,
            listOf(976L, 972L),
            true,
            WorkoutCardAdapter.getFiveType(),
            TextFormatter.toTitleCase(getString(R.string.strength_and_flexibility)),
        )
        HorizontalListHolder(
            stressReliefFemaleRoot,
            816,
            arrayOf(
                longArrayOf(1338, 1177),
                longArrayOf(971, 1150),
                longArrayOf(1151, 2000),
            ),
            true,
            TextFormatter.toTitleCase(getString(R.string.stress_relief_and_relax)),
        )
        HorizontalWorkoutList(
            facialYogaFemaleRoot,
            817,
            listOf(1304L, 1125L, 1126L),
            false,
            WorkoutCardAdapter.getFaceYogaType(),
            TextFormatter.toTitleCase(getString(R.string.face_yoga)),
        )
        HorizontalListHolder(
            healthCareFemaleRoot,
            818,
            arrayOf<LongArray>(
                longArrayOf(1174, 1175),
                longArrayOf(977, 973),
                longArrayOf(974, 1152),
            ),
            true,
            TextFormatter.toTitleCase(getString(R.string.health_care)),
        )
        HorizontalWorkoutList(
            fatBurningFemaleRoot,
            819,
            listOf(970L, 45L, 75L),
            true,
            WorkoutCardAdapter.getThreeType(),
            TextFormatter.toTitleCase(getString(R.string.fat_burning)),
        )
        // The recent card is made visible only when the session check holds and getRecentWorkouts
        // returns a non-empty list; a null result throws at !!. This code never hides the card
        // again.
        if (RemoteConfigStore.isSessionPrimary(requireContext())) {
            val workouts = TdWorkoutReporter.getRecentWorkouts(context)!!
            if (workouts.isNotEmpty()) recentWorkoutCard?.setVisibility(
                View.VISIBLE,
            )
        }
        // The scroll view and every female container go to the tracker in a fixed order, with the
        // recent card last.
        exploreHelper?.bindFirstSet(
            rootScrollView,
            labelRecyclerViewFemale,
            chairYogaFemaleRoot,
            pilatesFemaleRoot,
            gettingStartFemaleRoot,
            stayInShapeFemaleRoot,
            strengthFlexibilityFemaleRoot,
            stressReliefFemaleRoot,
            facialYogaFemaleRoot,
            healthCareFemaleRoot,
            fatBurningFemaleRoot,
            recentWorkoutCard,
        )
    }

    /**
     * Builds the male tree the same way. It has no stay-in-shape or face yoga section, so
     * stayInShapeAdapter keeps any value from an earlier female build.
     */
    private fun showMaleContent() {
        femaleRoot?.setVisibility(View.GONE)
        maleRoot?.setVisibility(View.VISIBLE)
        TagClickListener(tagsMaleRoot, this, 2)
        ExploreCategoryPresenter(labelRecyclerViewMale, context, StringDecoder.decode("", ""), 2)
        // Page ids 977 and 978 below are the ones onTagSelected matches for the male chair yoga
        // and pilates lists.
        chairYogaFemaleAdapter =
            HorizontalWorkoutList(
                chairYogaMaleRoot,
                977,
                listOf(2172L, 1743L, 1738L),
                true,
                WorkoutCardAdapter.getGettingStartedType(),
                TextFormatter.toTitleCase(getString(R.string.chair_yoga_gpt)),
            )
        pilatesFemaleAdapter =
            HorizontalWorkoutList(
                pilatesMaleRoot,
                978,
                listOf(1447L, 1448L, 1878L),
                true,
                WorkoutCardAdapter.getFourType(),
                TextFormatter.toTitleCase(getString(R.string.pilates_toning_gpt)),
            )
        HorizontalWorkoutList(
            gettingStartMaleRoot,
            820,
            listOf(1092L, 1094L, 1093L),
            true,
            WorkoutCardAdapter.getWorkoutListType(),
            TextFormatter.toTitleCase(getString(R.string.getting_started)),
        )
        HorizontalListHolder(
            strengthFlexibilityMaleRoot,
            821,
            arrayOf<LongArray>(
                longArrayOf(1154, 1155),
                longArrayOf(282, 1112),
                longArrayOf(283),
            ),
            true,
            TextFormatter.toTitleCase(getString(R.string.strength_and_flexibility)),
        )
        HorizontalWorkoutList(
            stressReliefMaleRoot,
            822,
            listOf(1881L, 1187L, 1156L),
            true,
            WorkoutCardAdapter.getFiveType(),
            TextFormatter.toTitleCase(getString(R.string.stress_relief_and_relax)),
        )
        HorizontalListHolder(
            healthCareMaleRoot,
            823,
            arrayOf<LongArray>(
                longArrayOf(1184, 1185),
                longArrayOf(1161, 1162),
                longArrayOf(285, 1160),
            ),
            true,
            TextFormatter.toTitleCase(getString(R.string.health_care)),
        )
        HorizontalWorkoutList(
            fatBurningMaleRoot,
            824,
            listOf(1163L, 2007L, 1141L),
            true,
            WorkoutCardAdapter.getThreeType(),
            TextFormatter.toTitleCase(getString(R.string.fat_burning)),
        )

        // Same rule as the female branch, applied to the male recent card.
        if (RemoteConfigStore.isSessionPrimary(requireContext())) {
            val workouts = TdWorkoutReporter.getRecentWorkouts(context)!!
            if (workouts.isNotEmpty()) recentWorkoutCardMale?.setVisibility(
                View.VISIBLE,
            )
        }
        // bindSecondSet receives the male containers in the same order, minus the sections this
        // tree lacks.
        exploreHelper?.bindSecondSet(
            rootScrollView,
            labelRecyclerViewMale,
            chairYogaMaleRoot,
            pilatesMaleRoot,
            gettingStartMaleRoot,
            strengthFlexibilityMaleRoot,
            stressReliefMaleRoot,
            healthCareMaleRoot,
            fatBurningMaleRoot,
            recentWorkoutCardMale,
        )
    }
}
