/*
 * Keeps onboarding and profile answers in persistent storage through AppPrefs, one key field per
 * answer, plus a block of in-memory boolean flags with accessor pairs. Every setter and getter
 * reads a decoded key field, except the three getters for pages this variant skips, which use
 * literal keys. The two save methods copy values from UserPreferences into these keys and only
 * then call PlanSyncer.sync and TrainingDataUtils.preLoad. Multi-choice answers are written by
 * callers as one delimited string and split back into lists on read.
 */
package app.settings

import android.content.Context
import android.text.TextUtils
import analytics.AppContextHolder
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.utils.PlanSyncer
import yoga.beginners.workout.dailyyoga.weightloss.utils.TrainingDataUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideSeekBarThreePoint

object OnboardingPrefs {
    /**
     * Returns the object itself, so callers that expect an instance accessor get the same
     * singleton.
     */
    val instance: OnboardingPrefs
        get() = this

    /**
     * Each key is decoded once when the object initializes and is shared by its setter and getter;
     * changing how a key is decoded leaves values already stored under the old key unread.
     */
    @JvmField
    val genderKey = StringDecoder.decode("", "")
    @JvmField
    val mainGoalKey = StringDecoder.decode("", "")
    @JvmField
    val focusAreasKey = StringDecoder.decode("", "")
    @JvmField
    val focusAreaDetailsKey = StringDecoder.decode("", "")
    @JvmField
    val coachNameKey = StringDecoder.decode("", "")
    @JvmField
    val workoutPlaceKey = StringDecoder.decode("", "")
    @JvmField
    val fitnessGoalsKey = StringDecoder.decode("", "")
    @JvmField
    val fitnessLevelKey = StringDecoder.decode("", "")
    @JvmField
    val discomfortsKey = StringDecoder.decode("", "")
    @JvmField
    val trainingDaysKey = StringDecoder.decode("", "")
    @JvmField
    val bodyFocusKey = StringDecoder.decode("", "")
    @JvmField
    val sleepHoursKey = StringDecoder.decode("", "")
    @JvmField
    val workoutDurationKey = StringDecoder.decode("", "")
    @JvmField
    val sessionCountKey = StringDecoder.decode("", "")
    @JvmField
    val statementKey = StringDecoder.decode("", "")
    @JvmField
    val sessionLengthKey = StringDecoder.decode("", "")
    @JvmField
    val dailyGoalKey = StringDecoder.decode("", "")
    @JvmField
    val posesKey = StringDecoder.decode("", "")
    @JvmField
    val challengeKey = StringDecoder.decode("", "")
    @JvmField
    val levelKey = StringDecoder.decode("", "")
    @JvmField
    val planLevelKey = StringDecoder.decode("", "")
    @JvmField
    val waysKey = StringDecoder.decode("", "")
    @JvmField
    val equipmentKey = StringDecoder.decode("", "")
    @JvmField
    val daysPerWeekKey = StringDecoder.decode("", "")
    @JvmField
    val heightKey = StringDecoder.decode("", "")
    @JvmField
    val feelsKey = StringDecoder.decode("", "")
    @JvmField
    val ageKey = StringDecoder.decode("", "")
    @JvmField
    val targetWeightKey = StringDecoder.decode("", "")
    @JvmField
    val startTimeKey = StringDecoder.decode("", "")

    // In-memory flags only; they are not persisted.
    @JvmField var adsRemoved = false
    fun isAdsRemoved() = adsRemoved
    fun setAdsRemoved(value: Boolean) { adsRemoved = value }

    @JvmField var isDarkMode = false
    fun isDarkMode() = isDarkMode
    fun setDarkMode(value: Boolean) { isDarkMode = value }

    @JvmField var isDailyLogged = false
    fun isDailyLogged() = isDailyLogged
    fun setDailyLogged(value: Boolean) { isDailyLogged = value }

    @JvmField var isMusicOn = false
    fun isMusicOn() = isMusicOn
    fun setMusicOn(value: Boolean) { isMusicOn = value }

    @JvmField var isReminderSet = false
    fun isReminderSet() = isReminderSet
    fun setReminderSet(value: Boolean) { isReminderSet = value }

