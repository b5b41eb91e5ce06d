/*
 * Runs the onboarding step where the user picks body areas to focus on, keeping the choices as
 * string keys in selectedAreas. initViews fills that list from UserPreferences.getCoachName, or
 * from saved instance state when present, and passes one flag per area to the GuideFocusContainer.
 * Taps then flow through onItemClick and applyItemSelection, which keep the container and the list
 * in step. The next button is enabled only while the list is non-empty. Both next handlers store
 * the joined list and log analytics through saveFocusSelection, then open GuidePartActivity,
 * differing only in the flag given to OnboardingPrefs.setSoundEnabled.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.animation.ButtonAnimator
import base.BaseActivity
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.FocusItemView
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideFocusContainer

class GuideFocusActivity : BaseActivity(), FocusItemView.FocusItemListener<NewGuideItem> {

    companion object

    private lateinit var focusContainer: GuideFocusContainer

    private var titleTv: TextView? = null

    private val selectedKey: String = StringDecoder.decode("", "")
    /**
     * Keys of the chosen areas. getSelected returns this same list, so every add or remove through
     * it changes the state that gets saved.
     */
    private var selectedAreas: MutableList<String> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_focus_area_new
    }

    private fun getSelected(): MutableList<String> {
        return selectedAreas
    }

    override fun getSkipButtonId(): Int? {
        return R.id.guide_skip_tv
    }

    private fun updateNextState(enabled: Boolean) {
        setNextButtonEnabled(enabled)
    }

    override fun initData(data: Bundle?) {

    }

    override fun bindSeekBarListener() {

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // putStringArrayList needs an ArrayList, so the list is copied into a new one, which also
        // fixes the saved contents at this moment.
        outState.putStringArrayList(selectedKey, ArrayList(getSelected()))
    }

    override fun initViews(data: Bundle?) {
        setGuideProgress(1, 4, 2, 2, TextFormatter.toTitleCaseWords(resources.getString(R.string.goal)))
        val coachName = UserPreferences.getCoachName(this)
        // The stored preference is one joined string, and splitting it on the separator rebuilds
        // the list. An empty preference leaves the list empty.
        if (!TextUtils.isEmpty(coachName)) {
            for (item in coachName.split(StringDecoder.decode("", ""))) {
                getSelected().add(item)
            }
        }

        // Saved instance state replaces the preference-derived entries instead of merging with
        // them, which is why the list is cleared first.
        data?.getStringArrayList(selectedKey)?.let {
            getSelected().clear()
            getSelected().addAll(it)
        }

        titleTv = findViewById<TextView>(R.id.we_help_you_title)

        focusContainer = findViewById<GuideFocusContainer>(R.id.guide_focus_container)
        // Six flags, one per key, tell the container which areas start selected, and this activity
        // is passed as the tap listener.
        focusContainer.bindSelections(
            getSelected().contains(StringDecoder.decode("", "")),
            getSelected().contains(StringDecoder.decode("", "")),
            getSelected().contains(StringDecoder.decode("", "")),
            getSelected().contains(StringDecoder.decode("", "")),
            getSelected().contains(StringDecoder.decode("", "")),
            getSelected().contains(StringDecoder.decode("", "")),
            this
        )
        updateNextButton()
    }

    override fun onBackClicked() {
        // Going back stores an empty string as the area preference, so a return to this page
        // starts with nothing selected.
        UserPreferences.setAreaPreference(this, "")
    }

    /**
     * The item's flag flips at once, but the list, the container and the next button change only
     * when the tap animation's onFinished runs.
     */
    override fun onItemClick(item: NewGuideItem?, view: FocusItemView) {
        item?.let {
            VibrateHelper.vibrate(this)
            it.isSelected = !it.isSelected
            ButtonAnimator.playTapAndHide(view, this, object : ButtonAnimator.AnimationCallback {
                override fun onFinished() {
                    applyItemSelection(it)
                    updateNextState(getSelected().isNotEmpty())
                }
            })
        }
    }

    /**
     * Used once at start; later taps call updateNextState with the same non-empty test.
     */
    private fun updateNextButton() {
        if (getSelected().size == 0) {
            setNextButtonEnabled(false)
        } else {
            setNextButtonEnabled(true)
        }
    }

    override fun onNextClicked() {
        super.onNextClicked()

        OnboardingPrefs.setSoundEnabled(false)
        saveFocusSelection()

        val pageTitle = getString(R.string.part_x, StringDecoder.decode("", ""))
        val sectionTitle = getString(R.string.body_data)
        GuidePartActivity.LAUNCHER.start(this, pageTitle, sectionTitle, 107)

    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun isBottomBarEnabled(): Boolean {
        return true
    }

    override fun getNextButtonTextId(): Int? {
        return R.string.rp_next
    }

    override fun hasTopBar(): Boolean {
        return true
    }

    override fun getBottomButtonId(): Int? {
        return R.id.bottom_btn_guide_page
    }

    override fun onSaveExtras(outState: Bundle) {

    }

    override fun onDoubleOnclick(view: View) {

    }

    private fun saveFocusSelection() {
        val selectedList = getSelected()

        // The preference is written before the empty check, so an empty list stores an empty
        // joined string and logs nothing.
        UserPreferences.setAreaPreference(this, selectedList.joinToString(StringDecoder.decode("", "")))

        if (selectedList.size == 0) return

        val builder = StringBuilder()

        // If the list holds the key tested first, only that pair is written and the five per-area
        // checks are skipped. Otherwise each area present adds its own pair, in this fixed order
        // whatever the list's order.
        when {
            selectedList.contains(StringDecoder.decode("", "")) -> {
                builder.append(StringDecoder.decode("", ""))
                builder.append(StringDecoder.decode("", ""))
            }

            else -> {
                if (selectedList.contains(StringDecoder.decode("", "")))
                    builder.append(StringDecoder.decode("", "")).append(StringDecoder.decode("", ""))

                if (selectedList.contains(StringDecoder.decode("", "")))
                    builder.append(StringDecoder.decode("", "")).append(StringDecoder.decode("", ""))

                if (selectedList.contains(StringDecoder.decode("", "")))
                    builder.append(StringDecoder.decode("", "")).append(StringDecoder.decode("", ""))

                if (selectedList.contains(StringDecoder.decode("", "")))
                    builder.append(StringDecoder.decode("", "")).append(StringDecoder.decode("", ""))

                if (selectedList.contains(StringDecoder.decode("", "")))
                    builder.append(StringDecoder.decode("", "")).append(StringDecoder.decode("", ""))
            }
        }

        if (builder.isNotEmpty()) {
            // Drop the trailing separator
            builder.deleteCharAt(builder.length - 1)
            // The event and the user property carry the same built text; only the event adds the
            // focus_ prefix.
            AnalyticsLogger.logStringEvent(this, StringDecoder.decode("", ""), "focus_$builder")
            AnalyticsLogger.setUserProperty(StringDecoder.decode("", ""), builder.toString())
        }
    }

    /**
     * Same path as onNextClicked, except that sound is enabled instead of disabled.
     */
    override fun onNextClickedWithFlag() {
        super.onNextClickedWithFlag()
        OnboardingPrefs.setSoundEnabled(true)
        saveFocusSelection()

        val pageTitle = getString(R.string.part_x, StringDecoder.decode("", ""))
        val sectionTitle = getString(R.string.body_data)
        GuidePartActivity.LAUNCHER.start(this, pageTitle, sectionTitle, 107)


    }

    // Keeps the "all" entry in step with the container's state
    private fun syncAllFocus() {
        if (focusContainer.isAllSelected()) getSelected().add(StringDecoder.decode("", "")) else getSelected().remove(StringDecoder.decode("", ""))
    }

    /**
     * Each of the five area keys toggles its own region in the container, adds or removes its key
     * to match item.isSelected, and then re-checks the all entry through syncAllFocus. Any other
     * key calls setAllSelected, clears the list and, if selected, refills it with six keys.
     * Deselecting it therefore empties the list, and onItemClick then disables next.
     */
    private fun applyItemSelection(item: NewGuideItem) {
        val key = item.key
        when (key) {
            StringDecoder.decode("", "") -> { focusContainer.setArmSelected(item.isSelected); if (item.isSelected) getSelected().add(StringDecoder.decode("", "")) else getSelected().remove(StringDecoder.decode("", "")); syncAllFocus() }
            StringDecoder.decode("", "") -> { focusContainer.setSpineSelected(item.isSelected); if (item.isSelected) getSelected().add(StringDecoder.decode("", "")) else getSelected().remove(StringDecoder.decode("", "")); syncAllFocus() }
            StringDecoder.decode("", "") -> { focusContainer.setBellySelected(item.isSelected); if (item.isSelected) getSelected().add(StringDecoder.decode("", "")) else getSelected().remove(StringDecoder.decode("", "")); syncAllFocus() }
            StringDecoder.decode("", "") -> { focusContainer.setHipSelected(item.isSelected); if (item.isSelected) getSelected().add(StringDecoder.decode("", "")) else getSelected().remove(StringDecoder.decode("", "")); syncAllFocus() }
            StringDecoder.decode("", "") -> { focusContainer.setLegSelected(item.isSelected); if (item.isSelected) getSelected().add(StringDecoder.decode("", "")) else getSelected().remove(StringDecoder.decode("", "")); syncAllFocus() }
            else -> { focusContainer.setAllSelected(item.isSelected); getSelected().clear(); if (item.isSelected) { getSelected().add(StringDecoder.decode("", "")); getSelected().add(StringDecoder.decode("", "")); getSelected().add(StringDecoder.decode("", "")); getSelected().add(StringDecoder.decode("", "")); getSelected().add(StringDecoder.decode("", "")); getSelected().add(StringDecoder.decode("", "")) } }
        }
    }
}
