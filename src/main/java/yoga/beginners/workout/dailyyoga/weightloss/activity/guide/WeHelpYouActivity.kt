/*
 * Runs a guide page with a checklist of eight help topics in a RecyclerView. The checked choices
 * control the next button, are kept across state saving, and are logged when the user moves on.
 * restoreState builds the item maps, either as defaults or from saved indexes. initViews passes
 * those maps to HelpItemAdapter and sets the button's first state, and after that the adapter's
 * listener toggles the button. saveState and onNextClicked both scan the same maps for items whose
 * state value is 0. Next and skip both open FocusAreaActivity, but only next logs the choices.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.EventLogger as DialogHelper
import app.common.StringDecoder
import xj.HelpItemAdapter
import base.BaseActivity as BaseGuideActivity
import yoga.beginners.workout.dailyyoga.weightloss.R

class WeHelpYouActivity : BaseGuideActivity() {

    private var recyclerView: RecyclerView? = null
    private var adapter: HelpItemAdapter? = null
    /**
     * buildItems sets this to true whenever an item ends with state 0, and nothing sets it back to
     * false.
     */
    private var hasUncheckedItem = false
    /**
     * Each map holds the item's string resource and a state of 0 or 1. saveCheckedItems and
     * sendCheckedItemsEvents treat 0 as checked.
     */
    private var items: ArrayList<HashMap<String, Int>> = ArrayList()
    private val STATE_CHECKED_ITEM = StringDecoder.decode("", "")

    override fun getLayoutId(): Int {
        return R.layout.activity_we_help_you
    }

    override fun getBottomButtonId(): Int? {
        return R.id.bottom_btn_guide_page
    }

    override fun getTitleResId(): Int? {
        return R.string.leh_ykdnwh
    }

    override fun getPageKey(): String {
        return StringDecoder.decode("", "")
    }

    override fun getSkipViewId(): Int? {
        return R.id.guide_skip_tv
    }

    override fun initData() {
    }

    override fun onPageEntered() {
    }

    override fun onDoubleOnclick(view: View) {
    }

    override fun hasToolbar(): Boolean {
        return false
    }

    override fun hasBackButton(): Boolean {
        return true
    }


    override fun initViews(savedInstanceState: Bundle?) {
        val rst1 = resources.getString(R.string.leh_spd)
        setupProgress(1, 3, 2, 6, rst1)
        setupRecyclerView()
        // Sets the button's first state from the items as built. Later changes come only through
        // the adapter listener.
        updateSelection()
    }

    override fun onNextClicked() {
        sendCheckedItemsEvents()
        // Events are sent before the next page starts and are read from the current item states.
        startNextPage(FocusAreaActivity::class.java, null)
    }

    override fun onSkipClicked() {
        startNextPage(FocusAreaActivity::class.java, null)
    }

    /**
     * items is the list passed to the adapter in setupRecyclerView, so this must run before
     * initViews for rows to appear. With no saved list, the defaults are used.
     */
    override fun restoreState(bundle: Bundle?) {
        items = buildItems(bundle?.getIntegerArrayList(STATE_CHECKED_ITEM))
    }

    override fun saveState(bundle: Bundle) {
        saveCheckedItems(bundle)
    }



    private fun setupRecyclerView() {
        recyclerView = findViewById(R.id.help_you_recyclerview)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        adapter = HelpItemAdapter(this, items, object :
            HelpItemAdapter.HelpItemCheckListener {
            // Turns the next button on when the adapter reports true and off when it reports
            // false.
            override fun onCheckChanged(b: Boolean) {
                if (b) {
                    updateCheckState(this@WeHelpYouActivity, true)
                } else {
                    updateCheckState(this@WeHelpYouActivity, false)
                }
            }
        })
        recyclerView?.adapter = adapter
    }

    private fun buildItems(list: ArrayList<Int>?): ArrayList<HashMap<String, Int>> {
        val stringIDS = ArrayList<Int>()
        stringIDS.add(R.string.leh_bcp)
        stringIDS.add(R.string.lei_tw1)
        stringIDS.add(R.string.leh_ddp)
        stringIDS.add(R.string.leh_bcd)
        stringIDS.add(R.string.leh_tp)
        stringIDS.add(R.string.lei_fstp)
        stringIDS.add(R.string.leh_bccd)
        stringIDS.add(R.string.lei_gmh)
        val dataList = ArrayList<HashMap<String, Int>>()
        // index and item point to the same entry here, so both resource entries in a map hold the
        // same id.
        for ((index, item) in stringIDS.withIndex()) {
            val map: HashMap<String, Int> = HashMap()
            map[StringDecoder.decode("", "")] = item
            map[StringDecoder.decode("", "")] = stringIDS[index]
            // By default only the first item starts at 0 and the rest start at 1.
            if (index == 0) {
                map[StringDecoder.decode("", "")] = 0
            } else {
                map[StringDecoder.decode("", "")] = 1
            }

            //  Restore from saved state
            if (list != null) {
                if (list.contains(index)) {
                    map[StringDecoder.decode("", "")] = 0
                } else {
                    map[StringDecoder.decode("", "")] = 1
                }
            }
            val state = map[StringDecoder.decode("", "")]
            if (state == 0){
                hasUncheckedItem = true
            }

            dataList.add(map)
        }

        return dataList
    }

    /**
     * Stores the indexes of items at state 0 so buildItems can set exactly those back to 0 on
     * restore.
     */
    private fun saveCheckedItems(bundle: Bundle) {
        val checkedItems = ArrayList<Int>()
        items?.forEachIndexed { index, item ->
            if (item[StringDecoder.decode("", "")] == 0) {
                checkedItems.add(index)
            }
        }
        bundle.putIntegerArrayList(STATE_CHECKED_ITEM, checkedItems)
    }

    private fun sendCheckedItemsEvents() {
        // Logs one event for each item at state 0, using its 1-based position. For example, index
        // 3 is sent as "4".
        for (index in 0 until items.size) {
            val value = items[index][StringDecoder.decode("", "")]
            if (value == 0) {
                DialogHelper.logEvent(
                    this@WeHelpYouActivity,
                    StringDecoder.decode("", ""),
                    "${(index + 1)}"
                )
            }
        }
    }

    private fun updateCheckState(activity: WeHelpYouActivity, isChecked: Boolean) {
        if (isChecked) {
            activity.setNextEnabled(true)
        } else {
            activity.setNextEnabled(false)
        }
    }

    private fun updateSelection() {
        if (hasUncheckedItem) {
            setNextEnabled(true)
        } else {
            setNextEnabled(false)
        }
    }
}
