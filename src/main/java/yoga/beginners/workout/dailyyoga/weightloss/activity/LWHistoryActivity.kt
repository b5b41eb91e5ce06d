/*
 * Lists the whole workout history in one RecyclerView through ObvaViaAdapter, which works on the
 * shared items list. initData refills that list in a single request and runs again on each
 * RefreshEvent delivered on the main thread. Closing, by back or by the up arrow, first opens
 * LWIndexActivity when the page was launched from a workout's results and that screen is not
 * active.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseActivity
import app.state.TdWorkoutReporter
import base.ListItem
import events.RefreshEvent
import obvavia.ObvaViaAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * The whole workout history, week by week (the report's "view all"). A tap redoes a workout, its
 * "more" icon deletes it. Opened after a workout's results, back leads to the main screen.
 */
class LWHistoryActivity : BaseActivity() {

    /**
     * The same list instance is handed to the adapter, so refilling it and then notifying the
     * adapter updates the rows.
     */
    private val items = ArrayList<ListItem>()
    private var adapter: ObvaViaAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_lw_history

    override fun getPageName(): String = "LWHistoryActivity"

    override fun initViews() {
        adapter = ObvaViaAdapter(items, this)
        findViewById<RecyclerView>(R.id.history_list).apply {
            layoutManager = LinearLayoutManager(this@LWHistoryActivity)
            adapter = this@LWHistoryActivity.adapter
        }
    }

    override fun initData() {
        items.clear()
        // Asks TdWorkoutReporter for a page from 0 to Int.MAX_VALUE, so the history comes in one
        // call.
        items.addAll(TdWorkoutReporter.getHistoryPage(this, null, 0, Int.MAX_VALUE))
        adapter?.notifyDataSetChanged()
    }

    override fun initListeners() {
        supportActionBar?.setTitle(R.string.report_history)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: RefreshEvent) {
        initData()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow goes through onBackPressed, so it reaches finish() and its return to the
        // main screen.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun finish() {
        // Without this, closing a history opened from a workout's results could leave no main
        // screen behind it.
        if (intent.getBooleanExtra(EXTRA_FROM_RESULT, false) && !LWIndexActivity.isActive) {
            startActivity(Intent(this, LWIndexActivity::class.java))
        }
        super.finish()
    }

    override fun onDestroy() {
        // Closes any popup the adapter still shows before the window goes away.
        adapter?.dismissPopup()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_FROM_RESULT = "from_result"

        /** Opens the history; [fromResult] when a workout's results close into it. */
        @JvmStatic
        fun launch(activity: Activity?, fromResult: Boolean) {
            // A null activity opens nothing.
            activity ?: return
            activity.startActivity(Intent(activity, LWHistoryActivity::class.java).putExtra(EXTRA_FROM_RESULT, fromResult))
        }
    }
}