    @JvmField var isSoundEnabled = false
    fun isSoundEnabled() = isSoundEnabled
    fun setSoundEnabled(value: Boolean) { isSoundEnabled = value }

    @JvmField var isWeightTracked = false
    fun isWeightTracked() = isWeightTracked
    fun setWeightTracked(value: Boolean) { isWeightTracked = value }

    @JvmField var vibrationEnabled = false
    fun isVibrationEnabled() = vibrationEnabled
    fun setVibrationEnabled(value: Boolean) { vibrationEnabled = value }

    @JvmField var isCoachMode = false
    fun isCoachMode() = isCoachMode
    fun setCoachMode(value: Boolean) { isCoachMode = value }

    @JvmField var isPremiumUser = false
    fun isPremiumUser() = isPremiumUser
    fun setPremiumUser(value: Boolean) { isPremiumUser = value }

    @JvmField var isOnboardingDone = false
    fun isOnboardingDone() = isOnboardingDone
    fun setOnboardingDone(value: Boolean) { isOnboardingDone = value }

    @JvmField var isTutorialShown = false
    fun isTutorialShown() = isTutorialShown
    fun setTutorialShown(value: Boolean) { isTutorialShown = value }

    @JvmField var isHintShown = false
    fun isHintShown() = isHintShown
    fun setHintShown(value: Boolean) { isHintShown = value }

    @JvmField var isLanguageSet = false
    fun isLanguageSet() = isLanguageSet
    fun setLanguageSet(value: Boolean) { isLanguageSet = value }

    @JvmField var isNotificationsEnabled = false
    fun isNotificationsEnabled() = isNotificationsEnabled
    fun setNotificationsEnabled(value: Boolean) { isNotificationsEnabled = value }

    @JvmField var isRateShown = false
    fun isRateShown() = isRateShown
    fun setRateShown(value: Boolean) { isRateShown = value }

    @JvmField var isShareEnabled = false
    fun isShareEnabled() = isShareEnabled
    fun setShareEnabled(value: Boolean) { isShareEnabled = value }

    @JvmField var isSplashSeen = false
    fun isSplashSeen() = isSplashSeen
    fun setSplashSeen(value: Boolean) { isSplashSeen = value }


    // Answers of pages that this variant doesn't show: never set here, so skipped flags stay false and answers empty.
    @JvmField var workoutTimeSkipped = false
    fun isWorkoutTimeSkipped() = workoutTimeSkipped
    @JvmField var extraPreferenceSkipped = false
    fun isExtraPreferenceSkipped() = extraPreferenceSkipped
    /**
     * These read literal keys, not decoded ones, and return the empty string default when nothing
     * is stored.
     */
    fun getWorkoutTime(context: Context): String = AppPrefs.getString(context, "guide_workout_time", "")
    fun getStressAnswer(context: Context): String = AppPrefs.getString(context, "guide_stress_answer", "")
    fun getExtraPreference(context: Context): String = AppPrefs.getString(context, "guide_extra_preference", "")

