/*
 * Runs the onboarding gender step: three gender choices are shown in a RecyclerView through
 * GuideAdapter2, and a separate "not to say" row sits below them. initGenders builds the item list
 * from the value in UserPreferences, initViews wires the views, the layout and the adapter, and
 * bindClickListeners hooks up the separate row, so genders must exist before initViews hands it to
 * the adapter. Picking any option stores a number from 1 to 4 with setRepeatCount and then goes
 * through onNextClick, which logs the choice and opens GuideWorkoutPlaceActivity. The separate
 * row's icon selection is what marks the fourth choice when the event is logged.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.GuideAdapter2
import app.common.StringDecoder
import locale.LocaleHelper
import app.settings.OnboardingPrefs
import base.BaseActivity
import spacing.NormalItemConfig
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.toTitleCaseWords

class GuideGenderActivity : BaseActivity() {

    private lateinit var noneTitleTv: TextView
    private var titleTv: TextView? = null
    private var subtitleTv: TextView? = null
    private var loveIv: ImageView? = null
    private lateinit var noneSelectedIcon: ImageView
    private var recyclerView: RecyclerView? = null
    private lateinit var adapter: GuideAdapter2
    /**
     * Holds the three gender items in display order. clearGenderSelection mutates these same
     * objects, so initGenders must build the list before initViews or bindClickListeners touch it,
     * or the lateinit access throws.
     */
    private lateinit var genders: MutableList<NewGuideItem>
    private lateinit var notToSayLayout: LinearLayout

    companion object

    /**
     * Maps the stored count to a logged value: 1 stays 1, 2 stays 2, and anything else (0, 3, 4 or
     * -1) becomes 3. A selected icon on the separate row then overrides this to 4, so a stored 4
     * is reported as 4 only while that icon is selected.
     */
    private fun trackGenderSelection() {
        val completedCount = UserPreferences.instance.getCompletedCount(this)
        var genderValue = when (completedCount) {
            1 -> 1
            2 -> 2
            else -> 3
        }

        // Set for NOT_TO_SAY option
        if (noneSelectedIcon.isSelected) {
            genderValue = 4
        }

        // The event value carries the number in its name, for example gender_4 for the separate
        // row, while the user property holds the bare number.
        AnalyticsLogger.logStringEvent(this, StringDecoder.decode("", ""), "gender_$genderValue")
        AnalyticsLogger.setUserProperty(StringDecoder.decode("", ""), genderValue.toString())
    }

    /**
     * Unselects every list item in place and redraws the whole list, so no list item stays
     * highlighted once the separate row is the choice.
     */
    private fun clearGenderSelection() {
        genders.forEach { it.isSelected = false }
        adapter.notifyDataSetChanged()
    }

    override fun isBackEnabled(): Boolean = true
    override fun onBackClick() {
        // -1 matches none of the values 1 to 4 written on this screen.
        UserPreferences.instance.setRepeatCount(this, -1)
    }

    /**
     * Both exits log the choice and open the same next screen. They differ only in the reminder
     * flag passed to OnboardingPrefs: false here and true on skip.
     */
    override fun onNextClick() {
        super.onNextClick()
        OnboardingPrefs.setReminderSet(false)
        // For the separate row, the click handler selects the icon and stores 4 before calling
        // here, so this call logs 4.
        trackGenderSelection()
        openActivity(GuideWorkoutPlaceActivity::class.java, null)
    }
    override fun onSkipClick() {
        super.onSkipClick()
        OnboardingPrefs.setReminderSet(true)
        trackGenderSelection()
        openActivity(GuideWorkoutPlaceActivity::class.java, null)


    }

    override fun getLayoutResId(): Int = R.layout.activity_guide_gender_select_new

    override fun getNextButtonId(): Int? = R.id.next_tv

    override fun getNextButtonTextResId(): Int = R.string.rp_next

    override fun isNavigationEnabled(): Boolean = true

    override fun getPageName(): String = StringDecoder.decode("", "")

    override fun initGenders(savedInstanceState: Bundle?) {

        // Preselects the item whose position matches the stored value: 1 marks the first, 2 the
        // second and 3 the third. Any other value, including 4 or -1, leaves all three unselected.
        val completedCount = UserPreferences.instance.getCompletedCount(this)
        genders = mutableListOf(
            // Known genders
            NewGuideItem(
                key = StringDecoder.decode("", ""),
                imgRes = R.drawable.ic_gender_male_selected,
                title = getString(R.string.male),
                isSelected = completedCount == 1,
                alpha = 0.8f
            ),                NewGuideItem(
                key = StringDecoder.decode("", ""),
                imgRes = R.drawable.ic_gender_female_selected,
                title = getString(R.string.female),
                isSelected = completedCount == 2,
                alpha = 0.8f
            ),                NewGuideItem(
                key = StringDecoder.decode("", ""),
                imgRes = R.drawable.ic_gender_nonbinary_selected,
                title = getString(R.string.non_binary),
                isSelected = completedCount == 3,
                alpha = 0.8f
            )
            // Non-committal option handled separately in bottom section
        )
    }

    override fun bindClickListeners() {
        // isClicked and setClicked(true) drop repeated taps until onResume resets the flag when
        // the screen is shown again.
        notToSayLayout.setOnClickListener {
            if (isClicked()) return@setOnClickListener
            setClicked(true)

            // The icon state and the stored 4 are set before onNextClick, because
            // trackGenderSelection reads the icon's selected state to report 4.
            noneSelectedIcon.isSelected = true
            UserPreferences.instance.setRepeatCount(this, 4)
            clearGenderSelection()
            onNextClick()
        }
        val completedCount = UserPreferences.instance.getCompletedCount(this)
        // Restores the separate row's selection when the stored value is 4, and clears the list in
        // case any item was marked.
        if(completedCount==4){
            noneSelectedIcon.isSelected = true
            clearGenderSelection()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the click guard after returning from the next screen; without this reset,
        // taps on the separate row would stay ignored.
        setClicked(false)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setStepHeader(3, 4, 1, 7, this.resources.getString(R.string.about_you).toTitleCaseWords())

        titleTv = findViewById(R.id.title_tv)
        subtitleTv = findViewById(R.id.subtitle_tv)
        loveIv = findViewById(R.id.love_iv)
        notToSayLayout = findViewById(R.id.not_to_say_ll)
        noneSelectedIcon = findViewById(R.id.none_selected_iv)
        noneTitleTv = findViewById(R.id.none_title_tv)


        // In right-to-left locales the icon and subtitle constraints are rewritten in code. The
        // icon is pinned to the parent's end, and the subtitle runs from the parent's start up to
        // the icon's start, with 12dp between them.
        if (LocaleHelper.isRtl(this)) {
            // 1. Move the Icon (loveIv)
            // We anchor it to the parent's end and position the text to its left.
            val loveParams = loveIv?.layoutParams as ConstraintLayout.LayoutParams?
            loveParams?.apply {
                // Anchor icon's END to parent's END
                startToStart = ConstraintLayout.LayoutParams.UNSET
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                // Clear the icon's END-to-START constraint
                endToStart = ConstraintLayout.LayoutParams.UNSET
            }
            loveIv?.layoutParams = loveParams

            // 2. Move the Text (subtitleTv)
            // We anchor it to the parent's start and position it immediately to the icon's left.
            val subtitleParams = subtitleTv?.layoutParams as ConstraintLayout.LayoutParams?
            subtitleParams?.apply {
                // Anchor text START to parent's START (Now its "start" is the flipped side)
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToStart = R.id.love_iv

                // Add spacing between the text and the icon
                marginEnd = resources.getDimensionPixelSize(R.dimen.dp_12)
                marginStart = 0
            }
            subtitleTv?.layoutParams = subtitleParams
            // Rebuilds the separate row with the title added first and the icon second, giving the
            // icon 8dp of left padding and 2dp of top padding.
            notToSayLayout.apply {
                removeAllViews()
                addView(noneTitleTv)

                noneSelectedIcon.setPadding(
                    resources.getDimensionPixelSize(R.dimen.dp_8),
                    resources.getDimensionPixelSize(R.dimen.dp_2),
                    0,
                    0
                )
                addView(noneSelectedIcon)
            }
        }

        titleTv?.text = getString(R.string.what_your_gender)
        recyclerView = findViewById(R.id.recyclerview)

        recyclerView?.layoutManager = LinearLayoutManager(this)


        // Both dimensions are read as pixel sizes and passed to NormalItemConfig for every list
        // row.
        val textSize =  this.resources.getDimensionPixelSize(R.dimen.sp_20)
        val itemHeight = this.resources.getDimensionPixelSize(R.dimen.dp_94)
        val config = NormalItemConfig(itemHeight = itemHeight, titleSize = textSize)
        adapter = GuideAdapter2(
            config = config
        )
        adapter.setSelectionListener(object : GuideAdapter2.SelectionListener {
            override fun onItemSelected(position: Int) {
                val gender = genders[position] ?: return

                // Converts the tapped item's key into the stored number. A key that matches none
                // of the three decoded keys falls through to 4.
                val genderValue = when(gender.key){
                    StringDecoder.decode("", "") -> 2
                    StringDecoder.decode("", "") -> 1
                    StringDecoder.decode("", "") -> 3
                    else -> 4
                }
                // Unselects the separate row so that only the tapped list item stands as the
                // choice.
                noneSelectedIcon.isSelected = false
                UserPreferences.instance.setRepeatCount(this@GuideGenderActivity, genderValue)
            }
            override fun onSelectionComplete() {
                onNextClick()
            }
        })
        recyclerView?.addItemDecoration(TopOffsetDecoration())
        adapter.setItems(genders)
        recyclerView?.adapter = adapter
    }



    override fun saveState(outState: Bundle) {
    }

    override fun onDoubleOnclick(view: View) {
    }


    /**
     * Sets every item's top offset to 0, the first position included.
     */
    class TopOffsetDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)

            if (position == 0) {
                outRect.top = 0
            } else {
                outRect.top = 0
            }
        }
    }
}
