/*
 * An onboarding screen where the user picks body areas to focus on, keeping each choice as a
 * string key in selectedItems. initViews seeds that list from a stored preference, lets saved
 * instance state replace it, and passes one membership flag per area to the container, which
 * reports taps back through onItemClick. Each tap updates the container and the list only after
 * its tap animation finishes, and the Next button is enabled only while the list is non-empty.
 * Both Next and Skip write the list back to preferences as one joined string and open the
 * fitness-level screen.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.animation.ButtonAnimator
import base.GuideRedirectActivity
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.FocusItemViewB
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideFocusContainerB

class BGuideProblemAreasActivity : GuideRedirectActivity(), FocusItemViewB.FocusItemViewBListener<NewGuideItem> {
    private lateinit var titleView: TextView
    private lateinit var focusContainer: GuideFocusContainerB
    /**
     * Selected area keys in tap order; besides single areas it can hold the aggregate key that
     * syncContainerSelection adds when the container reports that every area is selected.
     */
    private var selectedItems: MutableList<String> = mutableListOf()
    /**
     * The same bundle key is used to write the list in onSaveInstanceState and to read it in
     * initViews.
     */
    private val stateKey: String = StringDecoder.decodeString("", "")

    companion object {}

    override fun getButtonId(): Int? {
        return R.id.bottom_btn_guide_page
    }

    override fun getButtonTextId(): Int? {
        return R.string.rp_next
    }

    override fun getSkipViewId(): Int? {
        return R.id.guide_skip_tv
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_focus_area_b
    }

    override fun readArguments(extras: Bundle?) {
    }

    override fun initData() {
    }

    override fun saveState(outState: Bundle) {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // The second argument evaluates to 21.
        updateProgressBar(6, 4 + 17)
        titleView = findViewById<TextView>(R.id.we_help_you_title)
        focusContainer = findViewById<GuideFocusContainerB>(R.id.guide_focus_container)
        // TextUtils.isEmpty is true for null and for an empty string, so either value leaves the
        // list empty; any other value splits into at least one entry.
        val rawAreas = UserPreferences.getCoachName(this)
        if (!TextUtils.isEmpty(rawAreas)) {
            for (area in rawAreas.split(StringDecoder.decodeString("", ""))) {
                selectedItems.add(area)
            }
        }
        // This runs after the preference seeding, so a recreated activity shows its in-progress
        // choices rather than the last saved ones; the saved list replaces the seeded one instead
        // of merging with it.
        savedInstanceState?.getStringArrayList(stateKey)?.let {
            selectedItems.clear()
            selectedItems.addAll(it)
        }
        // Eleven flags are passed, each true only if its key is in the list; passing this as the
        // listener routes item taps to onItemClick.
        focusContainer.updateItems(
            selectedItems.contains(StringDecoder.decodeString("", "")),
            selectedItems.contains(StringDecoder.decodeString("", "")),
            selectedItems.contains(StringDecoder.decodeString("", "")),
            selectedItems.contains(StringDecoder.decodeString("", "")),
            selectedItems.contains(StringDecoder.decodeString("", "")),
            selectedItems.contains(StringDecoder.decodeString("", "")),
            selectedItems.contains(StringDecoder.decodeString("", "")),
            selectedItems.contains(StringDecoder.decodeString("", "")),
            selectedItems.contains(StringDecoder.decodeString("", "")),
            selectedItems.contains(StringDecoder.decodeString("", "")),
            selectedItems.contains(StringDecoder.decodeString("", "")),
            this,
        )
        // A restored or seeded list with at least one entry starts with Next enabled.
        updateNextButtonState()
    }

    override fun isSkipEnabled(): Boolean {
        return true
    }

    override fun needsConfirmation(): Boolean {
        return true
    }

    override fun getLogTag(): String {
        return StringDecoder.decodeString("", "")
    }

    /**
     * The item's flag flips at once, but the container and selectedItems change only in the
     * animation callback, so until onFinished runs the list lags one tap behind the item. Ten keys
     * map to single-area setters; any other key is handled as the select-all item.
     */
    override fun onItemClick(dataItem: NewGuideItem?, view: FocusItemViewB) {
            // A null item is ignored: no vibration, toggle or animation.
            if (dataItem == null) return

            VibrateHelper.vibrate(this)
            // This toggle happens before the animation so the callback reads the new state and
            // adds or removes the key to match.
            dataItem.isSelected = !dataItem.isSelected

            ButtonAnimator.playTapAndHide(view, this, object : ButtonAnimator.AnimationCallback {
                override fun onFinished() {
                    when (dataItem.key) {
                        StringDecoder.decodeString("", "") -> {
                            focusContainer.setFaceSelected(dataItem.isSelected)
                            // On deselect, MutableList.remove drops only the first matching entry.
                            if (dataItem.isSelected) selectedItems.add(StringDecoder.decodeString("", "")) else selectedItems.remove(StringDecoder.decodeString("", ""))
                            // Every single-area change is followed by this sync, so the aggregate
                            // key follows whether the container now reports all areas selected.
                            syncContainerSelection()
                        }
                        StringDecoder.decodeString("", "") -> {
                            focusContainer.setBellySelected(dataItem.isSelected)
                            if (dataItem.isSelected) selectedItems.add(StringDecoder.decodeString("", "")) else selectedItems.remove(StringDecoder.decodeString("", ""))
                            syncContainerSelection()
                        }
                        StringDecoder.decodeString("", "") -> {
                            focusContainer.setBreastSelected(dataItem.isSelected)
                            if (dataItem.isSelected) selectedItems.add(StringDecoder.decodeString("", "")) else selectedItems.remove(StringDecoder.decodeString("", ""))
                            syncContainerSelection()
                        }
                        StringDecoder.decodeString("", "") -> {
                            focusContainer.setButtocksSelected(dataItem.isSelected)
                            if (dataItem.isSelected) selectedItems.add(StringDecoder.decodeString("", "")) else selectedItems.remove(StringDecoder.decodeString("", ""))
                            syncContainerSelection()
                        }
                        StringDecoder.decodeString("", "") -> {
                            focusContainer.setArmSelected(dataItem.isSelected)
                            if (dataItem.isSelected) selectedItems.add(StringDecoder.decodeString("", "")) else selectedItems.remove(StringDecoder.decodeString("", ""))
                            syncContainerSelection()
                        }
                        StringDecoder.decodeString("", "") -> {
                            focusContainer.setKneesSelected(dataItem.isSelected)
                            if (dataItem.isSelected) selectedItems.add(StringDecoder.decodeString("", "")) else selectedItems.remove(StringDecoder.decodeString("", ""))
                            syncContainerSelection()
                        }
                        StringDecoder.decodeString("", "") -> {
                            focusContainer.setNeckSelected(dataItem.isSelected)
                            if (dataItem.isSelected) selectedItems.add(StringDecoder.decodeString("", "")) else selectedItems.remove(StringDecoder.decodeString("", ""))
                            syncContainerSelection()
                        }
                        StringDecoder.decodeString("", "") -> {
                            focusContainer.setLegSelected(dataItem.isSelected)
                            if (dataItem.isSelected) selectedItems.add(StringDecoder.decodeString("", "")) else selectedItems.remove(StringDecoder.decodeString("", ""))
                            syncContainerSelection()
                        }
                        StringDecoder.decodeString("", "") -> {
                            focusContainer.setBackSelected(dataItem.isSelected)
                            if (dataItem.isSelected) selectedItems.add(StringDecoder.decodeString("", "")) else selectedItems.remove(StringDecoder.decodeString("", ""))
                            syncContainerSelection()
                        }
                        StringDecoder.decodeString("", "") -> {
                            focusContainer.setLowerBackSelected(dataItem.isSelected)
                            if (dataItem.isSelected) selectedItems.add(StringDecoder.decodeString("", "")) else selectedItems.remove(StringDecoder.decodeString("", ""))
                            syncContainerSelection()
                        }
                        // Any other key is treated as the "select all" item
                        else -> {
                            focusContainer.setAllSelected(dataItem.isSelected)
                            // Clearing first means deselecting leaves the list empty, and
                            // selecting rebuilds it without carrying over earlier entries.
                            selectedItems.clear()
                            if (dataItem.isSelected) {
                                // After select-all the list holds exactly these eleven entries;
                                // deselecting select-all leaves zero, which disables Next below.
                                selectedItems.add(StringDecoder.decodeString("", ""))
                                selectedItems.add(StringDecoder.decodeString("", ""))
                                selectedItems.add(StringDecoder.decodeString("", ""))
                                selectedItems.add(StringDecoder.decodeString("", ""))
                                selectedItems.add(StringDecoder.decodeString("", ""))
                                selectedItems.add(StringDecoder.decodeString("", ""))
                                selectedItems.add(StringDecoder.decodeString("", ""))
                                selectedItems.add(StringDecoder.decodeString("", ""))
                                selectedItems.add(StringDecoder.decodeString("", ""))
                                selectedItems.add(StringDecoder.decodeString("", ""))
                                selectedItems.add(StringDecoder.decodeString("", ""))
                            }
                        }
                    }
                    // This re-applies the non-empty rule from updateNextButtonState after every
                    // tap, so removing the last area disables Next at once.
                    if (selectedItems.isNotEmpty()) setNextButtonEnabled(true) else setNextButtonEnabled(false)
                }
            })
    }

    override fun onBackPrepare() {
        // Storing an empty string here means a later initViews finds nothing to seed, because
        // TextUtils.isEmpty skips the split.
        UserPreferences.setAreaPreference(this, "")
    }

    /**
     * The base handling runs first, then a flag is stored, the selection is saved, and the next
     * screen opens; onSkip follows the same order but stores the opposite flag value.
     */
    override fun onNext() {
        super.onNext()
        OnboardingPrefs.setDarkMode(false)
        saveSelections()
        jumpToActivity(BGuideFitnessLevelActivity::class.java, null)
    }

    override fun onSkip() {
        super.onSkip()
        OnboardingPrefs.setDarkMode(true)
        // Skip still saves the current list, so whatever is selected when the user skips is
        // stored; an empty list joins to an empty string.
        saveSelections()
        jumpToActivity(BGuideFitnessLevelActivity::class.java, null)
    }

    override fun onDoubleOnclick(view: View) {
    }

    /**
     * This asks the container for its aggregate state rather than counting entries in the list;
     * the key is added when the container reports all areas selected and removed when it does not.
     */
    private fun syncContainerSelection() {
        if (focusContainer.areAllSelected()) {
            selectedItems.add(StringDecoder.decodeString("", ""))
        } else {
            selectedItems.remove(StringDecoder.decodeString("", ""))
        }
    }

    private fun updateNextButtonState() {
        if (selectedItems.size == 0) {
            setNextButtonEnabled(false)
        } else {
            setNextButtonEnabled(true)
        }
    }

    /**
     * The list is copied into an ArrayList because putStringArrayList takes that type; later taps
     * do not change the saved copy.
     */
    protected override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(stateKey, ArrayList(selectedItems))
    }

    private fun saveSelections() {
        // The joined string is what initViews later reads back and splits into entries, and what
        // onBackPrepare clears.
        UserPreferences.setAreaPreference(this, selectedItems.joinToString(StringDecoder.decodeString("", "")))
    }
}
