/*
 * Onboarding page where the user can pick any number of face areas, kept as string keys in
 * selectedAreas. initViews fills that list from UserPreferences, lets a saved instance state
 * replace it, and then passes one selected flag per key to GuideFaceFocusContainerB, with this
 * activity as the click listener. Each tap flips the item's flag and plays a tap animation. Only
 * when the animation ends do the list, the container highlight and the Next button change. Next
 * and Skip both write the list back as one joined string, report it through AnalyticsLogger and
 * open BGuideLifestyleActivity.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.animation.ButtonAnimator
import base.GuideRedirectActivity
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.FaceFocusItemView
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideFaceFocusContainerB

class BGuideImproveAreaActivity :
    GuideRedirectActivity(),
    FaceFocusItemView.FaceFocusItemListener<NewGuideItem> {
    /**
     * Bundle key for the selection list. onSaveInstanceState writes under it and initViews reads
     * from it, so both must use this same field.
     */
    private val bundleKey = StringDecoder.decode(
        "",
        ""
    )
    private lateinit var titleView: TextView
    private lateinit var focusContainer: GuideFaceFocusContainerB
    /**
     * Current selection as keys, in the order they were picked. The Next button is enabled only
     * while this is non-empty. initViews replaces it wholesale with the split preference value, so
     * it is a var.
     */
    private var selectedAreas: MutableList<String> = mutableListOf()

    override fun getLayoutResId(): Int = R.layout.activity_face_focus_b

    override fun getButtonId(): Int? = R.id.bottom_btn_guide_page
    override fun getButtonTextId(): Int? = R.string.rp_next

    override fun getLogTag(): String = StringDecoder.decode(
        "",
        ""
    )

    override fun getSkipViewId(): Int? = R.id.guide_skip_tv

    override fun isSkipEnabled(): Boolean = true

    fun isMultiSelectPage(): Boolean = true

    override fun readArguments(bundle: Bundle?) = Unit

    override fun initData() = Unit

    override fun initViews(savedInstanceState: Bundle?) {
        updateProgressBar(10, 21)
        titleView = findViewById(R.id.we_help_you_title)
        focusContainer = findViewById(R.id.guide_focus_container)

        // An empty stored string is skipped, so the list stays empty instead of holding the single
        // blank entry that split would return. The separator here has to match the one
        // saveSelectedAreas joins with.
        UserPreferences.getStatement(this).takeIf { it.isNotEmpty() }?.let { savedValue ->
            selectedAreas = savedValue.split(
                StringDecoder.decode(
                    "",
                    ""
                )
            ).toMutableList()
        }

        // Runs after the preference load, so a recreated activity shows the in-progress choice
        // rather than the persisted one. Clearing before addAll keeps the two sources from
        // merging.
        savedInstanceState
            ?.getStringArrayList(bundleKey)
            ?.let { restored ->
                selectedAreas.clear()
                selectedAreas.addAll(restored)
            }

        // Passes one boolean per key, each true when selectedAreas holds that key, and the
        // argument order has to line up with bindItems's parameters. This runs after both restore
        // steps, so the container starts in sync with the list.
        focusContainer.bindItems(
            selectedAreas.contains(
                StringDecoder.decode(
                    "",
                    ""
                )
            ),
            selectedAreas.contains(
                StringDecoder.decode(
                    "",
                    ""
                )
            ),
            selectedAreas.contains(
                StringDecoder.decode(
                    "",
                    ""
                )
            ),
            selectedAreas.contains(
                StringDecoder.decode(
                    "",
                    ""
                )
            ),
            selectedAreas.contains(
                StringDecoder.decode(
                    "",
                    ""
                )
            ),
            selectedAreas.contains(
                StringDecoder.decode(
                    "",
                    ""
                )
            ),
            selectedAreas.contains(
                StringDecoder.decode(
                    "",
                    ""
                )
            ),
            selectedAreas.contains(
                StringDecoder.decode(
                    "",
                    ""
                )
            ),
            this
        )
        // Sets the Next button from the restored list, for example disabled on a first visit with
        // nothing stored.
        updateNextButtonState()
    }

    override fun onDoubleOnclick(view: View) = Unit

    override fun saveState(outState: Bundle) = Unit

    /**
     * Copies into a new ArrayList because putStringArrayList takes an ArrayList, and the copy
     * keeps later edits to selectedAreas out of the saved state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(bundleKey, ArrayList(selectedAreas))
    }

    override fun onItemClick(
        item: NewGuideItem?,
        view: FaceFocusItemView
    ) {
        // A null item is ignored entirely: no vibration, no toggle, no animation.
        if (item == null) {
            return
        }
        VibrateHelper.vibrate(this)
        // The item flag flips now, but selectedAreas and the button only catch up in onFinished,
        // so the two disagree while the animation runs. handleSelectionChange reads this new flag
        // to decide whether to add or remove.
        item.isSelected = !item.isSelected
        ButtonAnimator.playTapAndHide(
            view,
            this,
            object : ButtonAnimator.AnimationCallback {
                override fun onFinished() {
                    handleSelectionChange(item)
                    // Same rule as updateNextButtonState. For example, removing the last remaining
                    // key disables Next.
                    val isEmpty = selectedAreas.isEmpty()
                    setNextButtonEnabled(!isEmpty)
                }
            }
        )
    }

    /**
     * Going back overwrites the stored area string with an empty one instead of keeping the
     * current selection.
     */
    override fun onBackPrepare() {
        UserPreferences.setArea(this, "")
    }

    /**
     * Next and Skip follow the same path: save the list, then open BGuideLifestyleActivity. They
     * differ only in the flag passed to OnboardingPrefs.setDarkMode, false here and true in
     * onSkip.
     */
    override fun onNext() {
        super.onNext()
        OnboardingPrefs.setDarkMode(false)
        saveSelectedAreas()
        startGuidePage(
            BGuideLifestyleActivity::class.java,
            null
        )
    }

    /**
     * Skip still saves whatever is selected. With an empty list the stored string is empty and
     * reportSelectedAreas returns before logging.
     */
    override fun onSkip() {
        super.onSkip()
        OnboardingPrefs.setDarkMode(true)
        saveSelectedAreas()
        startGuidePage(
            BGuideLifestyleActivity::class.java,
            null
        )
    }

    /**
     * Joins with a separator that must equal the one initViews splits on, so that two keys saved
     * here come back as the same two keys. Reporting happens only from here, after the write.
     */
    private fun saveSelectedAreas() {
        UserPreferences.setArea(
            this,
            selectedAreas.joinToString(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
        )

        reportSelectedAreas()
    }

    /**
     * Builds the analytics value from a fixed sequence of eight membership checks, so the output
     * follows that check order, not the order of the taps. Each matched key appends two decoded
     * pieces.
     */
    private fun reportSelectedAreas() {
        if (selectedAreas.isEmpty()) return

        val logValue = StringBuilder()

        if (
            selectedAreas.contains(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
        ) {
            logValue
                .append(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
                .append(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
        }

        if (
            selectedAreas.contains(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
        ) {
            logValue
                .append(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
                .append(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
        }

        if (
            selectedAreas.contains(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
        ) {
            logValue
                .append(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
                .append(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
        }

        if (
            selectedAreas.contains(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
        ) {
            logValue
                .append(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
                .append(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
        }

        if (
            selectedAreas.contains(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
        ) {
            logValue
                .append(StringDecoder.decode(
                    "",
                    ""
                ))
                .append(StringDecoder.decode(
                    "",
                    ""
                ))
        }

        if (
            selectedAreas.contains(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
        ) {
            logValue
                .append(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
                .append(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
        }

        if (
            selectedAreas.contains(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
        ) {
            logValue
                .append(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
                .append(
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
        }

        if (
            selectedAreas.contains(
                StringDecoder.decode(
                    "",
                    ""
                )
            )
        ) {
            logValue
                .append(StringDecoder.decode(
                    "",
                    ""
                ))
                .append(StringDecoder.decode(
                    "",
                    ""
                ))
        }

        // With two matched keys the builder holds name1, sep, name2, sep. deleteCharAt removes
        // exactly one character, leaving name1, sep, name2, so the trim is clean only while the
        // second piece appended per key is one character long.
        if (logValue.isNotEmpty()) {
            // drop the trailing separator
            logValue.deleteCharAt(logValue.length - 1)
            // The event value gets a focus_ prefix, while the user property below receives the
            // bare string.
            AnalyticsLogger.logStringEvent(
                this,
                StringDecoder.decode(
                    "",
                    ""
                ),
                "focus_$logValue"
            )
            AnalyticsLogger.setUserProperty(
                StringDecoder.decode(
                    "",
                    ""
                ),
                logValue.toString()
            )
        }
    }

    /**
     * Used once after restoring state; onItemClick repeats the same check inline.
     */
    private fun updateNextButtonState() {
        val hasSelection =
            selectedAreas.isNotEmpty()
        setNextButtonEnabled(hasSelection)
    }

    /**
     * Maps the tapped item's key to one of eight branches, each of which sets the matching
     * highlight on focusContainer and adds or removes that key. A key that matches no branch
     * changes neither the container nor the list, although onItemClick has already flipped
     * item.isSelected. add does not check for an existing entry, so the list stays free of
     * duplicates only because adds and removes alternate with the toggled flag.
     */
    private fun handleSelectionChange(
        item: NewGuideItem
    ) {
        val selected = item.isSelected
        when (item.key) {
            StringDecoder.decode(
                "",
                ""
            ) -> {
                // Highlight and list change use the same selected value, so within a branch they
                // cannot diverge.
                focusContainer.setCheekSelected(selected)
                if (selected) {
                    selectedAreas.add(
                        StringDecoder.decode(
                            "",
                            ""
                        )
                    )
                } else {
                    selectedAreas.remove(
                        StringDecoder.decode(
                            "",
                            ""
                        )
                    )
                }
            }

            StringDecoder.decode(
                "",
                ""
            ) -> {
                focusContainer.setMouthSelected(selected)
                if (selected) {
                    selectedAreas.add(
                        StringDecoder.decode(
                            "",
                            ""
                        )
                    )
                } else {
                    selectedAreas.remove(
                        StringDecoder.decode(
                            "",
                            ""
                        )
                    )
                }
            }

            StringDecoder.decode(
                "",
                ""
            ) -> {
                focusContainer.setJawlineSelected(selected)
                if (selected) {
                    selectedAreas.add(
                        StringDecoder.decode(
                            "",
                            ""
                        )
                    )
                } else {
                    selectedAreas.remove(
                        StringDecoder.decode(
                            "",
                            ""
                        )
                    )
                }
            }

            StringDecoder.decode(
                "",
                ""
            ) -> {
                focusContainer.setForeheadSelected(selected)
                if (selected) {
                    selectedAreas.add(
                        StringDecoder.decode(
                            "",
                            ""
                        )
                    )
                } else {
                    selectedAreas.remove(
                        StringDecoder.decode(
                            "",
                            ""
                        )
                    )
                }
            }

            StringDecoder.decode(
                "",
                ""
            ) -> {
                focusContainer.setNeckSelected(selected)
                if (selected) {
                    selectedAreas.add(
                        StringDecoder.decode(
                            "",
                            ""
                        )
                    )
                } else {
                    selectedAreas.remove(
                        StringDecoder.decode(
                            "",
                            ""
                        )
                    )
                }
            }

            StringDecoder.decode(
                "",
                ""
            ) -> {
                focusContainer.setEyeSelected(selected)
                if (selected) {
                    selectedAreas.add(
                        StringDecoder.decode(
                            "",
                            ""
                        )
                    )
                } else {
                    selectedAreas.remove(
                        StringDecoder.decode(
                            "",
                            ""
                        )
                    )
                }
            }

            StringDecoder.decode(
                "",
                ""
            ) -> {
                focusContainer.setNoseSelected(selected)
                if (selected) {
                    selectedAreas.add(
                        StringDecoder.decode(
                            "",
                            ""
                        )
                    )
                } else {
                    selectedAreas.remove(
                        StringDecoder.decode(
                            "",
                            ""
                        )
                    )
                }
            }

            StringDecoder.decode(
                "",
                ""
            ) -> {
                focusContainer.setChinSelected(selected)
                if (selected) {
                    selectedAreas.add(
                        StringDecoder.decode(
                            "",
                            ""
                        )
                    )
                } else {
                    selectedAreas.remove(
                        StringDecoder.decode(
                            "",
                            ""
                        )
                    )
                }
            }
        }
    }

    companion object
}
