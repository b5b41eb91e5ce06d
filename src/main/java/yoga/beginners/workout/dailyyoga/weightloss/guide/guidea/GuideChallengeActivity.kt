/*
 * Presents an onboarding question as a list of expandable answer rows and records which one the
 * user picks. onCreateContent builds the rows and marks a row as selected when it matches the
 * restored answer. That answer comes from the saved instance state or, failing that, from
 * UserPreferences. initViews hands the rows to a GuideAdapter and keeps selectedAnswer and the
 * Next button in step with each tap. selectedAnswer is the shared state: it goes into the Bundle
 * on recreation, is cleared in preferences on back, and on Next or Skip it is stored, the selected
 * row positions go to AnalyticsLogger, and GuideDiscomfortActivity opens.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import adapter.GuideAdapter
import adapter.GuideItemAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import spacing.ExpandItem
import spacing.ExpandItemConfig
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

class GuideChallengeActivity : BaseActivity() {
    private var adapter: GuideAdapter? = null
    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private val items = mutableListOf<ExpandItem>()
    /**
     * Bundle key under which selectedAnswer survives activity recreation; onSaveInstanceState
     * writes it and onCreateContent reads it back.
     */
    private val answerKey = StringDecoder.decode("", "")
    /**
     * Id of the chosen row, or empty when none is chosen; an empty value keeps the Next button
     * disabled in both initViews and the click listener.
     */
    private var selectedAnswer: String = ""
    override fun onCreateContent(savedInstanceState: Bundle?) {
        val titleTxt = resources.getString(R.string.about_you)
        // The title text is title-cased before the base class applies its highlighting to it.
        setHighlightedTitle(3, 4, 6, 7, TextFormatter.toTitleCaseWords(titleTxt))
        // The stored preference is the default, and a saved instance state overrides it, falling
        // back to the preference when the Bundle lacks the key.
        val preVal = UserPreferences.getBiggestChallengeAnswer(this)
        selectedAnswer = preVal
        if (savedInstanceState != null)
            selectedAnswer = savedInstanceState.getString(answerKey, preVal)
        // Each row's second argument is true only when selectedAnswer equals that row's decoded
        // value, so a restored answer comes back as a selected row; this list is later handed to
        // the adapter in initViews and read by its click listener and by saveAnswers.
        items.add(ExpandItem(StringDecoder.decode("", ""), selectedAnswer == StringDecoder.decode("", ""), getString(R.string.new_guide_prefer_level_1_gpt), getString(R.string.fb_got_it),
                getString(R.string.new_guide_prefer_level_tip_1_gpt), R.drawable.ic_challenge_flexibility, R.drawable.ic_guide_ok))
        items.add(ExpandItem(StringDecoder.decode("", ""), selectedAnswer == StringDecoder.decode("", ""), getString(R.string.new_guide_prefer_level_2_gpt), getString(R.string.understood),
                getString(R.string.new_guide_prefer_level_tip_2_gpt), R.drawable.ic_challenge_wrong, R.drawable.ic_guide_ok))
        items.add(ExpandItem(StringDecoder.decode("", ""), selectedAnswer == StringDecoder.decode("", ""), getString(R.string.new_guide_prefer_level_3_gpt), getString(R.string.noted_gpt),
                getString(R.string.new_guide_prefer_level_tip_3_gpt), R.drawable.ic_challenge_breath, R.drawable.ic_guide_ok))
        items.add(ExpandItem(StringDecoder.decode("", ""), selectedAnswer == StringDecoder.decode("", ""), getString(R.string.new_guide_prefer_level_4_gpt), getString(R.string.hang_in_there),
                getString(R.string.new_guide_prefer_level_tip_4_gpt), R.drawable.ic_challenge_endurance, R.drawable.ic_guide_ok))

        items.add(ExpandItem(StringDecoder.decode("", ""), selectedAnswer == StringDecoder.decode("", ""), getString(R.string.new_guide_prefer_level_5_gpt), getString(R.string.stay_strong_gpt),
                getString(R.string.new_guide_prefer_level_tip_5_gpt), R.drawable.ic_challenge_core, R.drawable.ic_guide_ok))
        items.add(ExpandItem(StringDecoder.decode("", ""), selectedAnswer == StringDecoder.decode("", ""), getString(R.string.new_guide_prefer_level_6_gpt), getString(R.string.focus_up_gpt),
                getString(R.string.new_guide_prefer_level_tip_6_gpt), R.drawable.ic_challenge_focus, R.drawable.ic_guide_ok))

        items.add(ExpandItem(StringDecoder.decode("", ""), selectedAnswer == StringDecoder.decode("", ""), getString(R.string.new_guide_prefer_level_7_gpt), getString(R.string.take_it_easy),
                getString(R.string.new_guide_prefer_level_tip_7_gpt), R.drawable.ic_challenge_exertion, R.drawable.ic_guide_ok))
        items.add(ExpandItem(StringDecoder.decode("", ""), selectedAnswer == StringDecoder.decode("", ""), getString(R.string.new_guide_prefer_level_8_gpt), getString(R.string.no_problem_gpt),
                getString(R.string.new_guide_prefer_level_tip_8_gpt), R.drawable.ic_challenge_where, R.drawable.ic_guide_ok))
    }
    override fun getScreenName(): String {
        return StringDecoder.decode("", "")
    }
    override fun onPrepareData() {
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored next to the base class state so that onCreateContent can restore the choice after
        // recreation.
        outState.putString(answerKey, selectedAnswer)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        recyclerView = findViewById(R.id.recycler_view)
        val guideConfig = ExpandItemConfig(
            resources.getDimensionPixelSize(R.dimen.sp_20),
            dialogTitleSize = resources.getDimensionPixelSize(R.dimen.sp_18),
            dialogTipsSize = resources.getDimensionPixelSize(R.dimen.sp_17),
            textColor = ContextCompat.getColor(this, R.color.item_guide_title_color_selector))

        adapter = GuideAdapter(config = guideConfig)
        titleView = findViewById(R.id.title_tv)
        titleView?.text = getString(R.string.what_biggest_challenge_gpt)
        adapter?.setData(items)
        adapter?.setOnItemClickListener(object : GuideAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val item = items[position] ?: return
                // Uses the row's isSelect flag as it stands when the callback fires: a selected
                // row makes its id the answer, otherwise the answer is cleared, so a row left
                // unselected after the tap yields an empty answer and disables Next.
                selectedAnswer = if (item.isSelect) item.id else ""
                setNextButtonEnabled(!TextUtils.isEmpty(selectedAnswer))
            }
        })
        recyclerView?.setAdapter(adapter)
        recyclerView?.setItemAnimator(GuideItemAnimator())
        recyclerView?.setLayoutManager(LinearLayoutManager(this))
        // Sets the initial Next state from the restored answer, since no tap has happened yet.
        setNextButtonEnabled(!TextUtils.isEmpty(selectedAnswer))
    }
    override fun getLayoutId() = R.layout.activity_guide_expand_recyclerview
    override fun hasNextButton() = true
    override fun isNavigationEnabled(): Boolean {
        return true
    }
    override fun getNextViewId() = R.id.next_tv
    override fun getNextTextId() = R.string.rp_next
    /**
     * Skip and Next differ only in the flag passed to OnboardingPrefs.setShareEnabled, true here
     * and false on Next; both store the current answer and open GuideDiscomfortActivity.
     */
    override fun onSkipClicked() {
        super.onSkipClicked()
        OnboardingPrefs.setShareEnabled(true)
        saveAnswers()
        navigateTo(GuideDiscomfortActivity::class.java, null)
    }
    override fun onNextClicked() {
        super.onNextClicked()
        OnboardingPrefs.setShareEnabled(false)
        saveAnswers()
        navigateTo(GuideDiscomfortActivity::class.java, null)
    }
    override fun onBackClicked() {
        // Stores an empty answer, so the next onCreateContent reads empty as its default unless a
        // saved instance state supplies one.
        UserPreferences.saveBiggestChallengeAnswer(this, "")
    }
    override fun saveInstanceData(outState: Bundle) {
    }
    override fun onDoubleOnclick(view: View) {
    }

    // Stores the chosen answer and reports the selected positions to analytics.
    private fun saveAnswers() {
        UserPreferences.saveBiggestChallengeAnswer(this, selectedAnswer)
        // valueBuilder collects zero-based positions and idBuilder one-based positions, each
        // followed by the same decoded separator; with rows 0 and 2 selected, idBuilder holds 1,
        // separator, 3, separator.
        val valueBuilder = StringBuilder()
        val idBuilder = StringBuilder()
        items.forEachIndexed { index, it ->
            if (it.isSelect) {
                valueBuilder.append(index).append(StringDecoder.decode("", ""))
                idBuilder.append(index + 1).append(StringDecoder.decode("", ""))
            }
        }
        // valueBuilder is non-empty only when at least one row is selected, so with none selected
        // nothing is logged, although the empty answer was still stored above.
        if (!TextUtils.isEmpty(valueBuilder)) {
            // Drops the last character of each builder, the tail of the separator appended after
            // the final position.
            valueBuilder.deleteCharAt(valueBuilder.length - 1)
            idBuilder.deleteCharAt(idBuilder.length - 1)
            // The event value is challenge_ followed by the one-based list, and the same list is
            // then set as a user property.
            AnalyticsLogger.logStringEvent(
                this,
                StringDecoder.decode("", ""),
                "challenge_$idBuilder",
            )
            AnalyticsLogger.setUserProperty(
                StringDecoder.decode("", ""),
                idBuilder.toString(),
            )
        }
    }
}
