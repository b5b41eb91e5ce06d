/*
 * Shows goal options as toggleable views in a flow layout during onboarding, tracks which goal ids
 * the user picks, and stores them as one joined string before moving on. readArguments builds the
 * option list. initViews then seeds the selection from stored preferences, lets any saved instance
 * state replace it, marks each option and adds its view. Each toggle updates selectedGoals and
 * enables the next button only while at least one goal is chosen. Skip and next both save the
 * joined selection and open BGuideImproveAreaActivity, while going back stores an empty goal
 * string.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.os.Bundle
import android.view.View
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import app.ui.itemviews.GoalItemView
import base.GuideRedirectActivity
import com.nex3z.flowlayout.FlowLayout
import spacing.GoalItem
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper

class BGuideGoalActivity : GuideRedirectActivity() {

    /**
     * Key for the selection list in the instance-state bundle. onSaveInstanceState and initViews
     * must both use it so the list survives recreation.
     */
    private val bundleKey = StringDecoder.decode("", "")
    private val goalOptions = mutableListOf<GoalItem>()
    /**
     * Selected option ids in the order they were toggled. It is a var because initViews may
     * replace it with a list split from stored preferences.
     */
    private var selectedGoals = mutableListOf<String>()
    private lateinit var flowLayout: FlowLayout

    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_goal_b
    }

    override fun getButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getButtonTextId(): Int? {
        return when (this) {
            else -> R.string.rp_next
        }
    }

    override fun getLogTag(): String {
        return StringDecoder.decode("", "")
    }

    override fun isSkipEnabled(): Boolean {
        return true
    }

    override fun readArguments(bundle: android.os.Bundle?) {
        // Initialize goal options
        goalOptions.add(GoalItem(StringDecoder.decode("", ""), false, getString(R.string.agility_gpt)))
        goalOptions.add(GoalItem(StringDecoder.decode("", ""), false, getString(R.string.back_pain_relief_gpt)))
        goalOptions.add(GoalItem(StringDecoder.decode("", ""), false, getString(R.string.face_lift_gpt)))
        goalOptions.add(GoalItem(StringDecoder.decode("", ""), false, getString(R.string.better_sleep)))
        goalOptions.add(GoalItem(StringDecoder.decode("", ""), false, getString(R.string.body_sculpting)))
        goalOptions.add(GoalItem(StringDecoder.decode("", ""), false, getString(R.string.endurance)))
        goalOptions.add(GoalItem(StringDecoder.decode("", ""), false, getString(R.string.detox_gpt)))
        goalOptions.add(GoalItem(StringDecoder.decode("", ""), false, getString(R.string.activity_strength_training)))
        goalOptions.add(GoalItem(StringDecoder.decode("", ""), false, getString(R.string.energy_boost_gpt)))
        goalOptions.add(GoalItem(StringDecoder.decode("", ""), false, getString(R.string.fat_burning)))
        goalOptions.add(GoalItem(StringDecoder.decode("", ""), false, getString(R.string.flexibility)))
        goalOptions.add(GoalItem(StringDecoder.decode("", ""), false, getString(R.string.sleep_key_resylts_1)))
        goalOptions.add(GoalItem(StringDecoder.decode("", ""), false, getString(R.string.libido_boost_gpt)))
        goalOptions.add(GoalItem(StringDecoder.decode("", ""), false, getString(R.string.concentration_gpt)))
        goalOptions.add(GoalItem(StringDecoder.decode("", ""), false, getString(R.string.stress_relief)))
        goalOptions.add(GoalItem(StringDecoder.decode("", ""), false, getString(R.string.weight_loss)))

        // Restore selection state
        goalOptions.forEach { item ->
            if (isSelected(item.id)) {
                item.isSelected = true
            }
        }
    }

    override fun initData() {
        // Data is already initialized in readArguments
    }

    override fun saveState(outState: Bundle) {
    }

    protected override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // putStringArrayList needs an ArrayList, so the mutable list is copied into one.
        outState.putStringArrayList(bundleKey, ArrayList(selectedGoals))
    }

    override fun initViews(savedInstanceState: Bundle?) {
        updateProgressBar(9, 21)
        flowLayout = findViewById(R.id.flow_layout)

        // 从本地缓存读取已选择的 goals
        val saved = UserPreferences.instance.getAvatarUrl(this)
        // Splits on the same decoded delimiter that saveSelectedGoals joins with, so stored ids
        // come back as separate entries. An empty stored string leaves the selection empty.
        if (saved.isNotEmpty()) selectedGoals = saved.split(StringDecoder.decode("", "")).toMutableList()

        // Restore selection from savedInstanceState if available
        savedInstanceState?.getStringArrayList(bundleKey)?.let {
            // Saved instance state takes priority over stored preferences. Clear plus addAll keeps
            // the same list object rather than replacing it.
            selectedGoals.clear()
            selectedGoals.addAll(it)
        }

        // Initialize all items
        goalOptions.forEach { item ->
            item.isSelected = isSelected(item.id)
            val view = GoalItemView(this, item).apply {
                setOnSelectListener(object : GoalItemView.OnSelectListener {
                    override fun onSelect(item: GoalItem) {
                        VibrateHelper.vibrate(this@BGuideGoalActivity)
                        // The listener reads item.isSelected as the item's current state.
                        // Selecting appends the id, and deselecting removes its first occurrence.
                        if (item.isSelected) {
                            selectedGoals.add(item.id)
                        } else {
                            selectedGoals.remove(item.id)
                        }
                        updateNextButton()
                    }
                })
            }
            flowLayout.addView(view)
        }
        // Sets the initial button state after restoring, so an empty selection starts with next
        // disabled.
        updateNextButton()
    }

    private fun isSelected(id: String): Boolean {
        return selectedGoals.contains(id)
    }

    override fun onDoubleOnclick(view: View) {
        // 不处理双击事件
    }

    private fun updateNextButton() {
        // The button is enabled exactly when selectedGoals holds at least one id. For example,
        // toggling one goal on enables it, and toggling that goal off again disables it.
        updateButtonState(selectedGoals.isNotEmpty())
    }

    override fun onSkip() {
        super.onSkip()
        OnboardingPrefs.instance.setDarkMode(true)
        saveSelectedGoals()
        jumpToActivity(BGuideImproveAreaActivity::class.java, null)
    }

    override fun onNext() {
        super.onNext()
        OnboardingPrefs.instance.setDarkMode(false)
        saveSelectedGoals()
        jumpToActivity(BGuideImproveAreaActivity::class.java, null)
    }

    override fun onBackPrepare() {
        UserPreferences.instance.setGoal(this, "")
    }

    private fun saveSelectedGoals() {
        // An empty selection joins to an empty string, which initViews' isNotEmpty check treats as
        // no stored goals. Two ids "a" and "b" join into one string that initViews splits back
        // into both.
        var go = selectedGoals.joinToString(StringDecoder.decode("", ""))
        UserPreferences.instance.setGoal(this@BGuideGoalActivity, go)
    }
}
