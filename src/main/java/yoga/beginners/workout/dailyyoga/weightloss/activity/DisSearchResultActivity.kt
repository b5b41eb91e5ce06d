/*
 * Shows one workout list passed in the intent as a header row followed by its workouts, under a
 * search bar prefilled with the list's name. initData reads the list, looks up the views, and logs
 * and tracks the list id. It then styles the search bar, registers the row binders and fills the
 * adapter, in that order. A long press on a workout row copies the workout, tags it with the
 * list's page info and opens the workout intro; tapping the search bar opens DisSearchActivity
 * instead. The back key, the toolbar home button and the back button all end in closePage.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import com.drakeet.multitype.MultiTypeAdapter
import analytics.EventLogger
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseActivity
import app.adapter.SearchResultHeadAdapter
import app.adapter.WorkoutContentAdapter
import app.callback3.RecyclerItemListener
import com.google.android.ui.DisSearchActivity
import com.google.gson.Gson
import com.google.gson.avo.module.WorkoutData
import com.google.gson.avo.module.WorkoutListData
import app.common.StringDecoder
import explore.AppSettings
import explore.ExploreTracker
import listener.ClickListener
import app.music2.ErrorReporter
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.adapter.DisSearchAdapter
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyDefaultMargins
import yoga.beginners.workout.dailyyoga.weightloss.views.NoTouchSearchView

class DisSearchResultActivity : BaseActivity() {

    private var backButton: ImageView? = null
    private var notificationBar: View? = null
    private var recyclerView: RecyclerView? = null
    private var searchView: NoTouchSearchView? = null
    private var searchContainer: ConstraintLayout? = null
    /**
     * Assigned once in initData; every later !! on it depends on that assignment having happened.
     */
    private var workoutList: WorkoutListData? = null
    /**
     * Maps each item class to a binder: WorkoutListData rows use the head binder and WorkoutData
     * rows use the content binder.
     */
    private val adapter = MultiTypeAdapter()

    override fun initViews() {}

    override fun getLayoutId(): Int = R.layout.activity_dis_search_result

    override fun getPageName(): String = StringDecoder.decode("", "")

    override fun initData() {
        val serializable = intent.getSerializableExtra(EXTRA_WORKOUT)
        workoutList = serializable as WorkoutListData
        if (workoutList == null) {
            closePage()
            return
        }

        // The views are looked up here because initViews is empty.
        backButton = findViewById(R.id.back_btn)
        notificationBar = findViewById(R.id.notification_bar)
        recyclerView = findViewById(R.id.recyclerView)
        searchView = findViewById(R.id.search_view)
        searchContainer = findViewById(R.id.search_cl)

        ErrorReporter.getInstance().log(this, "WorkoutList:${workoutList!!.id}")

        // The id is narrowed to Int for the tracker.
        ExploreTracker.trackWorkoutListShow(this, workoutList!!.id.toInt())
        hideNotificationBar()
        // setupRecyclerView must register the binders before populateList sets the items, so every
        // item class has a binder when the list is bound.
        setupSearchView()
        setupRecyclerView()
        populateList()

        backButton!!.setOnClickListener { closePage() }
    }

    override fun initListeners(){}

    private fun closePage() {
        finish()
    }

    /**
     * Returning true consumes the back key, so only closePage runs for it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Home closes the page but still falls through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            closePage()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only applies the default margins to the bar, and does nothing when the view was not found.
     */
    private fun hideNotificationBar() {
        notificationBar?.applyDefaultMargins()
    }

    private fun setupRecyclerView() {
        recyclerView?.layoutManager = LinearLayoutManager(this)
        adapter.register(WorkoutListData::class.java, SearchResultHeadAdapter())
        adapter.register(
            WorkoutData::class.java,
            WorkoutContentAdapter(
                workoutList!!.id,
                true,
                object : RecyclerItemListener<WorkoutData> {
                    // Taps do nothing; only a long press opens a workout.
                    override fun onItemClick(item: WorkoutData, position: Int, view: View) {
                        // no-op
                    }

                    override fun onItemLongClick(item: WorkoutData, position: Int) {
                        // Position 0 is the header row that populateList adds first, so it is
                        // ignored. A workout at position p is entry p - 1 of workoutDataList; for
                        // example, position 3 is passed below as index 2.
                        if (position < 1) {
                            return
                        }
                        // Work on a copy so the listed item is left unchanged
                        var data: WorkoutData
                        try {
                            val jsonStr = Gson().toJson(item)
                            data = Gson().fromJson(jsonStr, WorkoutData::class.java)
                        } catch (e: Exception) {
                            // If the Gson round trip fails, the listed item itself is used, so the
                            // page info set below then lands on it.
                            data = item
                        }

                        try {
                            // The page info is the list's formPageInfo, an underscore and the
                            // workout id; any exception here is printed and the launch below still
                            // goes ahead.
                            data.setFromPageInfo(workoutList!!.formPageInfo + "_" + data.id)
                            ExploreTracker.trackWorkoutListClick(this@DisSearchResultActivity, workoutList!!.id.toInt(), data.id)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        val activity = this@DisSearchResultActivity
                        val workoutListId = workoutList!!.id
                        // Opens the intro for entry position - 1 of the whole list, with the tag
                        // tagwtlist_ followed by the list id and request code 8.
                        if (WorkoutUtils.startWorkoutIntro(
                                activity,
                                position - 1,
                                workoutList!!,
                                4,
                                "tagwtlist_$workoutListId",
                                requestCode = 8,
                            )
                        ) {
                            item.tag
                        }
                    }
                },
            )
        )
        recyclerView!!.adapter = adapter
    }

    /**
     * All styling runs inside one try, so an exception part way leaves the rest unstyled but still
     * attaches the container click listener below.
     */
    private fun setupSearchView() {
        try {
            if (searchView != null) {
                val searchEditFrame =
                    searchView!!.findViewById<EditText>(R.id.search_src_text) ?: return
                searchEditFrame.setTextColor(resources.getColor(R.color.explore_text_black_87))
                searchEditFrame.setHintTextColor(resources.getColor(R.color.explore_text_black_50))
                // getDimension returns pixels, hence COMPLEX_UNIT_PX; the matching language gets
                // sp_15 and every other language gets sp_17.
                if (TextUtils.equals(
                        AppSettings.getInstance().getLanguage(this),
                        StringDecoder.decode("", ""),
                    )
                ) {
                    searchEditFrame.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.sp_15),
                    )
                } else {
                    searchEditFrame.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.sp_17),
                    )
                }
                searchEditFrame.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                // Mirroring the search view and then its text field again leaves the text reading
                // normally inside a flipped layout.
                if (AppSettings.getInstance().isRtl(this)) {
                    if (searchView != null) {
                        searchView!!.scaleX = -1.0f
                    }
                    searchEditFrame.scaleX = -1.0f
                }
                val closeButton =
                    searchView!!.findViewById<View>(R.id.search_close_btn) as ImageView
                // Clearing the drawable leaves the close button with no icon.
                closeButton.setImageDrawable(null)

                val searchIcon = searchView!!.findViewById<View>(R.id.search_mag_icon) as ImageView
                val magLayoutParams = searchIcon.layoutParams as LinearLayout.LayoutParams
                magLayoutParams.leftMargin = 0
                searchIcon.layoutParams = magLayoutParams

                searchView!!.findViewById<View>(R.id.search_plate).background = null
                searchView!!.findViewById<View>(R.id.submit_area).background = null

                // Keeps the field expanded and prefills it with the list name; false means the
                // query is not submitted.
                searchView!!.setIconifiedByDefault(false)
                searchView!!.setQueryHint(getString(R.string.explore_search_workouts))
                searchView!!.setQuery(workoutList!!.name, false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (searchContainer != null) {
            searchContainer!!.setOnClickListener(object : ClickListener() {
                override fun onViewClick(view: View) {
                    // Logs the tap with 1_tagwtlist_ plus the list id, then opens
                    // DisSearchActivity with an empty query and empty maps.
                    EventLogger.logEvent(
                        this@DisSearchResultActivity,
                        StringDecoder.decode("", ""),
                        "1_tagwtlist_${workoutList!!.id}"
                    )
                    DisSearchActivity.start(
                        this@DisSearchResultActivity, "", true, HashMap<Long, WorkoutData>(),
                        HashMap<Long, WorkoutListData>(),
                        DisSearchAdapter::class.java
                    )
                }
            })
        }
    }

    /**
     * The header goes first and the workouts after it, which is why row positions are offset by
     * one in the long-press handler.
     */
    private fun populateList() {
        val items = ArrayList<Any>()
        items.add(workoutList!!)
        items.addAll(workoutList!!.workoutDataList)
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    companion object {
        @JvmField
        val EXTRA_WORKOUT = StringDecoder.decode("", "")
        @JvmField
        val EXTRA_SOURCE = StringDecoder.decode("", "")

        /**
         * Returns false without launching when either argument is null or workout.isOk() is false,
         * and true once the activity has been started.
         */
        fun start(activity: Activity?, workout: WorkoutListData?): Boolean {
            if (workout == null || activity == null || !workout.isOk()) {
                return false
            }
            val intent = Intent(activity, DisSearchResultActivity::class.java)
            intent.putExtra(StringDecoder.decode("", ""), workout)
            activity.startActivity(intent)
            return true
        }
    }
}
