/*
 * Shows the gender step of the guide as a vertical list of four selectable rows and keeps the
 * chosen code in the shared guide info from WelcomeActivity. onPreInit builds the rows from the
 * stored code, and marks a row as selected only when that code is 1 to 4. initViews binds the rows
 * to a RecyclerView with spacing between them. A tap locks further clicks and plays a click
 * animation; its confirm callback reselects the row, saves its code and opens GuideAgeActivity.
 * onResume releases the click lock, so a user who comes back from the next page can choose again.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.MultiTypeAdapter
import binder.ItemBinder
import ui.AnimationHelper
import ui.TextStyler
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.GoalItem
import base.BaseActivity
import util.DensityUtils

class GuideGenderActivity : BaseActivity() {

    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null

    private lateinit var adapter: MultiTypeAdapter
    /**
     * Filled in onPreInit and read by initViews and updateSelection; reading it before onPreInit
     * runs throws, because it is lateinit.
     */
    private lateinit var items: List<GoalItem>

    /**
     * Marks every item whose id equals the tapped item's id and clears the rest, so one row shows
     * as chosen when ids are distinct; the caller must refresh the adapter afterwards for the rows
     * to redraw.
     */
    private fun updateSelection(selected: GoalItem) {
        items.forEach { item ->
            item.isSelected = selected.id == item.id
        }
    }

    override fun resetSelections() {
        // Code 0 matches none of the four rows, which start selected only for codes 1 to 4.
        WelcomeActivity.getGuideInfo().setGender(0)
    }

    override fun onPrimaryAction() {
        super.onPrimaryAction()
        // The bottom button and the secondary action both lead to the same next page.
        openActivity(GuideAgeActivity::class.java, null)
    }

    override fun onSecondaryAction() {
        super.onSecondaryAction()
        openActivity(GuideAgeActivity::class.java, null)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_gender_select_new
    }

    override fun getBottomButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getTitleResId(): Int? {
        return 2131821297
    }
    override fun getPageName(): String = StringDecoder.decode("", "")

    override fun onPreInit(bundle: Bundle?) {
        // Example: a stored gender of 2 makes only the second row start selected, while 0 leaves
        // all four rows unselected.
        val gender = WelcomeActivity.getGuideInfo().getGender()
        items = mutableListOf(
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_gender_male_selected,
                getString(2131821043),
                gender == 1,
                alpha = 0.8f
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_gender_female_selected,
                getString(2131820837),
                gender == 2,
                alpha = 0.8f
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_gender_nonbinary_selected,
                getString(2131821123),
                gender == 3,
                alpha = 0.8f
            ),
            GoalItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_gender_no_selected,
                getString(2131821131),
                gender == 4,
                alpha = 0.8f
            )
        )
    }

    override fun onPostInit() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setupProgress(3, 4, 1, 7, resources.getString(2131820575))
        titleView = findViewById(R.id.title_tv)
        titleView?.setText(getString(2131821666))
        TextStyler.styleTitle(titleView, resources)

        recyclerView = findViewById(R.id.recyclerview)
        recyclerView?.setLayoutManager(LinearLayoutManager(this))
        adapter = MultiTypeAdapter()
        // Gives no top gap when parent.h0(view) returns 0, and a gap of 12dp, converted to pixels
        // for this screen, above every other row.
        recyclerView?.i(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                if (parent.h0(view) == 0) {
                    rect.top = 0
                } else {
                    rect.top = DensityUtils.dpToPx(this@GuideGenderActivity, 12f)
                }
            }
        })
        adapter = MultiTypeAdapter().apply { register(GoalItem::class.java, ItemBinder(resources.getDimensionPixelSize(R.dimen.dp_80), resources.getDimensionPixelOffset(TextStyler.scaleDimen(R.dimen.sp_20)), object : ItemBinder.ItemClickListener<GoalItem> {
            override fun onItemClick(item: GoalItem, position: Int, view: View?, target: View?, label: TextView?) {
                // Drops taps while an earlier tap is still being handled. The lock is set before
                // the animation starts and cleared only in onResume, so a second tap cannot start
                // the navigation twice.
                if (isClickLocked()) return
                setClickLocked(true)
                val activity = this@GuideGenderActivity
                AnimationHelper.playClickAnimation(target, activity, object : AnimationHelper.DialogCallback {
                    override fun onConfirm() {
                        // The selection is updated before notifyDataSetChanged so the redrawn rows
                        // show the new state. The gender is saved before onPrimaryAction opens the
                        // next page.
                        updateSelection(item)
                        adapter.notifyDataSetChanged()
                        // map the selected item id to the stored gender code
                        val gender = when (item.id) {
                            StringDecoder.decode("", "") -> 2
                            StringDecoder.decode("", "") -> 1
                            StringDecoder.decode("", "") -> 3
                            else -> 4
                        }
                        // An id that matches none of the three branches is stored as 4, the same
                        // code that preselects the last row in onPreInit.
                        WelcomeActivity.getGuideInfo().setGender(gender)
                        activity.onPrimaryAction()
                    }
                })
            }
        })) }
        adapter.setItems(items)
        recyclerView?.setAdapter(adapter)
    }

    override fun isSwipeEnabled(): Boolean = true

    override fun hasBottomBar(): Boolean = true

    override fun onRestoreState(bundle: Bundle) {
    }

    override fun onDoubleOnclick(view: View) {
    }

    override fun onResume() {
        super.onResume()
        // Releases the lock taken in onItemClick, so taps work again after the user returns to
        // this page.
        setClickLocked(false)
    }

    override fun shouldTrackPageView(): Boolean = true

    companion object
}
