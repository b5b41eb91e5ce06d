/*
 * Shows a fixed comparison screen of four "ours" rows against four "other" rows, filled from
 * string resources in initViews. Back is disabled, and both continue and skip go through
 * proceedToNext. That method first copies the onboarding answers from UserPreferences into
 * AppPrefs, records today's weight in WeightRepository and schedules a reminder. It then opens
 * either the pay screen, clearing the activity stack, or the related-statement page.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.billing.BillingPriceHelper
import app.common.StringDecoder
import app.settings.AppPrefs
import app.settings.DateUtils
import app.settings.OnboardingPrefs
import app.weight.WeightRepository
import base.BaseActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.ActivityStack
import yoga.beginners.workout.dailyyoga.weightloss.iap.PayActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.AgeHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.views.CompareItemOursView
import yoga.beginners.workout.dailyyoga.weightloss.views.CompareItemView

/**
 * 此页面展示误区科普页(科学健身对比)
 */
class GuideFitnessCompareActivity : BaseActivity() {
    private var titleView: TextView? = null
    private var ourDes1View: CompareItemOursView? = null
    private var ourDes2View: CompareItemOursView? = null
    private var ourDes3View: CompareItemOursView? = null
    private var ourDes4View: CompareItemOursView? = null
    private var otherDes1View: CompareItemView? = null
    private var otherDes2View: CompareItemView? = null
    private var otherDes3View: CompareItemView? = null
    private var otherDes4View: CompareItemView? = null

    /**
     * Back is ignored, so this screen can only be left forward, through goToNext or onSkip.
     */
    override fun onBackClick() {
        // 禁止返回操作
    }

    override fun goToNext() {
        super.goToNext()
        proceedToNext()
    }

    override fun onSkip() {
        super.onSkip()
        proceedToNext()
    }

    override fun getLayoutId(): Int
        = R.layout.activity_fitness_compare

    override fun getNextViewId(): Int?
        = R.id.bottom_btn_guide_page

    override fun getNextTextId(): Int?
        = R.string.rp_next

    override fun getPageName(): String
        = StringDecoder.decode("", "")

    override fun readIntent(savedInstanceState: Bundle?) {
        // 不需要读取Intent
    }

    override fun setupListeners() {
    }

    override fun onDoubleOnclick(view: View) {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val headerTitle = resources.getString(R.string.fitness_assessment)
        setHeader(4, 4, 5, 13, TextFormatter.toTitleCaseWords(headerTitle))

        titleView = findViewById(R.id.title_tv)
        titleView?.text = getStringText(R.string.fitness_journey_better_yoga2_gpt)

        ourDes1View = findViewById(R.id.our_des_1)
        ourDes2View = findViewById(R.id.our_des_2)
        ourDes3View = findViewById(R.id.our_des_3)
        ourDes4View = findViewById(R.id.our_des_4)

        otherDes1View = findViewById(R.id.other_des_1)
        otherDes2View = findViewById(R.id.other_des_2)
        otherDes3View = findViewById(R.id.other_des_3)
        otherDes4View = findViewById(R.id.other_des_4)

        // Rows are paired by index 1 to 4: each "ours" description sits opposite the "other"
        // description with the same number.
        ourDes1View?.setDescriptionRes(R.string.visible_changes_gpt)
        ourDes2View?.setDescriptionRes(R.string.tailored_for_you_gpt)
        ourDes3View?.setDescriptionRes(R.string.sustainable_gpt)
        ourDes4View?.setDescriptionRes(R.string.easy_to_follow_gpt)

        otherDes1View?.setDescriptionRes(R.string.no_results_gpt)
        otherDes2View?.setDescriptionRes(R.string.one_size_all_gpt)
        otherDes3View?.setDescriptionRes(R.string.easy_to_rebound_gpt)
        otherDes4View?.setDescriptionRes(R.string.hard_to_do_gpt)
    }

    override fun isTransparentBar(): Boolean {
        return true
    }

    override fun onSaveState(outState: Bundle) {
        // 不需要保存状态
    }

    /**
     * The profile is saved before any navigation. The pay route is taken only when
     * RemoteConfigStore.isLanguageSecondary is true and the user is not premium. It launches
     * PayActivity with -1L and then finishes every activity held by ActivityStack. Every other
     * case opens GuideRelatedStatementActivity.
     */
    fun proceedToNext() {
        saveUserProfile()
        if (RemoteConfigStore.isLanguageSecondary(this)) {
            if (!BillingPriceHelper.isPremiumUser(this)) {
                PayActivity.launch(this, -1L)
                ActivityStack.getInstance().finishAll()
            } else {
                startPage(GuideRelatedStatementActivity::class.java, null)
            }
        } else {
            startPage(GuideRelatedStatementActivity::class.java, null)
        }
    }

    /**
     * The birth year is a fixed 1990 when the flag is set; otherwise it is the stored
     * target-minutes value plus 1945, so a stored 30 gives 1975. setAgeYear receives this year,
     * while setBirthdayYear receives the age group.
     */
    private fun saveUserProfile() {
        val birthYear: Int
        if (UserPreferences.isFlagSet(this)) {
            birthYear = 1990
        } else {
            birthYear = UserPreferences.getTargetMinutes(this) + 1945
        }

        AppPrefs.setBirthdayYear(this, AgeHelper.INSTANCE.getAgeGroup())
        AppPrefs.setAgeYear(this, birthYear)

        val gender = UserPreferences.getGenderCode(this)
        // Each AppPrefs setter below takes the value read just before it. The getter and setter
        // names are used as they stand, so trace each pair before reordering or renaming.
        val heightCm = UserPreferences.getWeightInUnit(this, 0)
        AppPrefs.setHeight(this, heightCm)
        AppPrefs.setHeightUnit(this, gender)

        val unit = UserPreferences.getRepeatCount(this)
        val weight = UserPreferences.getHeightAsUnit(this, 0)
        val targetWeight = UserPreferences.getWeightKg(this, 0)
        AppPrefs.setWeight(this, weight)
        AppPrefs.setWeightUnit(this, unit)
        AppPrefs.setTargetWeight(this, targetWeight)

        // Writes one weight record keyed to the start of the current day. It passes weight and
        // heightCm as doubles and the current time as the last argument.
        WeightRepository.updateRecord(
            this,
            DateUtils.startOfDayMillis(System.currentTimeMillis()),
            weight.toDouble(),
            heightCm.toDouble(),
            System.currentTimeMillis()
        )

        // The gender stored in AppPrefs is taken from UserPreferences.getLastInputWeight.
        val genderFlag = UserPreferences.getLastInputWeight(this)
        AppPrefs.setGender(this, genderFlag)

        // The reminder is scheduled with the stored plan id before the profile state is saved.
        OnboardingPrefs.scheduleReminder(this, UserPreferences.getPlanId(this))
        OnboardingPrefs.saveProfileFromState()
    }
}
