package com.google.android.ui

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import app.base2.BaseActivity
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.avo.module.DisSearchConfigAdapter
import com.google.gson.avo.module.WorkoutData
import com.google.gson.avo.module.WorkoutListData
import explore.ConfigGroupLoader
import model.ConfigItem
import model.ExploreSection
import workouts.Analytics
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * The older search screen, opened from the plan tab's body-focus "more" link and from a search result page.
 * Its config adapter (a [DisSearchConfigAdapter], such as DisSearchAdapter) names the suggestion groups, draws
 * each suggestion as a chip and opens a clicked one. The search box shows, instead, the workouts and lists
 * whose name holds the text typed, as chips of the same adapter.
 */
class DisSearchActivity : BaseActivity() {

    private var configAdapter: DisSearchConfigAdapter? = null
    private var workouts: Map<Long, WorkoutData> = emptyMap()
    private var workoutLists: Map<Long, WorkoutListData> = emptyMap()
    private var sections: List<ExploreSection> = emptyList()
    private lateinit var groupsLayout: LinearLayout
    private lateinit var searchView: SearchView

    override fun getLayoutId(): Int = R.layout.activity_dis_search

    override fun getPageName(): String = "DisSearchActivity"

    override fun initViews() {
        groupsLayout = findViewById(R.id.ll_search_groups)
        searchView = findViewById(R.id.search_view_search)
    }

    @Suppress("UNCHECKED_CAST")
    override fun initData() {
        val adapterClass = intent.getSerializableExtra(EXTRA_ADAPTER_CLASS) as? Class<*>
        configAdapter = adapterClass?.getConstructor(DisSearchActivity::class.java)?.newInstance(this) as? DisSearchConfigAdapter
        val workoutMap = intent.getSerializableExtra(EXTRA_WORKOUT_MAP) as? Map<Long, WorkoutData>
        val workoutListMap = intent.getSerializableExtra(EXTRA_WORKOUT_LIST_MAP) as? Map<Long, WorkoutListData>
        val adapter = configAdapter ?: return
        Thread {
            // Without workouts handed in, the app's own catalogue is searched
            val allWorkouts = Analytics.loadWorkoutData(this, workoutMap ?: emptyMap())
            val allLists = Analytics.loadWorkoutLists(this, allWorkouts, workoutListMap ?: emptyMap())
            runOnUiThread {
                workouts = allWorkouts
                workoutLists = allLists
                ConfigGroupLoader().loadConfigGroups(this, adapter, allWorkouts, allLists) { loaded ->
                    sections = loaded
                    showSuggestions(searchView.query?.toString() ?: "")
                }
            }
        }.start()
    }

    override fun initListeners() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        searchView.setIconifiedByDefault(false)
        searchView.setQuery(intent.getStringExtra(EXTRA_SEARCH_TEXT) ?: "", false)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                showSuggestions(query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                showSuggestions(newText)
                return false
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** The suggestion groups for an empty [query], else the workouts and lists whose name holds it. */
    private fun showSuggestions(query: String) {
        val adapter = configAdapter ?: return
        groupsLayout.removeAllViews()
        val text = query.trim()
        if (text.isEmpty()) {
            for (section in sections) {
                addGroup(adapter, section.title, section.items)
            }
            return
        }
        val hits = ArrayList<ConfigItem>()
        workouts.values.filter { it.name?.contains(text, ignoreCase = true) == true }
            .mapTo(hits) { ConfigItem.workoutItem(it.id).withWorkoutData(it) }
        workoutLists.values.filter { it.name?.contains(text, ignoreCase = true) == true }
            .mapTo(hits) { ConfigItem.workoutListItem(it.id).withWorkoutListData(it) }
        addGroup(adapter, if (hits.isEmpty()) getString(R.string.no_result) else "", hits)
    }

    private fun addGroup(adapter: DisSearchConfigAdapter, title: String?, items: List<ConfigItem>) {
        val titleView = layoutInflater.inflate(R.layout.item_search_group_title, groupsLayout, false) as TextView
        titleView.text = title
        groupsLayout.addView(titleView)
        val flow = FlexboxLayout(this)
        flow.flexWrap = com.google.android.flexbox.FlexWrap.WRAP
        for (item in items) {
            flow.addView(adapter.addFlowItemView(this, flow, item))
        }
        groupsLayout.addView(flow, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    companion object {
        private const val EXTRA_SEARCH_TEXT = "search_text"
        private const val EXTRA_WORKOUT_MAP = "workout_map"
        private const val EXTRA_WORKOUT_LIST_MAP = "workout_list_map"
        private const val EXTRA_ADAPTER_CLASS = "adapter_class"

        /**
         * Opens the screen with [searchText] in its box, searching [workoutMap] and [workoutListMap] (the app's
         * catalogue when empty), with suggestions from [adapterClass]. [fromResult] tells that a search result
         * page opens it; back returns there either way.
         */
        @JvmStatic
        fun start(
            activity: Activity,
            searchText: String?,
            fromResult: Boolean,
            workoutMap: Map<Long, WorkoutData>?,
            workoutListMap: Map<Long, WorkoutListData>?,
            adapterClass: Class<out DisSearchConfigAdapter>,
        ) {
            val intent = Intent(activity, DisSearchActivity::class.java)
            intent.putExtra(EXTRA_SEARCH_TEXT, searchText)
            intent.putExtra(EXTRA_WORKOUT_MAP, HashMap(workoutMap ?: emptyMap()))
            intent.putExtra(EXTRA_WORKOUT_LIST_MAP, HashMap(workoutListMap ?: emptyMap()))
            intent.putExtra(EXTRA_ADAPTER_CLASS, adapterClass)
            activity.startActivity(intent)
        }
    }
}
