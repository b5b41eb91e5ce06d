/*
 * Turns the user's stored onboarding answers and body measurements into one delimited parameter
 * string. buildParams calls nineteen private getters in a fixed order. Each getter first checks
 * its own OnboardingPrefs flag and, when that flag is set, returns a fixed decoded value without
 * reading the answer. Otherwise a getter does one of three things: maps a single stored answer to
 * a label through a when, buckets a number (height, weight, BMI, age) into a range label, or joins
 * the matching items of a stored collection. Every label and separator comes from StringDecoder,
 * and the assembled string is logged before it is returned.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import app.common.StringDecoder
import java.util.Calendar
import kotlin.math.max
import app.settings.MathUtils
import app.settings.AppPrefs
import app.settings.MathUtils2
import app.settings.OnboardingPrefs

/**
 * Holds no fields, so every call re-reads the preferences and the result reflects whatever is
 * stored at that moment.
 */
object ParamBuilder {

    /**
     * Accepts a nullable context. Null returns an empty string before any preference is read;
     * otherwise the result is the nineteen getter outputs joined by decoded separators.
     */
    fun buildParams(context: Context?): String {
        if (context == null) return ""

        // This order fixes each value's position in the output and differs from the order the
        // getters are declared in; experience level sits thirteenth here. Every getter is called
        // and always returns a value, even when its flag is set, so no slot is ever dropped.
        // Adding, removing or reordering a call shifts every later position.
        val params = (
                getGoal(context) + StringDecoder.decode("", "") +
                        getEquipment(context) + StringDecoder.decode("", "") +
                        getHeightRange(context) + StringDecoder.decode("", "") +
                        getWeightRange(context) + StringDecoder.decode("", "") +
                        getTargetWeightRange(context) + StringDecoder.decode("", "") +
                        getBmiCategory(context) + StringDecoder.decode("", "") +
                        getAgeRange(context) + StringDecoder.decode("", "") +
                        getActivityLevel(context) + StringDecoder.decode("", "") +
                        getTimeOfDay(context) + StringDecoder.decode("", "") +
                        getWorkoutDays(context) + StringDecoder.decode("", "") +
                        getStressLevel(context) + StringDecoder.decode("", "") +
                        getFocusAreas(context) + StringDecoder.decode("", "") +
                        getExperienceLevel(context) + StringDecoder.decode("", "") +
                        getHealthConditions(context) + StringDecoder.decode("", "") +
                        getLifestyle(context) + StringDecoder.decode("", "") +
                        getGender(context) + StringDecoder.decode("", "") +
                        getExtraPreference(context) + StringDecoder.decode("", "") +
                        getAllergies(context) + StringDecoder.decode("", "") +
                        getPreferences(context)
                )

        // Logs the complete string under a decoded tag before returning it, so each built value,
        // including the measurement and age bands, reaches the log.
        LogHelper.logMessage(StringDecoder.decode("", ""), "getParam: $params")
        return params
    }

    /**
     * Reads the workout-place answer and compares it against six decoded values. The first
     * matching branch wins, and any other value falls to else.
     */
    private fun getGoal(context: Context): String {
        // While isAdsRemoved is true, the stored answer is ignored and a fixed value fills this
        // slot.
        if (OnboardingPrefs.isAdsRemoved()) {
            return StringDecoder.decode("", "")
        }

        val workoutPlace = OnboardingPrefs.getWorkoutPlace(context)
        return when (workoutPlace) {
            StringDecoder.decode("", "") ->
                StringDecoder.decode("", "")

            StringDecoder.decode("", "") ->
                StringDecoder.decode("", "")

            StringDecoder.decode("", "") ->
                StringDecoder.decode("", "")

            StringDecoder.decode("", "") ->
                StringDecoder.decode("", "")

            StringDecoder.decode("", "") ->
                StringDecoder.decode("", "")

            StringDecoder.decode("", "") ->
                StringDecoder.decode("", "")

            else -> StringDecoder.decode("", "")
        }
    }

