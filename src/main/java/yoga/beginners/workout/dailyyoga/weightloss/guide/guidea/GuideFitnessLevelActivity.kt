/*
 * Runs one onboarding step where the user picks a fitness level from 1 to 3 on a three-point
 * slider, sees the matching title, description and picture, and has the choice stored before
 * moving on to HowFeelClimbStairsActivity. initData fills three parallel lists of resource ids
 * indexed by level minus one, and updateLevelViews reads them, so they must be filled before any
 * view update. The level field holds the choice: initViews seeds it from UserPreferences.getStreak
 * or from saved instance state, the slider listener replaces it, and onSaveInstanceState writes it
 * out. Both next handlers share one save, analytics and navigation path and differ only in the
 * flag given to OnboardingPrefs.setMusicOn.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import base.BaseActivity
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideSeekBarThreePoint

class GuideFitnessLevelActivity : BaseActivity() {
    private var seekBar: GuideSeekBarThreePoint? = null
    private var titleTv: TextView? = null
    private var fitnessTitleTv: TextView? = null
    private var fitnessDesTv: TextView? = null
    private var farTv: TextView? = null
    private var closeTv: TextView? = null
    private lateinit var personIv: ImageView
    private var hasSeekOp = false
    // 1 beginner, 2 intermediate, 3 advanced, -1 not chosen
    private var level: Int = -1
    /**
     * Bundle key for level; onSaveInstanceState writes it and initViews reads it back.
     */
    private val levelKey: String = StringDecoder.decode("", "")

    /**
     * Parallel lists: entry i of the titles, images and descriptions all belong to level i + 1, so
     * all three must keep the same order and length.
     */
    private var levelTitles: ArrayList<Int> = ArrayList()
    private var levelImages: ArrayList<Int> = ArrayList()
    private var levelDescriptions: ArrayList<Int> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_fitness_level
    }

    override fun initData(data: Bundle?) {
        setGuideProgress(4, 4, 1, 13, TextFormatter.toTitleCaseWords(resources.getString(R.string.fitness_assessment)))

        levelTitles.clear()
        levelTitles.add(R.string.beginner)
        levelTitles.add(R.string.intermediate)
        levelTitles.add(R.string.advanced)

        levelDescriptions.clear()
        levelDescriptions.add(R.string.choose_level_1)
        levelDescriptions.add(R.string.choose_level_2)
        levelDescriptions.add(R.string.choose_level_3)

        levelImages.clear()
        levelImages.add(R.drawable.fitness_beginner)
        levelImages.add(R.drawable.fitness_intermediate)
        levelImages.add(R.drawable.fitness_advanced)
    }

    /**
     * Each slider stop maps to one level: left to 1, center to 2, right to 3. Any other position
     * leaves the views and level unchanged.
     */
    override fun bindSeekBarListener() {
        seekBar?.setOnSelectedListener { position ->
            hasSeekOp = false
            when (position) {
                GuideSeekBarThreePoint.leftState -> {
                    updateLevelViews(1)
                    setlevel(1)
                }

                GuideSeekBarThreePoint.centerState -> {
                    updateLevelViews(2)
                    setlevel(2)
                }

                GuideSeekBarThreePoint.rightState -> {
                    updateLevelViews(3)
                    setlevel(3)
                }
            }
        }
    }

    override fun initViews(data: Bundle?) {
        var savedLevel = UserPreferences.getStreak(this)

        // A level in the restored bundle wins over the stored preference, which stays when there
        // is no bundle or no entry under levelKey. Example: stored 2 and bundle 3 give level 3.
        savedLevel = data?.getInt(levelKey, savedLevel) ?: savedLevel
        level = savedLevel
        titleTv = findViewById(R.id.title_tv)
        titleTv?.text = getString(R.string.choose_fitness_level)

        seekBar = findViewById(R.id.slide_view)
        fitnessTitleTv = findViewById(R.id.fitness_title_tv)
        fitnessDesTv = findViewById(R.id.fitness_des_tv)
        // getDimensionPixelOffset already returns pixels, so the size is applied with
        // COMPLEX_UNIT_PX to avoid scaling it a second time.
        fitnessDesTv?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelOffset(R.dimen.sp_18).toFloat()
        )
        personIv = findViewById(R.id.person_iv)
        farTv = findViewById(R.id.far_tv)
        closeTv = findViewById(R.id.close_tv)
        val textSize = resources.getDimensionPixelSize(R.dimen.sp_16).toFloat()
        farTv?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        closeTv?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        updateLevelViews(savedLevel)
        refreshProgress(savedLevel)
        farTv?.text = getString(R.string.beginner)
        closeTv?.text = getString(R.string.advanced)
    }

    /**
     * selectedLevel must be -1 or 1 to 3. Level n reads index n - 1, so 3 reads index 2, and any
     * other value would index outside the three-entry lists.
     */
    private fun updateLevelViews(selectedLevel: Int) {
        // An unset level shows the first entry
        val index = if (selectedLevel == -1) {
            0
        } else {
            selectedLevel - 1
        }
        fitnessTitleTv?.text = resources.getString(levelTitles[index])
        fitnessDesTv?.text = resources.getString(levelDescriptions[index])
        personIv.setImageResource(levelImages[index])
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(levelKey, level)
    }

    /**
     * Going back resets the stored value that initViews reads to 1, so reopening this page starts
     * at the beginner stop.
     */
    override fun onBackClicked() {
        UserPreferences.setStreak(this, 1)
    }

    override fun isBottomBarEnabled(): Boolean {
        return true
    }

    override fun onNextClicked() {
        super.onNextClicked()
        OnboardingPrefs.setMusicOn(false)
        // An unchosen level (-1) counts as beginner. Example: level 3 gives stepSelect 2, which is
        // stored as difficulty only when RemoteConfigStore.isRegionCodePrimary holds; otherwise
        // difficulty is 0.
        val selectedLevel = if (level == -1) {
            1
        } else {
            level
        }
        val stepSelect = (selectedLevel - 1)
        if (RemoteConfigStore.isRegionCodePrimary(this)) {
            UserPreferences.setDifficulty(this, stepSelect)
        } else {
            UserPreferences.setDifficulty(this, 0)
        }
        UserPreferences.setStreak(this, selectedLevel)
        // The event text carries the level number, e.g. fitnessLeve_2 for level 2, and the same
        // number is set as a user property.
        AnalyticsLogger.logStringEvent(this, StringDecoder.decode("", ""), "fitnessLeve_$selectedLevel")
        AnalyticsLogger.setUserProperty(StringDecoder.decode("", ""), selectedLevel.toString())
        navigateTo(
            HowFeelClimbStairsActivity::class.java, null
        )
    }

    /**
     * Same path as onNextClicked, except that music is turned on instead of off.
     */
    override fun onNextClickedWithFlag() {
        super.onNextClickedWithFlag()
        OnboardingPrefs.setMusicOn(true)
        val selectedLevel = if (level == -1) {
            1
        } else {
            level
        }
        val stepSelect = (selectedLevel - 1)
        if (RemoteConfigStore.isRegionCodePrimary(this)) {
            UserPreferences.setDifficulty(this, stepSelect)
        } else {
            UserPreferences.setDifficulty(this, 0)
        }
        UserPreferences.setStreak(this, selectedLevel)
        AnalyticsLogger.logStringEvent(this, StringDecoder.decode("", ""), "fitnessLeve_$selectedLevel")
        AnalyticsLogger.setUserProperty(StringDecoder.decode("", ""), selectedLevel.toString())
        navigateTo(
            HowFeelClimbStairsActivity::class.java, null
        )
    }

    override fun getBottomButtonId(): Int? {
        return R.id.bottom_btn_guide_page
    }

    private fun setlevel(i: Int) {
        this.level = i
    }

    override fun onDoubleOnclick(view: View) {

    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun getNextButtonTextId(): Int? {
        return R.string.rp_next
    }

    override fun hasTopBar(): Boolean {
        return true
    }

    override fun onSaveExtras(outState: Bundle) {

    }

    /**
     * Posted to the slider's queue, so the stop is selected after initViews returns. -1 selects
     * the left stop like level 1, and values outside -1 to 3 select nothing.
     */
    private fun refreshProgress(i: Int) {
        seekBar?.post {
            when (i) {
                -1 -> {
                    seekBar?.selectCircle(GuideSeekBarThreePoint.leftState, true)
                }

                1 -> {
                    seekBar?.selectCircle(GuideSeekBarThreePoint.leftState, true)
                }

                2 -> {
                    seekBar?.selectCircle(GuideSeekBarThreePoint.centerState, true)
                }

                3 -> {
                    seekBar?.selectCircle(GuideSeekBarThreePoint.rightState, true)
                }
            }
        }
    }
}
