/*
 * Shows one workout collection handed over in the launching intent: a header with its cover image,
 * title and description, above a scrolling list of its workouts. initData reads the collection and
 * closes the screen when it is absent; it then sets margins, styles two search bars, binds the
 * header, registers the list binders, fills the list and installs an app bar scroll listener. As
 * the app bar collapses, the light search bar and toolbar fade in while the header fades out. Long
 * presses on list rows open a workout intro screen and forward the source page and position. The
 * companion object launches this screen and opens detail links in a separate activity.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.gson.avo.module.DetailLink
import com.google.gson.avo.module.WorkoutData
import com.google.gson.avo.module.WorkoutListData

import com.drakeet.multitype.MultiTypeAdapter
import app.adapter.WorkoutContentAdapter
import app.adapter.WorkoutListAdapter
import app.base2.BaseActivity
import app.callback3.RecyclerItemListener
import app.common.StringDecoder
import screen.ScreenHelper
import explore.AppSettings
import explore.ExploreImageLoader
import explore.ExploreTracker
import window.WindowHelper
import listener.ClickListener
import app.music2.ErrorReporter

import kotlin.math.abs

import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.ExploreImageHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyDefaultMargins
import yoga.beginners.workout.dailyyoga.weightloss.utils.setLightNavigationBars
import yoga.beginners.workout.dailyyoga.weightloss.views.NoTouchSearchView

/**
 * initData dereferences the views found by initViews, so initViews must have run before it.
 */
class WorkoutListActivity : BaseActivity() {

    private var backgroundImage: ImageView? = null
    private var backImage: ImageView? = null
    private var titleText: TextView? = null
    private var contentText: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var headLayout: ConstraintLayout? = null
    private var notificationBar: View? = null

    /**
     * Assigned only in initData. When the extra is missing the screen finishes before assignment,
     * which is why bindHeader checks isInitialized.
     */
    private lateinit var workoutList: WorkoutListData
    /**
     * Read once in initData and handed to the WorkoutContentAdapter constructor, so a later change
     * to the collected state is not reflected in the list.
     */
    private var isCollected = false

    /**
     * One adapter serves the whole list, with a binder registered for each item class in
     * setupRecyclerView.
     */
    private val adapter = MultiTypeAdapter()
    /**
     * Passed to setLightNavigationBars in initListeners; no shown code changes it.
     */
    private var lightStatusBar = true

    private var backButton: ImageView? = null
    private var backButtonLight: ImageView? = null
    private var searchLayoutLight: ConstraintLayout? = null
    private var appBar: AppBarLayout? = null
    private var searchLayout: ConstraintLayout? = null
    private var topSpace: View? = null
    private var searchView: NoTouchSearchView? = null
    private var searchViewLight: NoTouchSearchView? = null

    /**
     * Both source values are copied from the intent in initData and forwarded unchanged to the
     * intro screens; the position falls back to -1 when the extra is absent.
     */
    private var sourcePage: String? = ""
    private var sourcePosition = -1

    override fun getLayoutId() = R.layout.activity_workoutlist

    override fun getPageName() = StringDecoder.decode("", "");

    override fun initViews() {
        backgroundImage = findViewById(R.id.explore_bg_iv)
        backImage = findViewById(R.id.back_iv)
        titleText = findViewById(R.id.explore_title_tv)
        contentText = findViewById(R.id.explore_content_tv)
        recyclerView = findViewById(R.id.recyclerView)
        headLayout = findViewById(R.id.head_cl)
        notificationBar = findViewById(R.id.notification_bar)

        backButton = findViewById(R.id.back_btn)
        backButtonLight = findViewById(R.id.back_btn_light)
        searchLayoutLight = findViewById(R.id.search_cl_light)
        appBar = findViewById(R.id.appbar)
        searchLayout = findViewById(R.id.search_cl)
        topSpace = findViewById(R.id.top_space)
        searchView = findViewById(R.id.search_view)
        searchViewLight = findViewById(R.id.search_view_light)
    }

