/*
 * Presents an onboarding step where the user picks a gender from three list rows or from a
 * separate not-to-say row, then opens BGuideWorkoutBeginActivity. readArguments builds the three
 * row items and marks one checked from the code stored in UserPreferences. initViews finds the
 * views, mirrors the layout for right-to-left locales and connects GuideAdapter2 to the list.
 * initData wires up the not-to-say row. Each choice is written back through
 * UserPreferences.setRepeatCount as a code from 1 to 4, or -1 on back, and both next and skip log
 * the choice through saveGenderChoice before leaving.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import base.GuideRedirectActivity
import adapter.GuideAdapter2
import locale.LocaleHelper
import spacing.NormalItemConfig
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

class BGuideGenderActivity : GuideRedirectActivity() {
    private var title: TextView? = null
    private var subtitle: TextView? = null
    private var love: ImageView? = null
    private var recycler: RecyclerView? = null
    private lateinit var adapter: GuideAdapter2
    /**
     * Rows in display order: male, female, non-binary. Adapter positions index this list directly,
     * so its order must match the data given to the adapter.
     */
    private lateinit var genders: MutableList<NewGuideItem>
    private lateinit var notToSay: LinearLayout
    /**
     * Its selected state marks the not-to-say choice, and saveGenderChoice reads that state.
     */
    private lateinit var noneSelected: ImageView
    private lateinit var noneTitle: TextView

    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_gender_select_new
    }

    override fun getButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getButtonTextId(): Int? {
        return R.string.rp_next
    }

    override fun getLogTag(): String {
        return StringDecoder.decode("", "")
    }

    override fun readArguments(extras: Bundle?) {
        // The stored code decides which row starts checked: 1 is male, 2 female and 3 non-binary.
        // Any other value, such as 4 or -1, leaves all three rows unchecked.
        val repeatCount: Int = UserPreferences.getCompletedCount(this)
        val male: NewGuideItem =  NewGuideItem(
            StringDecoder.decode("", ""),
            R.drawable.ic_gender_male_selected,
            getString(R.string.male),
            repeatCount == 1
        )
        val female: NewGuideItem =  NewGuideItem(
            StringDecoder.decode("", ""),
            R.drawable.ic_gender_female_selected,
            getString(R.string.female),
            repeatCount == 2
        )
        val others: NewGuideItem =  NewGuideItem(
            StringDecoder.decode("", ""),
            R.drawable.ic_gender_nonbinary_selected,
            getString(R.string.non_binary),
            repeatCount == 3
        )
        genders = mutableListOf(male, female, others)
    }

    override fun initData() {
        notToSay.setOnClickListener { view: View? -> this.onNotToSayClick(view) }
        // Code 4 restores the not-to-say state by checking its icon and unchecking every row. This
        // needs notToSay and adapter from initViews and genders from readArguments, since all of
        // them are lateinit.
        if (UserPreferences.getCompletedCount(this) == 4) {
            noneSelected.setSelected(true)
            clearSelection()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        updateProgressBar(2, 21)

        title = findViewById<TextView?>(R.id.title_tv)
        subtitle = findViewById<TextView?>(R.id.subtitle_tv)
        love = findViewById<ImageView?>(R.id.love_iv)
        notToSay = findViewById<LinearLayout>(R.id.not_to_say_ll)
        noneSelected = findViewById<ImageView>(R.id.none_selected_iv)
        noneTitle = findViewById<TextView>(R.id.none_title_tv)
        // In right-to-left locales the heart icon is pinned to the parent's end, where 0 is
        // ConstraintLayout's parent id and -1 clears a constraint. The subtitle is then stretched
        // from the parent's start to the icon's start, with a 12dp end margin and no start margin.
        if (LocaleHelper.isRtl(this)) {
            var loveParams: ConstraintLayout.LayoutParams? = love?.layoutParams as ConstraintLayout.LayoutParams?
            if (loveParams != null) {
                loveParams.endToEnd = 0
            }
            if (loveParams != null) {
                loveParams.startToStart = -1
            }
            if (loveParams != null) {
                loveParams.endToStart = -1
            }
            if (love != null) {
                love!!.setLayoutParams(loveParams)
            }
            var subtitleParams: ConstraintLayout.LayoutParams? = subtitle?.layoutParams as ConstraintLayout.LayoutParams?
            if (subtitleParams != null) {
                subtitleParams.startToStart = 0
            }
            if (subtitleParams != null) {
                subtitleParams.endToStart = R.id.love_iv
            }
            if (subtitleParams != null) {
                subtitleParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.dp_12))
            }
            if (subtitleParams != null) {
                subtitleParams.setMarginStart(0)
            }
            if (subtitle != null) {
                subtitle!!.setLayoutParams(subtitleParams)
            }
            // Re-adding the children places the title before the check icon. The icon then gets
            // 8dp left padding and 2dp top padding.
            notToSay.removeAllViews()
            notToSay.addView(noneTitle)
            noneSelected.setPadding(getResources().getDimensionPixelSize(R.dimen.dp_8), getResources().getDimensionPixelSize(R.dimen.dp_2), 0, 0)
            notToSay.addView(noneSelected)
        }

        title?.setText(getString(R.string.what_your_gender))

        recycler = findViewById<RecyclerView?>(R.id.recyclerview)


        if (recycler != null) {
            recycler!!.setLayoutManager(LinearLayoutManager(this))
        }
        val size: Int = getResources().getDimensionPixelSize(R.dimen.sp_20)
        val cornerRadius: Int = getResources().getDimensionPixelSize(R.dimen.dp_94)
        // cornerRadius (dp_94) is passed as the row height, and size (sp_20) as the title text
        // size.
        val itemConfig: NormalItemConfig = NormalItemConfig(
            itemHeight = cornerRadius,
            titleSize = size
        )
        adapter = GuideAdapter2(config = itemConfig)
        adapter.setSelectionListener(object : GuideAdapter2.SelectionListener {
            override fun onItemSelected(position: Int) {
                val guideItem: NewGuideItem? = genders.get(position)
                if (guideItem == null) {
                    return
                }
                // Stays 4 when the item's key matches none of the three decoded keys; otherwise 2,
                // 1 or 3 is stored. Clearing noneSelected lets saveGenderChoice use this list code
                // instead of forcing 4.
                var type: Int = 4
                if ((StringDecoder.decode("", "") == guideItem.key)) {
                    type = 2
                } else if ((StringDecoder.decode("", "") == guideItem.key)) {
                    type = 1
                } else if ((StringDecoder.decode("", "") == guideItem.key)) {
                    type = 3
                }

                noneSelected.setSelected(false)
                UserPreferences.setRepeatCount(this@BGuideGenderActivity, type)
            }

            override fun onNextClick() {
                onNext()
            }
        })
        recycler?.addItemDecoration(GuideItemDecoration())

        adapter.setData(genders)
        if (recycler != null) {
            recycler!!.setAdapter(adapter)
        }
    }

    private fun onNotToSayClick(view: View?) {
        // clicking blocks repeated taps while the jump is pending. onResume clears it, so the row
        // works again after the user returns.
        if (this.clicking) {
            return
        }
        this.clicking = true
        noneSelected.setSelected(true)
        UserPreferences.setRepeatCount(this, 4)
        clearSelection()

        onNext()
    }

    override fun onResume() {
        super.onResume()
        this.clicking = false
    }

    override fun isSkipEnabled(): Boolean {
        return true
    }

    override fun needsConfirmation(): Boolean {
        return true
    }

    /**
     * -1 matches no row code and is not 4, so on coming back to this screen readArguments and
     * initData leave everything unselected.
     */
    override fun onBackPrepare() {
        UserPreferences.setRepeatCount(this, -1)
    }

    override fun onNext() {
        super.onNext()
        // Next records false here, while skip records true. Both paths then log the choice and
        // open the same activity.
        OnboardingPrefs.setReminderSet(false)
        saveGenderChoice()
        this.jumpToActivity(BGuideWorkoutBeginActivity::class.java, null)
    }

    override fun onSkip() {
        super.onSkip()
        OnboardingPrefs.setReminderSet(true)
        saveGenderChoice()
        this.jumpToActivity(BGuideWorkoutBeginActivity::class.java, null)
    }

    private fun saveGenderChoice() {
        var gender: Int
        // Maps the stored code to the logged value: 1 stays 1, 2 stays 2, and anything else
        // becomes 3, so -1 after back gives 3. A checked not-to-say icon then overrides the result
        // to 4.
        when (UserPreferences.getCompletedCount(this)) {
            1 -> gender = 1
            2 -> gender = 2
            else -> gender = 3
        }

        if (noneSelected.isSelected()) {
            gender = 4
        }

        val logger: AnalyticsLogger = AnalyticsLogger
        // The event value is "gender_" followed by the code, for example gender_2. The user
        // property receives the bare code.
        logger.logStringEvent(this, StringDecoder.decode("", ""), "gender_" + gender)
        logger.setUserProperty(StringDecoder.decode("", ""), gender.toString())
    }

    override fun saveState(outState: Bundle) {
        // No state to save
    }

    override fun onDoubleOnclick(view: View) {
    }

    private fun clearSelection() {
        // Unchecks every row in place, then redraws the whole list, since any of the rows may have
        // been checked.
        for (i in 0..<genders.size) {
            genders.get(i).isSelected = false
        }

        adapter.notifyDataSetChanged()
    }

    /**
     * Sets a zero top offset for every item, the first included, so this decoration adds no
     * spacing between rows.
     */
    class GuideItemDecoration internal constructor() : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0
                return
            }

            outRect.top = 0
        }
    }

    companion object
}