    /**
     * Copies values from UserPreferences into this object's keys, int getters feeding int setters
     * and string getters feeding string setters. Each argument fetches the application context
     * from AppContextHolder afresh.
     */
    fun saveProfileDefaults() {
        setFitnessGoals(AppContextHolder.getAppContext(), UserPreferences.getNickname(AppContextHolder.getAppContext()))
        setSessionLength(AppContextHolder.getAppContext(), UserPreferences.getCoinCount(AppContextHolder.getAppContext()))
        setDailyGoal(AppContextHolder.getAppContext(), UserPreferences.getRewardCount(AppContextHolder.getAppContext()))
        setFocusAreas(AppContextHolder.getAppContext(), UserPreferences.getCoachName(AppContextHolder.getAppContext()))
        setWorkoutDuration(AppContextHolder.getAppContext(), UserPreferences.getStreak(AppContextHolder.getAppContext()))
        setSessionCount(
            AppContextHolder.getAppContext(),
            UserPreferences.getPlanId(AppContextHolder.getAppContext())
        )
        setEquipment(AppContextHolder.getAppContext(), UserPreferences.getAvatarUrl(AppContextHolder.getAppContext()))
        setFocusAreaDetails(
            AppContextHolder.getAppContext(),
            UserPreferences.getStatement(AppContextHolder.getAppContext())
        )
        setDaysPerWeek(AppContextHolder.getAppContext(), UserPreferences.getReminderHour(AppContextHolder.getAppContext()))
        setHeight(AppContextHolder.getAppContext(), UserPreferences.getStepCount(AppContextHolder.getAppContext()))
        setAge(AppContextHolder.getAppContext(), UserPreferences.getLevelCode(AppContextHolder.getAppContext()))
        setTargetWeight(AppContextHolder.getAppContext(), UserPreferences.getDayCount(AppContextHolder.getAppContext()))
        setWays(AppContextHolder.getAppContext(), UserPreferences.getGoalText(AppContextHolder.getAppContext()))
        // java.lang.Long.valueOf yields a boxed value that Kotlin unboxes into setStartTime's Long
        // parameter, which is then stored with putLong.
        setStartTime(
            AppContextHolder.getAppContext(),
            java.lang.Long.valueOf(UserPreferences.getLastUpdated(AppContextHolder.getAppContext()))
        )

        // Placed after every write above, so both calls start with the freshly copied values in
        // place; moving them earlier would run them before these keys are updated.
        PlanSyncer.sync()
        TrainingDataUtils.preLoad()
    }

    /**
     * Writes the full answer set, including main goal, place, poses, fitness level, challenge,
     * discomforts, level, plan level, statement and feels. It leaves height, age, target weight,
     * days per week, equipment, session count, focus area details and start time untouched, so
     * those keep whatever was stored before.
     */
    fun saveProfileFromState() {
        setMainGoal(AppContextHolder.getAppContext(), UserPreferences.getAvatarUrl(AppContextHolder.getAppContext()))
        setFocusAreas(AppContextHolder.getAppContext(), UserPreferences.getCoachName(AppContextHolder.getAppContext()))
        setSessionLength(AppContextHolder.getAppContext(), UserPreferences.getCoinCount(AppContextHolder.getAppContext()))
        setDailyGoal(AppContextHolder.getAppContext(), UserPreferences.getRewardCount(AppContextHolder.getAppContext()))
        setWorkoutPlace(AppContextHolder.getAppContext(), UserPreferences.getPlace(AppContextHolder.getAppContext()))
        setPoses(AppContextHolder.getAppContext(), UserPreferences.getEmail(AppContextHolder.getAppContext()))
        setFitnessLevel(AppContextHolder.getAppContext(), UserPreferences.getFitnessLevel(AppContextHolder.getAppContext()))
        setFitnessGoals(AppContextHolder.getAppContext(), UserPreferences.getNickname(AppContextHolder.getAppContext()))
        setChallenge(AppContextHolder.getAppContext(), UserPreferences.getSavedValue(AppContextHolder.getAppContext()))
        setDiscomforts(
            AppContextHolder.getAppContext(),
            UserPreferences.getPreferredFocus(AppContextHolder.getAppContext())
        )
        setWorkoutDuration(AppContextHolder.getAppContext(), UserPreferences.getStreak(AppContextHolder.getAppContext()))
        setLevel(AppContextHolder.getAppContext(), UserPreferences.getLevel(AppContextHolder.getAppContext()))
        setPlanLevel(AppContextHolder.getAppContext(), UserPreferences.getLanguage(AppContextHolder.getAppContext()))
        setStatement(AppContextHolder.getAppContext(), UserPreferences.getStatementText(AppContextHolder.getAppContext()))
        setFeels(AppContextHolder.getAppContext(), UserPreferences.getFeels(AppContextHolder.getAppContext()))
        setWays(AppContextHolder.getAppContext(), UserPreferences.getGoalText(AppContextHolder.getAppContext()))

        // Same ordering as saveProfileDefaults: sync and preload run only after every write.
        PlanSyncer.sync()
        TrainingDataUtils.preLoad()
    }

    /**
     * Stores the string as given; getFitnessGoalsList can only split it back if callers joined the
     * entries with the same separator it splits on.
     */
    fun setFitnessGoals(context: Context, goals: String) {
        AppPrefs.putString(context, fitnessGoalsKey, goals)
    }

