package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.avo.module.DisSearchConfigAdapter
import com.google.gson.avo.module.WorkoutData
import com.google.gson.avo.module.WorkoutListData
import analytics.EventLogger
import app.base2.BaseActivity
import app.explore.ExploreCategoryPresenter
import app.explore.TagClickListener
import app.common.StringDecoder
import display.ScreenUtils
import explore.ConfigGroupLoader
import explore.ExploreTracker
import locale.LocaleHelper
import app.settings.MathUtils
import search.SearchConfigs
import search.SearchHistoryAdapter
import search.SearchPresenter
import unnamed.SearchPresenterImpl
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.utils.ExploreImageHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.SearchHistoryManager
import yoga.beginners.workout.dailyyoga.weightloss.views.GlideCoverView
import yoga.beginners.workout.dailyyoga.weightloss.views.GridItemOffsetDecoration
import yoga.beginners.workout.dailyyoga.weightloss.views.MyNestedScrollView

class DisSearchV2Activity : BaseActivity(), View.OnClickListener, TagClickListener.OnTagSelectedListener {
    private var isSearching = false
    private val subscriptions = ConfigGroupLoader()

    private var tagsRoot: ViewGroup? = null
    private var nestedScrollView: MyNestedScrollView? = null
    private var historyLayout: LinearLayout? = null
    private var recentRecycler: RecyclerView? = null
    private var clearHistoryButton: ImageView? = null
    private var labelRecycler: RecyclerView? = null
    private var historyDivider: View? = null
    private var statusBarSpace: Space? = null
    private var searchEditText: EditText? = null
    private var searchView: SearchView? = null
    private var cancelText: TextView? = null
    private var noResultLayout: LinearLayout? = null
    private var resultRecycler: RecyclerView? = null

    private var historyAdapter: SearchHistoryAdapter? = null
    private var resultAdapter: SearchResultAdapter? = null
    private var searchText = ""
    private var presenter: SearchPresenter? = null

