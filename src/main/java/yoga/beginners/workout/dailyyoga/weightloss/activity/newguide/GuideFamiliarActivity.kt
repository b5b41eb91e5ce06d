/*
 * Shows the three familiarity levels in a RecyclerView and stores the user's pick as the level on
 * the shared WelcomeActivity instance. Items are built from string and drawable resources, each
 * one pre-marked as selected when its level equals the stored level. Clicks pass through
 * LevelAdapter to a listener here that writes the level, or -1 for no choice, and turns the bottom
 * button on or off to match. Back clears the level, and next or skip opens the motivation screen.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.GuideItemAnimator as LevelItemAnimator
import ak.LevelAdapter
import bk.GuideItem
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import base.BaseActivity

class GuideFamiliarActivity : BaseActivity() {
    private var recyclerView: RecyclerView? = null
    private var adapter: LevelAdapter? = null
    private var titleTv: TextView? = null

    /**
     * Built once in initData and handed to the adapter, and the click listener reads back from
     * this same list by adapter position.
     */
    private val items = ArrayList<GuideItem>()


    /**
     * Three items, levels 1 to 3; a stored level of -1 matches none of them, so nothing starts
     * selected.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val phase1Title = resources.getString(2131820575)
        setStepProgress(1, 5, 1, 5, phase1Title)

        items.add(
            GuideItem(
                level = 1,
                isSelected = WelcomeActivity.Companion.getSharedInstance().getLevel() == 1,
                name = getString(2131821075),
                desc = getString(2131821072),
                def = getString(2131821078),
                iconRes = R.drawable.ic_new_guide_familiar_one,
                evaluateIconRes = R.drawable.ic_new_guide_familiar_evaluate_1
            )
        )
        items.add(
            GuideItem(
                level = 2,
                isSelected = WelcomeActivity.Companion.getSharedInstance().getLevel() == 2,
                name = getString(2131821076),
                desc = getString(2131821073),
                def = getString(2131821079),
                iconRes = R.drawable.ic_new_guide_familiar_two,
                evaluateIconRes = R.drawable.ic_new_guide_familiar_evaluate_2
            )
        )
        items.add(
            GuideItem(
                level = 3,
                isSelected = WelcomeActivity.Companion.getSharedInstance().getLevel() == 3,
                name = getString(2131821077),
                desc = getString(2131821074),
                def = getString(2131821080),
                iconRes = R.drawable.ic_new_guide_familiar_three,
                evaluateIconRes = R.drawable.ic_new_guide_familiar_evaluate_3
            )
        )
    }

    /**
     * Sets the step progress again with a different title, then connects the adapter, item
     * animator and layout manager to the list.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val stepTitle = resources.getString(2131820898)
        setStepProgress(1, 4, 1, 5, stepTitle)
        recyclerView = findViewById(R.id.recycler_view)
        titleTv = findViewById(R.id.title_tv)
        adapter = LevelAdapter()
        recyclerView?.itemAnimator = LevelItemAnimator()
        titleTv?.text = getString(2131821081)
        adapter?.setItems(items)
        // Reads the clicked item's isSelected flag as it stands when the click arrives; this
        // listener does not change it. A selected item stores its level, otherwise the level
        // becomes -1 and the button disables.
        adapter?.setOnItemClickListener(
            object : LevelAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    var item = items[position] ?: return
                    if (item.isSelected) {
                        WelcomeActivity.Companion.getSharedInstance().setLevel(item.level)
                        setBottomButtonEnabled(true)
                    } else {
                        WelcomeActivity.Companion.getSharedInstance().setLevel(-1)
                        setBottomButtonEnabled(false)
                    }
                }
            }
        )
        recyclerView?.adapter = adapter
        val layoutManager = LinearLayoutManager(this)
        recyclerView?.layoutManager = layoutManager
        // Restores the button state for a level that was already stored, such as after coming back
        // to this screen.
        setBottomButtonEnabled(WelcomeActivity.Companion.getSharedInstance().getLevel() != -1)
    }

    override fun getBottomButtonId(): Int = R.id.weight_bottom_bt

    override fun getBottomButtonTextId(): Int = 2131821297

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun getLayoutId(): Int = R.layout.activity_guide_familiar

    override fun showProgressBar(): Boolean = true

    override fun showBackButton(): Boolean = true

    /**
     * Moves on without writing the level here; it was already stored when an item was clicked.
     */
    override fun onNextClicked() {
        super.onNextClicked()
        startNextActivity(
            GuideMotivateActivity::class.java,
            null
        )
    }

    override fun onSkipClicked() {
        super.onSkipClicked()
        startNextActivity(
            GuideMotivateActivity::class.java,
            null
        )
    }

    /**
     * Resets the shared level to -1, so the next initData builds every item unselected and the
     * button starts disabled.
     */
    override fun onBackClicked() {
        WelcomeActivity.Companion.getSharedInstance().setLevel(-1)
    }

    override fun initListener() {}

    override fun showSkipButton(): Boolean = false

    /**
     * This screen keeps no state of its own to save; the chosen level lives on the shared
     * instance.
     */
    override fun saveState(outState: Bundle) {}

    override fun onDoubleOnclick(view: View) {}
}
