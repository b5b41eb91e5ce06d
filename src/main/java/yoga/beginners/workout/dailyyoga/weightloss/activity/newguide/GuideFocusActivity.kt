/*
 * Runs a guide step where the user toggles arm, spine, belly, hip, leg and full-body items,
 * storing the chosen keys in the shared focusAreas collection of WelcomeActivity's shared
 * instance. initViews restores each item's checked state from that collection, and shows the
 * matching image, line and point views for each checked item. A click flips the GoalItem's
 * isChecked, plays a click animation, and only when the animation finishes does updateFocusItem
 * change the views. After that, rebuildSelectionList rewrites focusAreas from the item views, and
 * the next button is enabled when the collection is not empty. Both bottom actions open
 * GuideHinderReasonActivity.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import base.BaseActivity
import display.DisplayUtils
import app.common.StringDecoder
import ui.AnimationHelper
import ui.TextStyler
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.GoalItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.FocusItemView

/**
 * Acts as the click listener for every FocusItemView it binds, so all six items report back
 * through onItemClick.
 */
class GuideFocusActivity : BaseActivity(), FocusItemView.OnItemClickListener<GoalItem> {
    /**
     * The six selectable item views; the five body items each own an image, a line and a point
     * below, while fullBodyItem has none.
     */
    private lateinit var armItem: FocusItemView
    private lateinit var spineItem: FocusItemView
    private lateinit var bellyItem: FocusItemView
    private lateinit var hipItem: FocusItemView
    private lateinit var legItem: FocusItemView
    private lateinit var fullBodyItem: FocusItemView
    /**
     * Line views that are shown together with their item's image and point through
     * setImagesVisible.
     */
    private lateinit var armLine: ImageView
    private lateinit var spineLine: ImageView
    private lateinit var bellyLine: ImageView
    private lateinit var hipLine: ImageView
    private lateinit var legLine: ImageView
    private lateinit var armImg: ImageView
    private lateinit var spineImg: ImageView
    private lateinit var bellyImg: ImageView
    private lateinit var hipImg: ImageView
    private lateinit var legImg: ImageView
    /**
     * Point views that complete each item's trio of image, line and point.
     */
    private lateinit var armPoint: ImageView
    private lateinit var spinePoint: ImageView
    private lateinit var hipPoint: ImageView
    private lateinit var bellyPoint: ImageView
    private lateinit var legPoint: ImageView
    private lateinit var contentLayout: ConstraintLayout
    private lateinit var personImg: ImageView
    private lateinit var weHelpYouTitle: TextView

    override fun getLayoutId(): Int {
        return R.layout.activity_focus_area_new
    }

    override fun getSkipButtonId(): Int? {
        return R.id.guide_skip_tv
    }

    override fun getBottomButtonId(): Int? {
        return R.id.bottom_btn_guide_page
    }

    override fun hasBottomBar(): Boolean {
        return true
    }

    override fun onPreInit(savedInstanceState: Bundle?) {
    }

