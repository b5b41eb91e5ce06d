/*
 * Onboarding page with a yes/no choice held in selectedOption as 1, 0, or -1 for none. initViews
 * seeds the option from UserPreferences and draws the matching highlight. Tapping yes runs onNext
 * and tapping no runs onSkip, so one tap both records the choice and leaves the page. Both paths
 * store the option and open BGuideSquatsActivity, and going back stores -1.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.os.Bundle
import android.view.View
import app.settings.OnboardingPrefs
import app.common.StringDecoder
import base.GuideRedirectActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.ShadowConstraintLayout

class BGuideLifestyleActivity : GuideRedirectActivity() {

    private lateinit var yesLayout: ShadowConstraintLayout
    private lateinit var noLayout: ShadowConstraintLayout
    /**
     * -1 means nothing is chosen, which updateSelectionUi draws as neither card highlighted.
     */
    private var selectedOption = -1

    override fun getLayoutResId(): Int = R.layout.activity_guide_lifestyle
    override fun getButtonId(): Int? = R.id.next_tv
    override fun getButtonTextId(): Int? = R.string.rp_next
    override fun getLogTag(): String = StringDecoder.decode("", "")

    override fun readArguments(bundle: Bundle?) = Unit

    override fun initData() = Unit

    override fun initViews(savedInstanceState: Bundle?) {
        updateProgressBar(11, 21)
        yesLayout = findViewById(R.id.yes_scl)
        noLayout = findViewById(R.id.no_scl)
        selectedOption = UserPreferences.getReminderHour(this)
        yesLayout.setOnClickListener { onYesClick(it) }
        noLayout.setOnClickListener { onNoClick(it) }
        updateSelectionUi()
    }

    override fun isSkipEnabled(): Boolean {
        return true
    }

    private fun onYesClick(v: View) {
        VibrateHelper.vibrate(this)
        // Set and drawn before onNext, so the highlight shows the choice and saveSelection stores
        // 1.
        selectedOption = 1
        updateSelectionUi()
        onNext()
    }

    private fun onNoClick(v: View) {
        VibrateHelper.vibrate(this)
        selectedOption = 0
        updateSelectionUi()
        onSkip()
    }

    override fun onDoubleOnclick(view: View) = Unit

    override fun saveState(outState: Bundle) = Unit

    /**
     * Called from both onNext and onSkip, so whatever option is current, including -1, gets
     * written.
     */
    private fun saveSelection() {
        UserPreferences.setAge(this, selectedOption)
    }

    /**
     * Any value other than 0 or 1 clears both cards.
     */
    private fun updateSelectionUi() {
        when (selectedOption) {
            1 -> {
                setYesSelected(true)
                setNoSelected(false)
            }

            0 -> {
                setYesSelected(false)
                setNoSelected(true)
            }

            else -> {
                setYesSelected(false)
                setNoSelected(false)
            }
        }
    }

    private fun setYesSelected(selected: Boolean) {
        yesLayout.isSelected = selected
        yesLayout.hasBorder = selected
    }

    private fun setNoSelected(selected: Boolean) {
        noLayout.isSelected = selected
        noLayout.hasBorder = selected
    }

    override fun onNext() {
        super.onNext()
        OnboardingPrefs.setDarkMode(false)
        saveSelection()
        startGuidePage(
            BGuideSquatsActivity::class.java,
            null
        )
    }

    /**
     * Differs from onNext only in passing true to setDarkMode.
     */
    override fun onSkip() {
        super.onSkip()
        OnboardingPrefs.setDarkMode(true)
        saveSelection()
        startGuidePage(
            BGuideSquatsActivity::class.java,
            null
        )
    }

    override fun onBackPrepare() {
        UserPreferences.setAge(this, -1)
    }
}