    override fun initData() {
        WindowHelper.apply(this)
        ScreenHelper.apply(this)

        // The safe cast turns both a missing extra and an extra of another type into null. The
        // failure is reported and the screen finishes, and the return skips every later step, all
        // of which read workoutList.
        workoutList = intent.getSerializableExtra(EXTRA_WORKOUT_LIST) as? WorkoutListData ?: run {
            ErrorReporter.getInstance().reportException(
                this,
                NullPointerException(StringDecoder.decode(
                    "",
                    "" )))
            exit()
            return
        }

        // getStringExtra yields null when the extra is absent, so sourcePage may be null from here
        // on.
        sourcePage = intent.getStringExtra(StringDecoder.decode("", ""))
        sourcePosition = intent.getIntExtra(StringDecoder.decode("", ""), -1)

        // 记录出异常时的workoutList
        ErrorReporter.getInstance().log(this, "WorkoutList:" + workoutList.id)

        ExploreTracker.trackWorkoutListShow(this, workoutList.id.toInt())

        // Must be read before setupRecyclerView, because the value is captured when the content
        // binder is constructed.
        isCollected = CourseRecommender.isCollected(workoutList.id)

        hideSearchLayouts()
        styleSearchView()
        styleSearchViewLight()
        bindHeader()
        // Binders are registered before fillAdapter sets the items, since the adapter can only
        // bind items whose class has a registered binder.
        setupRecyclerView()
        fillAdapter()
        // Runs after the header is bound, so the header's starting alpha is then driven by the
        // scroll offset.
        initAppBarListener()

        backButton?.setOnClickListener { onBackClick(it) }
        backButtonLight?.setOnClickListener { onBackLightClick(it) }
    }