    /**
     * Binds the view fields first, because every later step reads them, then restores the
     * selection and adapts the layout.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        // str is reused to hold each item's title before that item is bound.
        var str = resources.getString(2131820898)
        val currentIndex = 1
        // With currentIndex 1, actualWeird is 4, so the header receives 1, 4, 5 and 6.
        val actualWeird = currentIndex + 3
        setupGuideHeader(currentIndex, actualWeird, actualWeird + 1, actualWeird + 2, str)
        armItem = findViewById(R.id.arm_tv)
        spineItem = findViewById(R.id.spine_tv)
        bellyItem = findViewById(R.id.belly_tv)
        hipItem = findViewById(R.id.hip_tv)
        legItem = findViewById(R.id.leg_tv)
        fullBodyItem = findViewById(R.id.fullbody_tv)
        armLine = findViewById(R.id.arm_line)
        spineLine = findViewById(R.id.spine_line)
        bellyLine = findViewById(R.id.belly_line)
        hipLine = findViewById(R.id.hip_line)
        legLine = findViewById(R.id.leg_line)
        armImg = findViewById(R.id.arm_img)
        spineImg = findViewById(R.id.spine_img)
        bellyImg = findViewById(R.id.belly_img)
        hipImg = findViewById(R.id.hip_img)
        legImg = findViewById(R.id.leg_img)
        armPoint = findViewById(R.id.arm_point)
        legPoint = findViewById(R.id.leg_point)
        bellyPoint = findViewById(R.id.belly_point)
        hipPoint = findViewById(R.id.hip_point)
        spinePoint = findViewById(R.id.spine_point)
        contentLayout = findViewById(R.id.content_layout)
        personImg = findViewById(R.id.person_img)
        weHelpYouTitle = findViewById(R.id.we_help_you_title)

        TextStyler.applyTextStyle(weHelpYouTitle, resources)
        // 更新所有显示
        val shared = WelcomeActivity.Companion.getSharedInstance()
        // result is true when the shared collection already holds this item's key, for example
        // when the user comes back to this page; that value sets both the checked flag and the
        // visibility of the trio.
        val result =
            shared
                .focusAreas
                .contains(StringDecoder.decode("", ""))
        str = getString(2131820601)
        armItem.bindItem(
            GoalItem(
                StringDecoder.decode("", ""),
                title = str,
                isChecked = result,
            ),
            this,
        )
        setImagesVisible(armImg, armLine, armPoint, result)

        val result1 =
            shared.focusAreas.contains(StringDecoder.decode("", ""))
        str = getString(2131821350)
        spineItem.bindItem(
            GoalItem(
                StringDecoder.decode("", ""),
                title = str, isChecked = result1,
            ),
            this,
        )
        setImagesVisible(spineImg, spineLine, spinePoint, result1)

        val result2 =
            shared.focusAreas.contains(StringDecoder.decode("", ""))
        str = getString(2131820620)
        bellyItem.bindItem(
            GoalItem(
                StringDecoder.decode("", ""),
                title = str, isChecked = result2,
            ),
            this,
        )
        setImagesVisible(bellyImg, bellyLine, bellyPoint, result2)

        val result3 =
            shared.focusAreas.contains(StringDecoder.decode("", ""))
        str = getString(2131820936)
        hipItem.bindItem(
            GoalItem(
                StringDecoder.decode("", ""),
                title = str, isChecked = result3,
            ),
            this,
        )
        setImagesVisible(hipImg, hipLine, hipPoint, result3)

        val result4 =
            shared.focusAreas.contains(StringDecoder.decode("", ""))
        str = getString(2131821002)
        legItem.bindItem(
            GoalItem(
                StringDecoder.decode("", ""),
                title = str, isChecked = result4,
            ),
            this,
        )
        setImagesVisible(legImg, legLine, legPoint, result4)
        // The full-body title is read before its key is checked; the full-body item is bound
        // without any image trio.
        str = getString(2131820870)

        val result5 =
            shared
                .focusAreas
                .contains(StringDecoder.decode("", ""))
        fullBodyItem.bindItem(
            GoalItem(
                StringDecoder.decode("", ""),
                title = str, isChecked = result5,
            ),
            this,
        )
        // Called after all items are bound, so the next button starts disabled whenever the shared
        // collection is empty.
        refreshNextButtonState()

        // Only screens whose DisplayUtils ratio is above 2.5 get the adjusted layout; every other
        // screen keeps the sizes from the XML layout.
        val d = DisplayUtils.getScreenRatio(this)
        if (d > 2.5f) {
            val e = DisplayUtils.getScreenWidth(this)
            val newW = e / 2
            val params1 = personImg.layoutParams as ConstraintLayout.LayoutParams
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, and the width becomes half the screen
            // width.
            params1.height = -2
            params1.width = newW
            params1.i = -1
            personImg.layoutParams = params1

            // The product newW * 1224 is computed as an Int and then divided as a float, so a 1080
            // px wide screen gives newW 540 and 660960 / 368 = 1796.08, which toInt truncates to a
            // height of 1796.
            val newH = (newW * 1224 / 368f).toInt()
            val params2 = (contentLayout.layoutParams as ConstraintLayout.LayoutParams)
            params2.j = -1
            params2.height = newH
            contentLayout.layoutParams = params2
        }
    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }

    override fun getTitleResId(): Int? {
        return 2131821297
    }

    override fun onPostInit() {
    }

    override fun onRestoreState(savedInstanceState: Bundle) {
    }

    override fun onDoubleOnclick(v: View) {
    }

    /**
     * The decoded string is the page name reported when shouldTrackPageView is true.
     */
    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun shouldTrackPageView(): Boolean {
        return true
    }

