/*
 * Shows five reward options as a multi-select list in the onboarding flow, restores earlier
 * choices and stores the result before moving on. readArguments seeds selectedNames from the saved
 * goal text, then from the instance bundle if there is one. It builds the items and marks the
 * matching ones as selected. initViews has to run after that, because it hands those items to the
 * adapter, whose selection listener keeps selectedNames and the next button in sync. onNext and
 * onSkip both save the selected keys and an index code, then open BGuideWhenEventActivity,
 * differing in the coach-mode flag they set.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.GuideAdapter2
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import base.GuideRedirectActivity
import spacing.NormalItemConfig
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

class BGuideRewardActivity : GuideRedirectActivity() {

    private lateinit var items: List<NewGuideItem>
    private lateinit var adapter: GuideAdapter2

    private var recyclerView: RecyclerView? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    /**
     * Bundle key under which selectedNames survives activity recreation; readArguments reads it
     * and onSaveInstanceState writes it.
     */
    private val stateKey = StringDecoder.decode("", "")

    /**
     * Item keys the user has picked, used to restore and mark selection and to decide the initial
     * button state.
     */
    private val selectedNames = mutableListOf<String>()

    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_recyclerview
    }

    override fun getLogTag(): String {
        return StringDecoder.decode("", "")
    }

    override fun readArguments(bundle: Bundle?) {
        val savedGoal = UserPreferences.instance.getGoalText(this)
        if (!TextUtils.isEmpty(savedGoal)) {
            // The stored goal text is split into keys and each piece is appended; a piece matching
            // no item key simply marks nothing in refreshSelection.
            val list = savedGoal.split(StringDecoder.decode("", ""))
            list.forEach { selectedNames.add(it) }
        }
        // A saved instance bundle takes precedence over the stored preference: when it carries the
        // key, its list replaces everything gathered above.
        bundle?.getStringArrayList(stateKey)?.let { restored ->
            selectedNames.clear()
            selectedNames.addAll(restored)
        }
        items = listOf(
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_reward_1,
                getString(R.string.buying_new_clothes_gpt),
                alpha = 0.8f
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_reward_2,
                getString(R.string.going_on_vacation_gpt),
                alpha = 0.8f
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_reward_3,
                getString(R.string.share_on_social_media),
                alpha = 0.8f
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_reward_4,
                getString(R.string.take_photos_gpt),
                alpha = 0.8f
            ),
            NewGuideItem(
                StringDecoder.decode("", ""),
                R.drawable.ic_reward_5,
                getString(R.string.something_else),
                alpha = 0.8f
            )
        )

        // Must come after items is built, since it sets isSelected on each item whose key is in
        // selectedNames.
        refreshSelection()
    }

    private fun refreshSelection() {
        items.forEach { item ->
            item.isSelected = selectedNames.contains(item.key)
        }
    }

    override fun initData() = Unit

    /**
     * Left empty because the selection is written in onSaveInstanceState below.
     */
    override fun saveState(outState: Bundle) = Unit

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copied into an ArrayList because putStringArrayList only accepts that type.
        outState.putStringArrayList(stateKey, ArrayList(selectedNames))
    }

    override fun initViews(savedInstanceState: Bundle?) {
        updateProgressBar(20, 21)

        titleView = findViewById<TextView>(R.id.title_tv)?.apply {
            text = getString(R.string.ask_reward_gpt)
        }

        subtitleView = findViewById<TextView>(R.id.subtitle_tv)?.apply {
            visibility = View.GONE
        }

        recyclerView = findViewById<RecyclerView>(R.id.recyclerview)?.apply {
            layoutManager = LinearLayoutManager(this@BGuideRewardActivity)
        }

        val textSize =
            resources.getDimensionPixelSize(R.dimen.sp_20)
        val titleHeight =
            resources.getDimensionPixelSize(R.dimen.dp_94)
        val config = NormalItemConfig(
            showChoice = true,
            itemHeight = titleHeight,
            titleSize = textSize
        )
        adapter = GuideAdapter2(true, config).apply {
            setOnSelectionListener(object : GuideAdapter2.SelectionListener {
                override fun onSelectionChanged(position: Int) {
                    // The item's isSelected flag, as the adapter leaves it when it calls back,
                    // decides whether its key is added to or removed from selectedNames.
                    val item = items[position]
                    if (item.isSelected) {
                        selectedNames.add(item.key)
                    } else {
                        selectedNames.remove(item.key)
                    }
                    // The enabled state here comes from the items' flags, not from selectedNames.
                    updateButtonState(collectSelectedNames().isNotEmpty())
                }

                override fun onSelectionFinished() {
                    // ignore
                }
            })
        }
        recyclerView?.addItemDecoration(ItemOffsetDecoration())
        adapter.setItems(items)
        recyclerView?.adapter = adapter

        // Uses the restored selectedNames so a screen recreated with choices starts with the
        // button already enabled.
        updateButtonState(hasSelection())
    }

    override fun onBackPrepare() {
        // Going back clears the stored reward choice.
        UserPreferences.instance.setRewardWay(this, "")
    }

    override fun isSkipEnabled(): Boolean {
        return true
    }

    override fun needsConfirmation(): Boolean {
        return true
    }

    override fun getButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getButtonTextId(): Int? {
        return R.string.rp_next
    }

    override fun onNext() {
        super.onNext()
        OnboardingPrefs.instance.setCoachMode(false)
        saveRewardAndTrack()
        jumpToActivity(targetActivity = BGuideWhenEventActivity::class.java, extras = null)
    }

    override fun onSkip() {
        super.onSkip()
        OnboardingPrefs.instance.setCoachMode(true)
        saveRewardAndTrack()
        jumpToActivity(targetActivity = BGuideWhenEventActivity::class.java, extras = null)
    }

    override fun onDoubleOnclick(view: View) = Unit

    fun hasSelection(): Boolean {
        return selectedNames.isNotEmpty()
    }

    /**
     * Keys come out in list order, not in the order they were tapped.
     */
    private fun collectSelectedNames(): List<String> = items.filter { it.isSelected }.map { it.key }

    private fun saveRewardAndTrack() {
        val names = collectSelectedNames()
        // Stored even when nothing is selected, in which case the joined value is empty.
        val storedValue = names.joinToString(StringDecoder.decode("", ""))
        UserPreferences.instance.setRewardWay(this, storedValue)

        val scoreBuilder = StringBuilder()
        items.forEachIndexed { index, item ->
            if (item.isSelected) {
                // One-based positions are appended, each followed by the separator; with the
                // second and fourth items selected this appends 2, separator, 4, separator.
                scoreBuilder.append(index + 1).append(StringDecoder.decode("", ""))
            }
        }
        // Nothing is logged when no item is selected, for example on a skip without choices.
        if (scoreBuilder.isNotEmpty()) {
            // deleteCharAt drops the last character appended before the code is sent as both the
            // event value suffix and a user property.
            val code = scoreBuilder.apply { deleteCharAt(length - 1) }.toString()
            AnalyticsLogger.instance.logStringEvent(this, StringDecoder.decode("", ""), "reward_$code")
            AnalyticsLogger.instance.setUserProperty(StringDecoder.decode("", ""), code)
        }
    }

    companion object

    /**
     * Sets each item's top offset to zero, for the first position and all others alike.
     */
    class ItemOffsetDecoration : RecyclerView.ItemDecoration() {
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