    /**
     * Unlike the contains-based getters further down, this walks the poses list in its own order
     * and appends something for every element. Matched entries get their own label, unmatched ones
     * take the else label, and duplicates repeat. Two unmatched items therefore yield the prefix
     * plus the else label twice.
     */
    private fun getEquipment(context: Context): String {
        if (OnboardingPrefs.isNotificationsEnabled()) {
            return StringDecoder.decode("", "")
        }

        val poses = OnboardingPrefs.getPosesList(context)
        // An empty list returns a fixed value rather than the bare prefix.
        if (poses.isEmpty()) {
            return StringDecoder.decode("", "")
        }

        // Seeded with a decoded prefix. Each branch appends a label followed by a separator, so
        // once anything is appended the text ends with a separator.
        val builder = StringBuilder(StringDecoder.decode("", ""))
        poses.forEach { equip ->
            when (equip) {
                StringDecoder.decode("", "") -> {
                    builder.append(StringDecoder.decode("", ""))
                        .append(StringDecoder.decode("", ""))
                }

                StringDecoder.decode("", "") -> {
                    builder.append(StringDecoder.decode("", ""))
                        .append(StringDecoder.decode("", ""))
                }

                StringDecoder.decode("", "") -> {
                    builder.append(StringDecoder.decode("", ""))
                        .append(StringDecoder.decode("", ""))
                }

                StringDecoder.decode("", "") -> {
                    builder.append(StringDecoder.decode("", ""))
                        .append(StringDecoder.decode("", ""))
                }

                StringDecoder.decode("", "") -> {
                    builder.append(StringDecoder.decode("", ""))
                        .append(StringDecoder.decode("", ""))
                }

                else -> {
                    builder.append(StringDecoder.decode("", ""))
                        .append(StringDecoder.decode("", ""))
                }
            }
        }

        var result = builder.toString()
        // Drop the trailing separator
        if (result.endsWith(StringDecoder.decode("", ""))) {
            // Removes exactly one character, however long the checked suffix is, so a separator
            // longer than one character would leave part of it behind.
            result = result.substring(0, result.length - 1)
        }
        return result
    }