    class SearchResultAdapter constructor(
        private val listener: SearchPresenter?,
        private val itemLayoutRes: Int,
        private val itemWidth: Int
    ) : RecyclerView.Adapter<SearchResultAdapter.ResultViewHolder>() {

        private var results: MutableList<DisSearchConfigAdapter.SearchResultVo?> = ArrayList()
        private var searchedText: String = ""

        override fun onBindViewHolder(holder: ResultViewHolder, i: Int) {
            val vo = results[i] ?: return
            val item = vo.item
            if (item is WorkoutData) {
                holder.getNameView().text = CourseRecommender.getDisplayName(item)
                val layoutParams = holder.getCoverView().layoutParams as ConstraintLayout.LayoutParams
                layoutParams.width = itemWidth
                holder.getCoverView().layoutParams = layoutParams
                holder.getCoverView().setImage(ExploreImageHelper.buildExploreImageUrl(item.modImage))
                holder.getCoverView().setRadius(holder.getCoverView().context.resources.getDimension(R.dimen.cm_dp_10))
                val seconds = if (CourseRecommender.hasFixedDuration(item.id)) {
                    item.times
                } else {
                    CourseRecommender.getWorkoutSeconds(item.id)
                }
                val mins = if (seconds > 0) seconds / 60f else 0f
                holder.getTimeView().text = String.format(
                    holder.itemView.context.getString(R.string.x_mins), MathUtils.formatDecimal(mins).toString()
                )
            }
            val params = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = if (i == results.size - 1) {
                holder.itemView.context.resources.getDimensionPixelSize(R.dimen.dp_60)
            } else {
                0
            }
            holder.itemView.layoutParams = params
            holder.itemView.setOnClickListener { view ->
                if (listener != null) {
                    val item = vo.item
                    if (item is WorkoutData) {
                        ExploreTracker.trackSearchResultWorkoutClick(view.context, item.id)
                        listener.openWorkout(view.context, item)
                    } else if (item is WorkoutListData) {
                        ExploreTracker.trackSearchResultWorkoutListClick(view.context, item.id)
                        listener.openWorkoutList(view.context, item)
                    }
                    if (searchedText.isNotEmpty()) {
                        EventLogger.logEvent(view.context, StringDecoder.decode("", ""), "search_content_$searchedText")
                        SearchHistoryManager.addSearch(view.context, searchedText)
                        ExploreTracker.trackSearchPageHintClick(
                            view.context,
                            searchedText,
                            vo.titleString.toString()
                        )
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): ResultViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(itemLayoutRes, parent, false)
            return ResultViewHolder(view)
        }

        fun updateResults(list: List<DisSearchConfigAdapter.SearchResultVo?>?, searchedText: String) {
            list?.let {
                results.clear()
                results.addAll(it)
                notifyDataSetChanged()
            }
            this.searchedText = searchedText
        }

        override fun getItemCount(): Int {
            return results.size
        }

        inner class ResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val nameText: TextView = view.findViewById(R.id.name_tv)
            private val timeText: TextView = view.findViewById(R.id.time_tv)
            private val coverView: GlideCoverView = view.findViewById(R.id.cardview)

            fun getCoverView(): GlideCoverView {
                return coverView
            }

            fun getTimeView(): TextView {
                return timeText
            }

            fun getNameView(): TextView {
                return nameText
            }
        }
    }

    override fun initViews() {
        searchView = findViewById(R.id.search_view_search)
        cancelText = findViewById(R.id.cancel_tv_search)
        resultRecycler = findViewById(R.id.list_rv)
        noResultLayout = findViewById(R.id.li_sorry_no_result)
        labelRecycler = findViewById(R.id.lable_recyclerview_remale)
        tagsRoot = findViewById(R.id.tags_female_root)
        nestedScrollView = findViewById(R.id.nsv_root)
        recentRecycler = findViewById(R.id.rv_recently_searched)
        historyLayout = findViewById(R.id.ll_search_history)
        clearHistoryButton = findViewById(R.id.recently_delete)
        historyDivider = findViewById(R.id.view_one)
        statusBarSpace = findViewById(R.id.replace_status_bar_view)
    }

    override fun getLayoutId(): Int {
        return R.layout.explore_activity_dis_search
    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun initData() {
        setupSearchView()
        setupRecyclerViews()
        showResults(true)
        cancelText?.setOnClickListener(this)
        setupTags()
    }

    override fun initListeners() {
    }

    override fun onClick(view: View) {
        if (view.id == R.id.cancel_tv_search) {
            exitSearch()
        }
    }

    override fun onTagSelected(state: Int) {
    }

    private fun setupTags() {
        TagClickListener(tagsRoot, this, 0)
        ExploreCategoryPresenter(labelRecycler, this, StringDecoder.decode("", ""), 1)
    }

    override fun attachBaseContext(context: Context) {
        try {
            super.attachBaseContext(LocaleHelper.wrap(context))
        } catch (e: Exception) {
            e.printStackTrace()
            super.attachBaseContext(context)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        initPresenter()
        super.onCreate(bundle)
        val workoutMap = intent.getSerializableExtra(EXTRA_WORKOUT_MAP) as? Map<Long, WorkoutData>
        val workoutListMap = intent.getSerializableExtra(EXTRA_WORKOUT_LIST_MAP) as? Map<Long, WorkoutListData>
        searchText = intent.getStringExtra(EXTRA_SEARCH_TEXT) ?: ""
        loadWorkouts(workoutMap, workoutListMap)
    }

    override fun isImmersive(): Boolean {
        return true
    }

    private fun exitSearch() {
        if (presenter == null) {
            saveSearchHistory()
            finish()
        } else {
            saveSearchHistory()
            presenter?.exit(this)
        }
    }

    private fun initPresenter() {
        if (presenter != null) {
            return
        }
        presenter = SearchPresenterImpl(this)
    }

    private fun loadWorkouts(workoutMap: Map<Long, WorkoutData>?, workoutListMap: Map<Long, WorkoutListData>?) {
        val exploreSearchPresenter = presenter
        if (exploreSearchPresenter == null) {
            exitSearch()
        } else {
            SearchConfigs.load(subscriptions, this@DisSearchV2Activity, exploreSearchPresenter, workoutMap, workoutListMap) { list ->
                if (searchView != null && !TextUtils.isEmpty(searchText)) {
                    performSearch(searchText)
                    searchView?.setQuery(searchText, false)
                }
            }
        }
    }

    private fun setupRecyclerViews() {
        val resultsRv = resultRecycler
        if (resultsRv != null) {
            val contentWidth = ScreenUtils.getScreenWidth(this)

            // Width of one of the two grid columns between the side margins
            val padding = contentWidth - resultsRv.resources.getDimension(R.dimen.cm_dp_23).toInt() * 2
            val offset = resultsRv.resources.getDimension(R.dimen.cm_dp_10).toInt()
            val itemWidth = (padding - offset) / 2

            resultsRv.layoutManager = GridLayoutManager(this@DisSearchV2Activity, 2)
            resultsRv.addItemDecoration(
                GridItemOffsetDecoration(2, offset, resultsRv.resources.getDimension(R.dimen.cm_dp_25).toInt())
            )
            resultAdapter = SearchResultAdapter(presenter, R.layout.list_item_more_workouts_2, itemWidth)
            resultsRv.adapter = resultAdapter
        }

        val recentRv = recentRecycler
        if (recentRv != null) {
            recentRv.layoutManager = LinearLayoutManager(this@DisSearchV2Activity)
            val list = SearchHistoryManager.getStringList(this@DisSearchV2Activity)
            historyAdapter = SearchHistoryAdapter(list) { text: String ->
                searchView?.setQuery(text, false)
                performSearch(text)
            }
            recentRv.adapter = historyAdapter
        }
    }

    @SuppressLint("SoonBlockedPrivateApi")
    private fun setupSearchView() {
        try {
            searchView?.clearFocus()
            searchEditText = searchView?.findViewById(R.id.search_src_text)
            searchEditText?.let {
                it.setTextColor(it.resources.getColor(R.color.explore_search_edittext))
                it.setHintTextColor(it.resources.getColor(R.color.explore_search_edittext_hiit))
                it.typeface = ResourcesCompat.getFont(this@DisSearchV2Activity, R.font.asap_medium)
                it.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.resources.getDimension(R.dimen.sp_17))
            }

            try {
                val cursorField = TextView::class.java.getDeclaredField(StringDecoder.decode("", ""))
                cursorField.isAccessible = true
                cursorField.set(searchEditText, R.drawable.explore_search_cursor)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            searchView?.apply {
                findViewById<ImageView>(R.id.search_close_btn)?.setImageResource(R.drawable.ic_close_search)
                val searchIcon = findViewById<ImageView>(R.id.search_mag_icon)
                searchIcon?.setImageResource(R.drawable.ic_library_search)

                val params = searchIcon?.layoutParams as LinearLayout.LayoutParams
                params.leftMargin = 0
                searchIcon.layoutParams = params

                findViewById<View>(R.id.search_plate).background = null
                findViewById<View>(R.id.submit_area).background = null
                setIconifiedByDefault(false)
                queryHint = getString(R.string.search_workotus)

                setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        performSearch(query)
                        return false
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        ExploreTracker.trackSearchPageSearchBtnClick(this@DisSearchV2Activity, newText)
                        return false
                    }
                })

                findViewById<View>(R.id.search_close_btn)?.setOnClickListener { onCloseClick(this@DisSearchV2Activity, it) }
            }

            searchView?.setOnClickListener { showKeyboard(this@DisSearchV2Activity, it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveSearchHistory() {
        if (searchText.isNotEmpty()) {
            ExploreTracker.trackSearchPageSearchQuit(this@DisSearchV2Activity, searchText)
            EventLogger.logEvent(
                this@DisSearchV2Activity,
                StringDecoder.decode("", ""),
                "search_content_$searchText"
            )
            SearchHistoryManager.addSearch(this@DisSearchV2Activity, searchText)
        }
    }

    private fun showResults(showHistory: Boolean) {
        if (showHistory) {
            nestedScrollView?.visibility = View.VISIBLE
            resultRecycler?.visibility = View.INVISIBLE
        } else {
            nestedScrollView?.visibility = View.INVISIBLE
            resultRecycler?.visibility = View.VISIBLE
        }

        if (SearchHistoryManager.getStringList(this@DisSearchV2Activity).isEmpty()) {
            recentRecycler?.visibility = View.GONE
            historyLayout?.visibility = View.GONE
            historyDivider?.visibility = View.GONE
        } else {
            recentRecycler?.visibility = View.VISIBLE
            historyLayout?.visibility = View.VISIBLE
            historyDivider?.visibility = View.VISIBLE
        }

        clearHistoryButton?.setOnClickListener { clearHistory(this, it) }
    }

    private fun performSearch(query: String) {

        val typefaceResId = ContextCompat.getColor(this, R.color.color_FF756BFF)

        searchText = query

        if (TextUtils.isEmpty(query)) {
            noResultLayout?.visibility = View.GONE
            if (isSearching) {
                isSearching = false
                searchEditText?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                showResults(true)
            }
        } else {
            if (!isSearching) {
                isSearching = true
                searchEditText?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                showResults(false)
            }

            if (presenter != null && resultAdapter != null) {
                val results = presenter!!.search(typefaceResId, query)
                if (results == null || results.isEmpty()) {
                    noResultLayout?.visibility = View.VISIBLE
                } else {
                    noResultLayout?.visibility = View.GONE
                }
                resultAdapter!!.updateResults(results, query)
            }
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitSearch()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        private val EXTRA_WORKOUT_MAP = StringDecoder.decode("", "")
        private val EXTRA_WORKOUT_LIST_MAP = StringDecoder.decode("", "")
        private val EXTRA_TARGET_CLASS = StringDecoder.decode("", "")
        private val EXTRA_SEARCH_TEXT = StringDecoder.decode("", "")

        fun start(
            activity: Activity,
            searchText: String?,
            workoutMap: Map<Long, WorkoutData>?,
            workoutListMap: Map<Long, WorkoutListData>?,
            targetClass: Class<*>?
        ) {
            val workoutMapCopy = HashMap<Long, WorkoutData>()
            val workoutListMapCopy = HashMap<Long, WorkoutListData>()

            if (workoutMap != null) {
                workoutMapCopy.putAll(workoutMap)
            }
            if (workoutListMap != null) {
                workoutListMapCopy.putAll(workoutListMap)
            }

            val intent = Intent(activity, DisSearchV2Activity::class.java)
            intent.putExtra(StringDecoder.decode("", ""), workoutMapCopy)
            intent.putExtra(StringDecoder.decode("", ""), workoutListMapCopy)
            intent.putExtra(StringDecoder.decode("", ""), searchText)
            intent.putExtra(StringDecoder.decode("", ""), targetClass)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.td_slide_in_right, R.anim.td_slide_out_left)
        }

        private fun onCloseClick(activity: DisSearchV2Activity, view: View) {
            val searchedText = activity.searchText
            activity.searchView?.setIconified(true)
            activity.performSearch("")
            ExploreTracker.trackSearchPageSearchQuit(
                activity,
                searchedText
            )
            activity.historyAdapter?.updateHistory(
                SearchHistoryManager.getStringList(activity)
            )
            activity.searchEditText?.typeface = ResourcesCompat.getFont(
                activity,
                R.font.asap_medium
            )
            activity.showResults(true)
        }

        private fun showKeyboard(activity: DisSearchV2Activity, view: View) {
            activity.searchView?.isFocusable = true
            activity.searchView?.isFocusableInTouchMode = true
            activity.searchView?.requestFocus()

            val imm = activity.getSystemService(StringDecoder.decode("", "")) as InputMethodManager
            imm.showSoftInput(
                activity.searchView?.findFocus(),
                InputMethodManager.SHOW_IMPLICIT
            )
        }

        private fun clearHistory(activity: DisSearchV2Activity, view: View) {
            SearchHistoryManager.clearSearch(activity)
            activity.showResults(true)
        }
    }
}