    /**
     * Flips the selection at once but delays every change to the views until the click animation
     * ends.
     */
    override fun onItemClick(
        item: GoalItem?,
        itemView: FocusItemView,
    ) {
        // A null item is ignored, so nothing is animated and no state changes.
        if (item == null) return
        ActivityHelper.handleClick(this)
        // 切换 isSelected 状态
        val newSelected = !item.isChecked
        // The GoalItem is updated before the animation, and updateFocusItem later reads this new
        // value.
        item.isChecked = newSelected

        AnimationHelper
            .playClickAnimation(
                itemView,
                this,
                object : AnimationHelper.DialogCallback {
                    // The order matters: rebuildSelectionList reads each view's isSelected, so it
                    // runs after updateFocusItem has applied setChecked, and the button state is
                    // read from the collection it has just rebuilt.
                    override fun onFinish() {
                        // 1. 更新 UI（显示/隐藏对应图片、分割线等）
                        onFocusItemChanged(this@GuideFocusActivity, item)

                        // 2. 更新全局选中列表
                        saveSelectedItems(this@GuideFocusActivity)

                        // 3. 刷新下一步按钮的启用状态
                        applyNextButtonState(this@GuideFocusActivity, WelcomeActivity.Companion.getSharedInstance().focusAreas.isNotEmpty())
                    }
                },
            )
    }

    /**
     * Empties the shared collection; the views are not changed here.
     */
    override fun resetSelections() {
        WelcomeActivity.Companion.getSharedInstance().focusAreas.clear()
    }

    /**
     * Runs the base handling first, then opens the next guide page without extras.
     */
    override fun onPrimaryAction() {
        super.onPrimaryAction()
        navigateTo(GuideHinderReasonActivity::class.java, null)
        onExitPlaceholder()
    }

    /**
     * Goes to the same next page as the primary action, without calling onExitPlaceholder.
     */
    override fun onSecondaryAction() {
        super.onSecondaryAction()
        navigateTo(GuideHinderReasonActivity::class.java, null)
    }

    private fun onExitPlaceholder() {
    }

    /**
     * Applies one checked state to all five body items and their trios; fullBodyItem is handled by
     * its caller.
     */
    private fun setAllItemsVisible(show: Boolean) {
        applyItemVisibility(armItem, armImg, armLine, armPoint, show)
        applyItemVisibility(spineItem, spineImg, spineLine, spinePoint, show)
        applyItemVisibility(bellyItem, bellyImg, bellyLine, bellyPoint, show)
        applyItemVisibility(hipItem, hipImg, hipLine, hipPoint, show)
        applyItemVisibility(legItem, legImg, legLine, legPoint, show)
    }

    /**
     * Keeps an item's checked state and its trio's visibility in step, so they never disagree
     * after a change.
     */
    private fun applyItemVisibility(
        item: FocusItemView,
        img: ImageView,
        line: ImageView,
        point: ImageView,
        show: Boolean,
    ) {
        // 更新选中状态
        item.setChecked(show)
        // 同步对应图片、分割线、实心点的可见性
        setImagesVisible(img, line, point, show)
    }

    /**
     * Derives the full-body state from the five body items: it is checked only when all five
     * report isSelected. Its key is then added to or removed from the shared collection.
     * rebuildSelectionList clears and refills that collection afterwards.
     */
    private fun syncFullBodySelection() {
        // 检查 arm 、spine 、belly 、hip 、leg
        val isSelected =
            armItem.isSelected &&
                spineItem.isSelected &&
                bellyItem.isSelected &&
                hipItem.isSelected &&
                legItem.isSelected

        if (isSelected) {
            fullBodyItem.setChecked(true)
            WelcomeActivity.Companion.getSharedInstance().focusAreas.add(StringDecoder.decode("", ""))
        } else {
            WelcomeActivity.Companion.getSharedInstance().focusAreas.remove(StringDecoder.decode("", ""))
            fullBodyItem.setChecked(false)
        }
    }