    fun setChallenge(context: Context, challenge: String) {
        AppPrefs.putString(context, challengeKey, challenge)
    }

    /**
     * Stored as an Int; both save methods overwrite it from UserPreferences.getCoinCount.
     */
    fun setSessionLength(context: Context, minutes: Int) {
        AppPrefs.putInt(context, sessionLengthKey, minutes)
    }

    /**
     * Callers must join entries with the separator getDiscomfortsList splits on.
     */
    fun setDiscomforts(context: Context, discomforts: String) {
        AppPrefs.putString(context, discomfortsKey, discomforts)
    }

    /**
     * Stored with putLong, so values beyond the Int range are kept intact.
     */
    fun setStartTime(context: Context, timestamp: Long) {
        AppPrefs.putLong(context, startTimeKey, timestamp)
    }

    fun setFocusAreaDetails(context: Context, areas: String) {
        AppPrefs.putString(context, focusAreaDetailsKey, areas)
    }

    /**
     * Writes nothing under this object's keys; the value goes straight to
     * WorkoutProgressUtils.saveProgressCount.
     */
    fun scheduleReminder(context: Context, time: Int) {
        WorkoutProgressUtils.saveProgressCount(context, time)
    }

    fun setLevel(context: Context, level: String) {
        AppPrefs.putString(context, levelKey, level)
    }

    /**
     * Read back by getWorkoutDuration, which falls back to the seek bar's leftState when nothing
     * is stored.
     */
    fun setWorkoutDuration(context: Context, duration: Int) {
        AppPrefs.putInt(context, workoutDurationKey, duration)
    }

    /**
     * Read back as a list by getFocusAreasList, so the entries must be joined with its separator.
     */
    fun setFocusAreas(context: Context, areas: String) {
        AppPrefs.putString(context, focusAreasKey, areas)
    }

    fun setEquipment(context: Context, equipment: String) {
        AppPrefs.putString(context, equipmentKey, equipment)
    }

    fun setPlanLevel(context: Context, planLevel: String) {
        AppPrefs.putString(context, planLevelKey, planLevel)
    }

    fun setDaysPerWeek(context: Context, days: Int) {
        AppPrefs.putInt(context, daysPerWeekKey, days)
    }

    fun setMainGoal(context: Context, goal: String) {
        AppPrefs.putString(context, mainGoalKey, goal)
    }

    fun setFitnessLevel(context: Context, level: String) {
        AppPrefs.putString(context, fitnessLevelKey, level)
    }

    /**
     * Read back as a list by getPosesList.
     */
    fun setPoses(context: Context, poses: String) {
        AppPrefs.putString(context, posesKey, poses)
    }

    /**
     * Read back as a list by getFeelsList.
     */
    fun setFeels(context: Context, feels: String) {
        AppPrefs.putString(context, feelsKey, feels)
    }

    // Stored lists are kept as one delimited string.
    fun getFitnessGoalsList(context: Context): List<String> {
        // TextUtils.isEmpty is true for both null and the empty string, so the !! below is reached
        // only with a non-null, non-empty value, and a missing key yields an empty list. The
        // separator is decoded on each call, and Kotlin's split keeps empty pieces: with separator
        // S, the string aSbS gives [a, b, ""].
        val raw = AppPrefs.getString(context, fitnessGoalsKey, "")
        return if (!TextUtils.isEmpty(raw)) {
            raw!!.split(StringDecoder.decode("", ""))
        } else {
            emptyList()
        }
    }

    fun setStatement(context: Context, statement: String) {
        AppPrefs.putString(context, statementKey, statement)
    }

    fun getChallenge(context: Context): String {
        return AppPrefs.getString(context, challengeKey, "")
    }

    /**
     * Read back as a list by getWaysList; both save methods overwrite it from
     * UserPreferences.getGoalText.
     */
    fun setWays(context: Context, ways: String) {
        AppPrefs.putString(context, waysKey, ways)
    }

