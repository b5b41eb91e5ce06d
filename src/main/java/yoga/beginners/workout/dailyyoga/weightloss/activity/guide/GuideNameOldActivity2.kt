/*
 * Runs one step of a guided onboarding flow in which the user picks one of four yoga familiarity
 * options from a list. The chosen level is written straight into the shared
 * WelcomeGuideActivity.store. buildItems reads that store to flag the matching option, and
 * onPageEntered and onSkipClicked reset it to -1. restoreState builds the option list, and
 * initViews hands the current list to an OptionAdapter whose selection callback feeds
 * applySelection. The skip and next paths both end in moveToNextActivity, but only the next path
 * logs an event first.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.EventLogger as DialogHelper
import app.common.StringDecoder
import xj.AdapterListeners
import xj.OptionAdapter
import base.BaseActivity as BaseGuideActivity
import yoga.beginners.workout.dailyyoga.weightloss.R

class GuideNameOldActivity2 : BaseGuideActivity() {
    companion object {
        @JvmField
        val TAG = StringDecoder.decode("", "")
    }

    private var recyclerView: RecyclerView? = null
    private var adapter: OptionAdapter? = null
    /**
     * Each entry maps two decoded keys to a string resource id and a flag. The list starts empty
     * and restoreState replaces it.
     */
    private var items = ArrayList<HashMap<String, Int>>()
    private var titleView: TextView? = null

    public override fun onPreInit(savedInstanceState: Bundle?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_name_old2
    }


    private fun buildItems(): ArrayList<HashMap<String, Int>> {
        val data = ArrayList<HashMap<String, Int>>()
        // string resources of the four options
        val strIds = arrayListOf<Int>(
            2131821730,
            2131821727,
            2131821728,
            2131821729
        )
        // Every option starts with its flag set to 1.
        for (resId in strIds) {
            val map = HashMap<String, Int>()
            map[StringDecoder.decode("", "")] = resId
            map[StringDecoder.decode("", "")] = 1
            data.add(map)
        }
        // mark the option that matches the stored answer
        val data1 = WelcomeGuideActivity.store
        // Branches are checked in order, so if two levels shared a value the first would win. A
        // stored -1 or any other unmatched value leaves all four flags at 1.
        when (data1.getYogaFamiliarity()) {
            data1.getFamiliarityLevels().levelOne() -> {
                data[0][StringDecoder.decode("", "")] = 0
            }

            data1.getFamiliarityLevels().levelTwo() -> {
                data[1][StringDecoder.decode("", "")] = 0

            }

            data1.getFamiliarityLevels().levelThree() -> {
                data[2][StringDecoder.decode("", "")] = 0
            }

            data1.getFamiliarityLevels().levelFour() -> {
                data[3][StringDecoder.decode("", "")] = 0
            }
        }

        return data

    }

    /**
     * Puts the int 1 under a decoded key in a bundle and opens GuideWeightActivity through the
     * base class helper. Both skip and next use this.
     */
    private fun moveToNextActivity() {
        val intent = Bundle()
        intent.putInt(StringDecoder.decode("", ""), 1)
        startGuideActivity(GuideWeightActivity::class.java, intent)

    }



    override fun initViews(savedInstanceState: Bundle?) {
        titleView = findViewById<TextView>(R.id.guide_name_old_title) as TextView
        recyclerView = findViewById(R.id.familiar_with_yoga_recyclerview)
        titleView?.setText(getString(2131820944))
        val model = getString(2131820575)
        val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(this)
        setupGuideProgress(3, 3, 3, 5, model)
        recyclerView?.setLayoutManager(linearLayoutManager)
        // The adapter gets whatever list items references at this moment. A later restoreState
        // would point items at a new list that this adapter was never given.
        adapter = OptionAdapter(this, items, object : AdapterListeners.ItemSelectListener {
            override fun onItemSelected(view: View, isSelect: Boolean, index: Int, position: Boolean) {
                applySelection(isSelect, index)
            }
        })
        recyclerView?.setAdapter(adapter)

    }

    /**
     * Indexes 0 to 2 map to levels one to three, and any other index, such as 3, maps to level
     * four. Deselecting stores -1, the same cleared value used on page entry and skip.
     */
    private fun applySelection(isSelect: Boolean, index: Int) {
        if (isSelect) {
            val data = WelcomeGuideActivity.store
            data.setYogaFamiliarity(
                when (index) {
                    0 -> data.getFamiliarityLevels().levelOne()
                    1 -> data.getFamiliarityLevels().levelTwo()
                    2 -> data.getFamiliarityLevels().levelThree()
                    else -> data.getFamiliarityLevels().levelFour()

                }
            )
        } else {
            WelcomeGuideActivity.store.setYogaFamiliarity(-1)
        }

    }

    override fun isBackEnabled(): Boolean {
        return false
    }

    override fun isSkipEnabled(): Boolean {
        return true
    }

    override fun getBottomButtonId(): Int? {
        return R.id.next_btn
    }

    public override fun getTitleResId(): Int? = 2131821297


    /**
     * Clears the answer before leaving, so a skipped step records -1.
     */
    public override fun onSkipClicked() {
        WelcomeGuideActivity.store.setYogaFamiliarity(-1)
        moveToNextActivity()
    }

    override fun getPageKey() = StringDecoder.decode("", "")


    public override fun onPageEntered() {
        // Drops any earlier answer each time the page is entered.
        WelcomeGuideActivity.store.setYogaFamiliarity(-1)
    }

    public override fun onNextClicked() {
        val data = WelcomeGuideActivity.store
        val prevValue = data.getYogaFamiliarity()
        // Normalises the stored value for the event: -1, 1, 2 and 3 pass through unchanged, while
        // anything else, for example 0 or 7, is sent as 4.
        val act1 = when (prevValue) {
            -1 -> -1
            1 -> 1
            2 -> 2
            3 -> 3
            else -> 4
        }
        DialogHelper.sendEvent(this, StringDecoder.decode("", ""), act1.toString())
        moveToNextActivity()
    }




    override fun onViewReady() {
    }

    /**
     * Rebuilds the option list from the value currently in the store.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        items = buildItems()
    }

    override fun onDoubleOnclick(v: View) {

    }

    override fun getSkipViewId() = R.id.guide_skip_tv
}