    /**
     * Buckets the last input height using inclusive upper bounds in steps of 10 from 150 to 190.
     * For example, 165 fails the first two tests and lands in the <= 170 band, and anything above
     * 190 takes else. The slot is gated by isWeightTracked.
     */
    private fun getHeightRange(context: Context): String {
        if (OnboardingPrefs.isWeightTracked()) {
            return StringDecoder.decode("", "")
        }
        val height = AppPrefs.getLastInputHeight(context)
        return when {
            height <= 150f -> StringDecoder.decode("", "")
            height <= 160f -> StringDecoder.decode("", "")
            height <= 170f -> StringDecoder.decode("", "")
            height <= 180f -> StringDecoder.decode("", "")
            height <= 190f -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
    }

    /**
     * Matches the focus-area details answer against eight decoded values, gated by isRateShown.
     * Unmatched values fall to else.
     */
    private fun getExperienceLevel(context: Context): String {
        if (OnboardingPrefs.isRateShown()) {
            return StringDecoder.decode("", "")
        }

        val fitnessGoals = OnboardingPrefs.getFocusAreaDetails(context)
        return when (fitnessGoals) {
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
    }

    /**
     * Passes the last input weight through MathUtils2.lbToKg and then buckets it. The first five
     * bands use inclusive bounds and the last two strict ones. So 80.0 lands in the <= 80 band,
     * 90.0 in the < 100 band, and exactly 100.0 in else.
     */
    private fun getWeightRange(context: Context): String {
        // getBmiCategory is gated by this same flag, so both slots switch to their fixed values
        // together.
        if (OnboardingPrefs.isTutorialShown()) {
            return StringDecoder.decode("", "")
        }

        val weight = MathUtils2.lbToKg(AppPrefs.getLastInputWeight(context), 0).toFloat()
        return when {
            weight <= 40f -> StringDecoder.decode("", "")
            weight <= 50f -> StringDecoder.decode("", "")
            weight <= 60f -> StringDecoder.decode("", "")
            weight <= 70f -> StringDecoder.decode("", "")
            weight <= 80f -> StringDecoder.decode("", "")
            weight < 90f -> StringDecoder.decode("", "")
            weight < 100f -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
    }

    /**
     * Uses the same conversion and bands as getWeightRange, applied to the target weight and gated
     * by isHintShown. For instance, 85.5 passes the <= 80 test and lands in the < 90 band.
     */
    private fun getTargetWeightRange(context: Context): String {
        if (OnboardingPrefs.isHintShown()) {
            return StringDecoder.decode("", "")
        }

        val targetWeight = MathUtils2.lbToKg(AppPrefs.getTargetWeight(context), 0).toFloat()
        return when {
            targetWeight <= 40f -> StringDecoder.decode("", "")
            targetWeight <= 50f -> StringDecoder.decode("", "")
            targetWeight <= 60f -> StringDecoder.decode("", "")
            targetWeight <= 70f -> StringDecoder.decode("", "")
            targetWeight <= 80f -> StringDecoder.decode("", "")
            targetWeight < 90f -> StringDecoder.decode("", "")
            targetWeight < 100f -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
    }

    /**
     * Derives BMI from the stored height and the converted weight, then sorts it into four bands
     * with strict upper bounds at 18.5, 25 and 30.
     */
    private fun getBmiCategory(context: Context): String {
        if (OnboardingPrefs.isTutorialShown()) {
            return StringDecoder.decode("", "")
        }

        val heightCm = AppPrefs.getLastInputHeight(context)
        val weight = MathUtils2.lbToKg(AppPrefs.getLastInputWeight(context), 0).toFloat()
        // Treats the stored height as centimetres and divides by 100 to get metres, so 170 becomes
        // 1.7.
        val heightM = heightCm / 100

        // BMI rounded to one decimal place
        val bmi = if (weight > 0f && heightM > 0f) {
            // Reached only when both weight and height are positive. Otherwise bmi is 0.0, which
            // lands in the lowest band, and the division is never performed with a zero height.
            val rawBmi = weight / (heightM * heightM)
            // Scales by 10 before MathUtils.round and divides by 10.0 afterwards. For 65 and 1.7,
            // the raw value is about 22.49 and the scaled value 224.9, and the result falls in the
            // < 25.0 band.
            MathUtils.round(rawBmi.toDouble() * 10) / 10.0
        } else {
            0.0
        }

        // Bands are tested from low to high with strict bounds, so a value of exactly 25.0 skips
        // the second band and takes the third.
        return when {
            bmi < 18.5 -> StringDecoder.decode("", "")
            bmi < 25.0 -> StringDecoder.decode("", "")
            bmi < 30.0 -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
    }

    /**
     * Two checks are joined with ||, so either one alone returns the fixed value.
     */
    private fun getAgeRange(context: Context): String {
        if (OnboardingPrefs.isDarkMode() || UserPreferences.isFlagSet(context)) {
            return StringDecoder.decode("", "")
        }

        // The stored value is subtracted from the current calendar year, and max clamps the result
        // at 0. A stored year ahead of the current one gives age 0 and the youngest band. A stored
        // 0 gives the full current year and the else band.
        val ageYears = AppPrefs.getAgeYear(context)
        // Calendar.getInstance uses the device's default time zone and locale to read the year.
        val currentYear = Calendar.getInstance()[Calendar.YEAR]
        val age = max(currentYear - ageYears, 0)

        // Strict upper bounds apply, so 34 lands in the < 35 band and 35 in the < 45 band.
        return when {
            age < 25 -> StringDecoder.decode("", "")
            age < 35 -> StringDecoder.decode("", "")
            age < 45 -> StringDecoder.decode("", "")
            age < 55 -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
    }

    /**
     * Reads the integer gender setting from AppPrefs, gated by isVibrationEnabled. 1 and 2 have
     * their own labels; every other value, including 0 or a negative number, takes else.
     */
    private fun getActivityLevel(context: Context): String {
        if (OnboardingPrefs.isVibrationEnabled()) {
            return StringDecoder.decode("", "")
        }

        val gender = AppPrefs.getGender(context)
        return when (gender) {
            1 -> StringDecoder.decode("", "")
            2 -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
    }

    /**
     * Two known workout-time answers map to labels and anything else falls through to else. The
     * slot has its own skip flag, checked first.
     */
    private fun getTimeOfDay(context: Context): String {
        if (OnboardingPrefs.isWorkoutTimeSkipped()) {
            return StringDecoder.decode("", "")
        }

        val timeOfDay = OnboardingPrefs.getWorkoutTime(context)
        return when (timeOfDay) {
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
    }

    /**
     * Reads the feels list and runs four contains checks in a fixed order. The output order
     * follows these checks, not the list. Each label appears at most once even if the list repeats
     * a value, and items matching none of the checks are ignored.
     */
    private fun getWorkoutDays(context: Context): String {
        if (OnboardingPrefs.isDailyLogged()) {
            return StringDecoder.decode("", "")
        }

        val feelsList = OnboardingPrefs.getFeelsList(context)
        // An empty list returns a fixed value before the prefix is built.
        if (feelsList.isEmpty()) {
            return StringDecoder.decode("", "")
        }

        val stringBuilder = StringBuilder(StringDecoder.decode("", ""))

        if (feelsList.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (feelsList.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (feelsList.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (feelsList.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }

        // If the list is non-empty but matches none of the four checks, nothing is appended and
        // the result is just the prefix. It is trimmed by one character only if it happens to end
        // with the separator.
        var result = stringBuilder.toString()
        if (result.endsWith(StringDecoder.decode("", ""))) {
            result = result.substring(0, result.length - 1)
        }
        return result
    }

    /**
     * Three decoded stress answers have labels; any other answer takes else. Gated by
     * isPremiumUser.
     */
    private fun getStressLevel(context: Context): String {
        if (OnboardingPrefs.isPremiumUser()) {
            return StringDecoder.decode("", "")
        }

        val stressAnswer = OnboardingPrefs.getStressAnswer(context)
        return when (stressAnswer) {
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
    }

    /**
     * Follows the same contains pattern as getWorkoutDays, with seven checks over the fitness
     * goals list, gated by isSplashSeen.
     */
    private fun getFocusAreas(context: Context): String {
        if (OnboardingPrefs.isSplashSeen()) {
            return StringDecoder.decode("", "")
        }

        val fitnessGoals = OnboardingPrefs.getFitnessGoalsList(context)
        // Returning early here keeps an empty list from producing a bare prefix.
        if (fitnessGoals.isEmpty()) {
            return StringDecoder.decode("", "")
        }

        val stringBuilder = StringBuilder(StringDecoder.decode("", ""))
        if (fitnessGoals.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (fitnessGoals.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (fitnessGoals.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (fitnessGoals.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (fitnessGoals.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (fitnessGoals.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (fitnessGoals.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }

        // Strips the separator left by the last matching check so the slot does not end with one.
        var result = stringBuilder.toString()
        if (result.endsWith(StringDecoder.decode("", ""))) {
            result = result.substring(0, result.length - 1)
        }
        return result
    }

    /**
     * Tests the plan level with five contains checks in a fixed order, gated by isReminderSet. An
     * empty value returns the fixed empty-case value instead.
     */
    private fun getHealthConditions(context: Context): String {
        if (OnboardingPrefs.isReminderSet()) {
            return StringDecoder.decode("", "")
        }

        val planLevel = OnboardingPrefs.getPlanLevel(context)
        if (planLevel.isEmpty()) {
            return StringDecoder.decode("", "")
        }

        val stringBuilder = StringBuilder(StringDecoder.decode("", ""))
        if (planLevel.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (planLevel.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (planLevel.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (planLevel.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (planLevel.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }

        // Removes the single trailing character left by the last appended separator, as in the
        // other list getters.
        var result = stringBuilder.toString()
        if (result.endsWith(StringDecoder.decode("", ""))) {
            result = result.substring(0, result.length - 1)
        }
        return result
    }

    /**
     * Maps the workout duration number: 2 and 3 have labels, and any other number, including 1,
     * goes to else. Gated by isCoachMode.
     */
    private fun getLifestyle(context: Context): String {
        if (OnboardingPrefs.isCoachMode()) {
            return StringDecoder.decode("", "")
        }

        val workoutDuration = OnboardingPrefs.getWorkoutDuration(context)
        return when (workoutDuration) {
            2 -> StringDecoder.decode("", "")
            3 -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
    }

    /**
     * The value mapped here comes from OnboardingPrefs.getMainGoal. Two decoded answers have
     * labels and others take else. Once isOnboardingDone is true, this slot stops reflecting the
     * answer.
     */
    private fun getGender(context: Context): String {
        if (OnboardingPrefs.isOnboardingDone()) {
            return StringDecoder.decode("", "")
        }

        val gender = OnboardingPrefs.getMainGoal(context)
        return when (gender) {
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
    }

    /**
     * Two known answers map to labels. The isExtraPreferenceSkipped flag is checked before the
     * answer is read.
     */
    private fun getExtraPreference(context: Context): String {
        if (OnboardingPrefs.isExtraPreferenceSkipped()) {
            return StringDecoder.decode("", "")
        }

        val preference = OnboardingPrefs.getExtraPreference(context)
        return when (preference) {
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
    }

    /**
     * Built from the ways list with five fixed-order contains checks, gated by isSoundEnabled. An
     * empty list returns early.
     */
    private fun getAllergies(context: Context): String {
        if (OnboardingPrefs.isSoundEnabled()) {
            return StringDecoder.decode("", "")
        }

        val waysList = OnboardingPrefs.getWaysList(context)
        if (waysList.isEmpty()) {
            return StringDecoder.decode("", "")
        }

        val stringBuilder = StringBuilder(StringDecoder.decode("", ""))
        if (waysList.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (waysList.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (waysList.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (waysList.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (waysList.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }

        // Trims one trailing character when the built text ends with the separator.
        var result = stringBuilder.toString()
        if (result.endsWith(StringDecoder.decode("", ""))) {
            result = result.substring(0, result.length - 1)
        }
        return result
    }

    /**
     * The last slot in buildParams, so no separator follows its output. Built from the focus areas
     * list with six fixed-order checks, gated by isMusicOn.
     */
    private fun getPreferences(context: Context): String {
        if (OnboardingPrefs.isMusicOn()) {
            return StringDecoder.decode("", "")
        }

        val focusAreasList = OnboardingPrefs.getFocusAreasList(context)
        if (focusAreasList.isEmpty()) {
            return StringDecoder.decode("", "")
        }

        val stringBuilder = StringBuilder(StringDecoder.decode("", ""))
        if (focusAreasList.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (focusAreasList.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (focusAreasList.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (focusAreasList.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (focusAreasList.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }
        if (focusAreasList.contains(StringDecoder.decode("", ""))) {
            stringBuilder.append(StringDecoder.decode("", ""))
                .append(StringDecoder.decode("", ""))
        }

        // Matching items each leave a separator behind; only the final one is cut here, so
        // separators between labels remain.
        var result = stringBuilder.toString()
        if (result.endsWith(StringDecoder.decode("", ""))) {
            result = result.substring(0, result.length - 1)
        }
        return result
    }
}