    /**
     * Same read rule as getFitnessGoalsList: no value gives an empty list, otherwise the stored
     * string is split on the decoded separator.
     */
    fun getDiscomfortsList(context: Context): List<String> {
        val raw = AppPrefs.getString(context, discomfortsKey, "")
        return if (!TextUtils.isEmpty(raw)) {
            raw!!.split(StringDecoder.decode("", ""))
        } else {
            emptyList()
        }
    }

    fun getFocusAreaDetails(context: Context): String {
        return AppPrefs.getString(context, levelKey, StringDecoder.decode("", ""))
    }

    /**
     * The default is read from GuideSeekBarThreePoint.leftState at call time, so with nothing
     * stored this reports the seek bar's left position value.
     */
    fun getWorkoutDuration(context: Context): Int {
        return AppPrefs.getInt(
            context,
            workoutDurationKey,
            GuideSeekBarThreePoint.leftState
        )
    }

    /**
     * Same split rule as getFitnessGoalsList, applied to the focus areas string.
     */
    fun getFocusAreasList(context: Context): List<String> {
        val raw = AppPrefs.getString(context, focusAreasKey, "")
        return if (!TextUtils.isEmpty(raw)) {
            raw!!.split(StringDecoder.decode("", ""))
        } else {
            emptyList()
        }
    }

    /**
     * Unlike most string getters here, the fallback is a decoded string rather than the empty
     * string, and it is decoded again on every call.
     */
    fun getPlanLevel(context: Context): String {
        return AppPrefs.getString(context, planLevelKey, StringDecoder.decode("", ""))
    }

    fun getMainGoal(context: Context): String {
        return AppPrefs.getString(context, mainGoalKey, "")
    }

    fun getFitnessLevel(context: Context): String {
        return AppPrefs.getString(context, fitnessLevelKey, "")
    }

    /**
     * Same split rule as getFitnessGoalsList, applied to the poses string.
     */
    fun getPosesList(context: Context): List<String> {
        val raw = AppPrefs.getString(context, posesKey, "")
        return if (!TextUtils.isEmpty(raw)) {
            raw!!.split(StringDecoder.decode("", ""))
        } else {
            emptyList()
        }
    }

    /**
     * Same split rule as getFitnessGoalsList, applied to the feels string.
     */
    fun getFeelsList(context: Context): List<String> {
        val raw = AppPrefs.getString(context, feelsKey, "")
        return if (!TextUtils.isEmpty(raw)) {
            raw!!.split(StringDecoder.decode("", ""))
        } else {
            emptyList()
        }
    }

    /**
     * Same split rule as getFitnessGoalsList, applied to the ways string.
     */
    fun getWaysList(context: Context): List<String> {
        val raw = AppPrefs.getString(context, waysKey, "")
        return if (!TextUtils.isEmpty(raw)) {
            raw!!.split(StringDecoder.decode("", ""))
        } else {
            emptyList()
        }
    }

    /**
     * Returns the empty string when nothing is stored under workoutPlaceKey.
     */
    fun getWorkoutPlace(context: Context): String {
        return AppPrefs.getString(context, workoutPlaceKey, "")
    }

    /**
     * Height, age and target weight are stored as Int values, and of the two save methods only
     * saveProfileDefaults writes them.
     */
    fun setHeight(context: Context, height: Int) {
        AppPrefs.putInt(context, heightKey, height)
    }

    fun setDailyGoal(context: Context, minutes: Int) {
        AppPrefs.putInt(context, dailyGoalKey, minutes)
    }

    fun setAge(context: Context, age: Int) {
        AppPrefs.putInt(context, ageKey, age)
    }

    fun setTargetWeight(context: Context, weight: Int) {
        AppPrefs.putInt(context, targetWeightKey, weight)
    }

    /**
     * Of the two save methods, only saveProfileFromState writes this key.
     */
    fun setWorkoutPlace(context: Context, place: String) {
        AppPrefs.putString(context, workoutPlaceKey, place)
    }

    /**
     * Of the two save methods, only saveProfileDefaults writes this key, and no getter here reads
     * it back.
     */
    fun setSessionCount(context: Context, count: Int) {
        AppPrefs.putInt(context, sessionCountKey, count)
    }
}