    override fun initListeners() {
        // The !! throws if the activity has no action bar. Clearing the title leaves only the
        // custom header and search views on screen.
        supportActionBar!!.setTitle("")
        setLightNavigationBars(this, lightStatusBar)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed here (true is returned) after finishing, so the default back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // After finishing on the toolbar home button, super still runs and its result is returned.
        if (item.itemId == android.R.id.home) {
            exit()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        reportPageView(StringDecoder.decode("", ""))
    }

    private fun bindHeader() {
        // Guards against a call after initData finished early without a collection.
        if (!::workoutList.isInitialized) return

        workoutList.apply {
            // Each header field is applied only when non-empty, so the layout's default content
            // stays for empty values. Image loading errors are caught and printed and do not stop
            // the rest of the header.
            if (!TextUtils.isEmpty(coverImage)) {
                try {
                    ExploreImageLoader.loadImage(
                        this@WorkoutListActivity,
                        ExploreImageHelper.buildExploreImageUrl(coverImage)
                    ).into(backgroundImage!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (!TextUtils.isEmpty(name)) {
                titleText!!.text = name
            }
            if (!TextUtils.isEmpty(content)) {
                contentText!!.text = content
            }
            // The header is clickable only when a detail link exists; otherwise any earlier
            // listener is removed.
            if (getDetailLink(this@WorkoutListActivity) != null) {
                headLayout!!.setOnClickListener {
                    openDetailLink(it)
                }
            } else {
                headLayout!!.setOnClickListener(null)
            }
        }
    }

    private fun setupRecyclerView() {
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        // Both binders act only on long presses; their onItemClick bodies are empty.
        adapter.register(WorkoutData::class.java, WorkoutContentAdapter(workoutList.id, isCollected, object : RecyclerItemListener<WorkoutData> {
            override fun onItemClick(data: WorkoutData, position: Int, view: View) {}
            override fun onItemLongClick(data: WorkoutData, position: Int) {
                try {
                    // position indexes workoutList.workoutDataList directly. This works because
                    // fillAdapter copies that list in the same order. An out-of-range index is
                    // caught and printed, and the intro launch below still runs.
                    val workoutData = workoutList.workoutDataList[position]

                    // For example, a formPageInfo of "explore" and a workout id of 12 give
                    // "explore_12".
                    workoutData.fromPageInfo = workoutList.formPageInfo + "_" + workoutData.id

                    ExploreTracker.trackWorkoutListClick(this@WorkoutListActivity, workoutList.id.toInt(), workoutData.id)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Receives the whole collection plus the pressed position, so the intro screen can
                // locate the chosen workout within its list. The tag is "diswtlist_" followed by
                // the collection id.
                if (WorkoutUtils.startWorkoutIntro(
                        this@WorkoutListActivity, position, workoutList, 4, 
                        "diswtlist_" + workoutList.id, sourcePage, sourcePosition
                    )) {
                    data.tag
                }

            }
        }))
        adapter.register(WorkoutListData::class.java, WorkoutListAdapter(object : RecyclerItemListener<WorkoutData> {
            override fun onItemClick(data: WorkoutData, position: Int, view: View) {}
            override fun onItemLongClick(data: WorkoutData, position: Int) {
                // Wraps the single pressed workout in a new one-item collection, which is why
                // index 0 is passed to the intro screen.
                val workoutListData = WorkoutListData().apply {
                    workoutDataList = listOf(data)
                }

                // The tag prefix "diswtlistbt_" differs from the "diswtlist_" prefix used by the
                // content binder.
                LWActionIntroActivity.startWithExtras(this@WorkoutListActivity, 0, workoutListData, 4, "diswtlistbt_" + workoutList.id
                        ,sourcePage, sourcePosition )
            }

        }))
        recyclerView!!.adapter = adapter
    }

    private fun fillAdapter() {
        // Copies into a new ArrayList, so the adapter does not hold the same list object as
        // workoutList.
        val data = ArrayList<WorkoutData>().apply {
            addAll(workoutList.workoutDataList)
        }
        adapter.items = data
    }

    /**
     * Shared by the back key, the toolbar home button, both back buttons and the missing-data path
     * in initData.
     */
    private fun exit() {
        finish()
    }

    /**
     * The view argument is ignored. getDetailLink is called again here, and this path is reachable
     * only when bindHeader found it non-null.
     */
    private fun openDetailLink(view: View) {
        openLink(this, workoutList.getDetailLink(this))
    }

    private fun reportPageView(name: String) {
        // Runs from onStart, so the page view and page start are logged each time the screen
        // becomes visible, not only on creation.
        EventLogger2.logPageView(name)
        EventLogger2.logPageStart(name)
    }

    private fun onAppBarOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // verticalOffset is 0 when fully expanded and minus totalScrollRange when fully collapsed,
        // so alpha goes from 0 to 1. For example, a range of 400 and an offset of -100 give 0.25:
        // the light search bar and toolbar are drawn at 0.25 and the header at 0.75.
        val alpha = abs(verticalOffset / appBarLayout.totalScrollRange.toFloat())
        searchLayoutLight?.alpha = alpha
        headLayout!!.alpha = 1 - alpha
        toolbar.alpha = alpha
    }

    private fun initAppBarListener() {
        // Made visible but fully transparent, so the light search bar stays unseen until scrolling
        // raises its alpha.
        searchLayoutLight?.visibility = View.VISIBLE
        searchLayoutLight?.alpha = 0f
        appBar?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener(::onAppBarOffsetChanged))
    }

    private fun onBackClick(view: View) {
        exit()
    }

    private fun onBackLightClick(view: View) {
        exit()
    }

    private fun hideSearchLayouts() {
        // Despite the name, no view is hidden here. Default margins are applied to both search
        // layouts, the toolbar and the top spacer. Safe calls skip views missing from the layout,
        // but the toolbar is used directly.
        searchLayoutLight?.let { it.applyDefaultMargins() }
        searchLayout?.let { it.applyDefaultMargins() }
        toolbar.applyDefaultMargins()
        topSpace?.let { it.applyDefaultMargins() }
    }

    private fun styleSearchView() {
        try {
            searchView?.run {
                // The return inside run exits styleSearchView itself, so when the text field is
                // missing the iconified flag, hint and click listener below are not set either.
                val text = findViewById<EditText>(R.id.search_src_text) ?: return
                // set color of search text, hint
                text.setTextColor(ContextCompat.getColor(this@WorkoutListActivity, R.color.white))
                text.setHintTextColor(ContextCompat.getColor(this@WorkoutListActivity, R.color.white))
                // set font size
                if (TextUtils.equals(AppSettings.getInstance().getLanguage(this@WorkoutListActivity), StringDecoder.decode("", ""))) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this@WorkoutListActivity.resources.getDimension(R.dimen.sp_15))
                } else {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this@WorkoutListActivity.resources.getDimension(R.dimen.sp_17))
                }
                // set to default font
                text.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                // fix rtl
                if (AppSettings.getInstance().isRtl(this@WorkoutListActivity)) {
                    // Mirrors the whole search view for right-to-left languages. Applying -1 to
                    // the text field as well flips it back, so the text still reads normally
                    // inside the mirrored container.
                    this.scaleX = -1f
                    text.scaleX = -1f
                }
                findViewById<ImageView>(R.id.search_close_btn).setImageResource(R.drawable.explore_ic_search_delete)
                val magIcon = findViewById<ImageView>(R.id.search_mag_icon)
                // The cast requires LinearLayout params; a ClassCastException is caught below, and
                // it skips the remaining restyling steps.
                val params = magIcon.layoutParams as LinearLayout.LayoutParams
                params.leftMargin = 0
                magIcon.layoutParams = params
                findViewById<View>(R.id.search_plate).background = null
                findViewById<View>(R.id.submit_area).background = null

                // White tint and text suit the dark header variant; the light variant below sets
                // dark text colors and no icon tint.
                findViewById<ImageView>(R.id.search_mag_icon).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Outside the try block, so these steps still run after an exception during restyling (but
        // not after the early return).
        searchView?.setIconifiedByDefault(false)
        searchView?.queryHint = getString(R.string.explore_search_workouts)

        // A do-nothing listener makes the layout clickable, so taps on it are consumed rather than
        // passed to views beneath it.
        searchLayout?.setOnClickListener(EmptyClickListener())
    }

    /**
     * Same restyling as styleSearchView but with dark text and hint colors, no icon tint and no
     * click listener on its layout; its early return likewise skips the last two settings.
     */
    private fun styleSearchViewLight() {
        try {
            searchViewLight?.run {
                val text = findViewById<EditText>(R.id.search_src_text) ?: return
                // set color of search text, hint
                text.setTextColor(ContextCompat.getColor(this@WorkoutListActivity, R.color.explore_text_black_87))
                text.setHintTextColor(ContextCompat.getColor(this@WorkoutListActivity, R.color.explore_text_black_50))
                // set font size
                if (TextUtils.equals(AppSettings.getInstance().getLanguage(this@WorkoutListActivity), StringDecoder.decode("", ""))) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this@WorkoutListActivity.resources.getDimension(R.dimen.sp_15))
                } else {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this@WorkoutListActivity.resources.getDimension(R.dimen.sp_17))
                }
                // set to default font
                text.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                // fix rtl
                if (AppSettings.getInstance().isRtl(this@WorkoutListActivity)) {
                    this.scaleX = -1f
                    text.scaleX = -1f
                }
                findViewById<ImageView>(R.id.search_close_btn).setImageResource(R.drawable.explore_ic_search_delete)
                val magIcon = findViewById<ImageView>(R.id.search_mag_icon)
                val params = magIcon.layoutParams as LinearLayout.LayoutParams
                params.leftMargin = 0
                magIcon.layoutParams = params
                findViewById<View>(R.id.search_plate).background = null
                findViewById<View>(R.id.submit_area).background = null

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        searchViewLight?.setIconifiedByDefault(false)
        searchViewLight?.queryHint = getString(R.string.explore_search_workouts)
    }

    /**
     * Handles every click by doing nothing; used to absorb taps on the dark search layout.
     */
    class EmptyClickListener : ClickListener() {
        override fun onViewClick(view: View?) {
        }

    }

    companion object Launcher {

        @JvmField
        val EXTRA_WORKOUT_LIST = StringDecoder.decode("", "")
        @JvmField
        val EXTRA_UNUSED = StringDecoder.decode("", "")

        fun openLink(context: Context, detailLink: DetailLink) {
            // The target URL is detailLink.url followed by a decoded string and then the current
            // app language; url2 is forwarded unchanged.
            val intent = Intent(context, WorkoutLinkActivity::class.java).apply {
                val url = StringBuilder(detailLink.url).append(StringDecoder.decode("", "")).append(AppSettings.getInstance().getLanguage(context)).toString()
                putExtra(StringDecoder.decode("", ""), url)
                putExtra(StringDecoder.decode("", ""), detailLink.url2)
            }

            context.startActivity(intent)
        }

        @JvmStatic
        fun startWorkoutList(from: Activity?, workoutList: WorkoutListData?, sourcePage: String?, sourcePosition: Int): Boolean {
            // Returns false and starts nothing when the activity or collection is null or the
            // collection reports isOk as false. Otherwise it launches this screen with the
            // slide-in-from-right transition and returns true.
            if (workoutList != null && from != null && workoutList.isOk) {
                val intent = Intent(from, WorkoutListActivity::class.java).apply {
                    putExtra(StringDecoder.decode("", ""), workoutList)
                    putExtra(StringDecoder.decode("", ""), sourcePage)
                    putExtra(StringDecoder.decode("", ""), sourcePosition)
                }

                from.startActivity(intent)
                from.overridePendingTransition(R.anim.td_slide_in_right, R.anim.td_slide_out_left)
                return true
            }

            return false
        }
    }
}