    /**
     * Branches on the clicked item's key: each of the five body keys updates just that item and
     * then re-checks full body.
     */
    private fun updateFocusItem(item: GoalItem) {
        when (item.key) {
            StringDecoder.decode("", "") -> {
                applyItemVisibility(armItem, armImg, armLine, armPoint, item.isChecked)
                syncFullBodySelection()
            }
            StringDecoder.decode("", "") -> {
                applyItemVisibility(hipItem, hipImg, hipLine, hipPoint, item.isChecked)
                syncFullBodySelection()
            }
            StringDecoder.decode("", "") -> {
                applyItemVisibility(legItem, legImg, legLine, legPoint, item.isChecked)
                syncFullBodySelection()
            }
            StringDecoder.decode("", "") -> {
                applyItemVisibility(bellyItem, bellyImg, bellyLine, bellyPoint, item.isChecked)
                syncFullBodySelection()
            }
            StringDecoder.decode("", "") -> {
                applyItemVisibility(spineItem, spineImg, spineLine, spinePoint, item.isChecked)
                syncFullBodySelection()
            }
            else -> {
                // Any other key is treated as full body, so checking it checks all five items and
                // shows every trio, and unchecking it clears them all.
                fullBodyItem.setChecked(item.isChecked)
                setAllItemsVisible(item.isChecked)
            }
        }
    }

    /**
     * Enables the next button when the shared collection has at least one entry; a size of 0
     * disables it.
     */
    private fun refreshNextButtonState() {
        if (
            WelcomeActivity.Companion
                .getSharedInstance()
                .focusAreas
                .size == 0
        ) {
            setNextEnabled(false)
        } else {
            setNextEnabled(true)
        }
    }

    private fun setImagesVisible(
        img: ImageView,
        line: ImageView,
        point: ImageView,
        show: Boolean,
    ) {
        // INVISIBLE rather than GONE keeps each hidden view's space, so the figure layout does not
        // shift when areas are toggled.
        if (show) {
            img.visibility = View.VISIBLE
            line.visibility = View.VISIBLE
            point.visibility = View.VISIBLE
        } else {
            img.visibility = View.INVISIBLE
            line.visibility = View.INVISIBLE
            point.visibility = View.INVISIBLE
        }
    }

    /**
     * These helpers can reach the activity's private methods because a companion object may access
     * its class's private members; the animation callback calls them with the activity passed in.
     */
    companion object {
        private fun saveSelectedItems(activity: GuideFocusActivity) {
            activity.rebuildSelectionList()
        }

        private fun applyNextButtonState(
            activity: GuideFocusActivity,
            enabled: Boolean,
        ) {
            activity.setNextEnabled(enabled)
        }

        private fun onFocusItemChanged(activity: GuideFocusActivity, item: GoalItem) {
            activity.updateFocusItem(item)
        }
    }

    /**
     * Rebuilds the shared collection from scratch based on the views, so any entries added
     * earlier, such as the full-body key from syncFullBodySelection, are replaced rather than
     * doubled.
     */
    private fun rebuildSelectionList() {
        val focusList = WelcomeActivity.Companion.getSharedInstance().focusAreas
        focusList.clear()
        if (armItem.isSelected) focusList.add(StringDecoder.decode("", ""))
        if (spineItem.isSelected) focusList.add(StringDecoder.decode("", ""))
        if (bellyItem.isSelected) focusList.add(StringDecoder.decode("", ""))
        if (hipItem.isSelected) focusList.add(StringDecoder.decode("", ""))
        if (legItem.isSelected) focusList.add(StringDecoder.decode("", ""))
        // The full-body key is added last, after the five body keys, whenever its view reports
        // isSelected.
        if (fullBodyItem.isSelected) focusList.add(StringDecoder.decode("", ""))
    }
}
