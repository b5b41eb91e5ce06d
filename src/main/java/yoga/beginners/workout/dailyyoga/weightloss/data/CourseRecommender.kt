/*
 * Holds the workout catalogue as fixed lists of course ids and answers lookups over them. The
 * lookups cover group membership, the mapping between plan indices 0–2 and the plan ids 653–655,
 * conversion between old and new ids, per-id values from embedded JSON tables, level-based lock
 * checks and display strings. Its one stateful job picks four recommended ids from the onboarding
 * fitness goals and focus areas, split by gender, saves them as a comma-separated preference and
 * caches them per gender in memory. The init block fills several derived caches from the group
 * lists, so those lists must stay declared above it, and methods such as isExcludedCourse read the
 * caches without refilling them. Many short public methods at the end only forward to the core
 * lookups.
 */
package yoga.beginners.workout.dailyyoga.weightloss.data

import analytics.AppContextHolder
import android.content.Context
import android.text.TextUtils
import app.settings.AppPrefs
import app.settings.OnboardingPrefs
import app.settings.WorkoutProgressUtils
import com.google.gson.avo.module.WorkoutData
import explore.WorkoutDataStore
import level.CourseLevelUtils
import workout.WorkoutManager
import org.json.JSONObject
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.isCollectionNotEmpty
import yoga.beginners.workout.dailyyoga.weightloss.utils.ExploreLockPref

object CourseRecommender {
    /**
     * Stays null until the first getUnlockTimes call loads it from ExploreLockPref; later calls
     * reuse that map.
     */
    private var unlockTimesCache: Map<Long, Long>? = null

    /**
     * Part of getAllCourseIds, getFullCourseIds and getCourseIdsForMale, and tested by
     * isBasicCourse. Ids recur across groups (38 is also in fullBodyCourseIds and
     * hipLegCourseIds), so membership in one list does not identify a single group.
     */
    private val basicCourseIds = listOf(38L, 37L, 39L, 40L)

    private val seatedCourseIds = listOf(34L, 57L, 58L, 59L, 60L, 61L, 62L, 32L, 33L, 35L, 36L)

    private val coolDownCourseIds = listOf(2004L, 41L, 44L, 43L, 69L, 106L, 75L)

    private val yogaCourseIds = listOf(45L, 2000L, 52L, 70L, 87L, 88L, 46L)

    /**
     * Goes into allCourseCache and stretchPlanCache, not into fullCourseCache.
     */
    private val extraCourseIds = listOf(84L, 85L, 86L, 2006L)

    /**
     * Used only by getAllCourseIds and getCourseIdsForMale.
     */
    private val beginnerPlanCourseIds = listOf(282L, 283L, 285L, 480L, 640L, 641L, 642L, 261L, 268L, 643L, 251L)

    private val homeExtraCourseIds = listOf(2005L, 242L, 240L, 293L, 270L, 243L, 247L, 646L)

    /**
     * Tested by isAdvancedPlanCourse; also part of allCourseCache and stretchPlanCache.
     */
    private val advancedPlanCourseIds = listOf(284L, 278L, 648L, 649L, 2001L, 650L, 248L)

    // --- 旧课程 ID（对应 courseConversionMap 的键）---
    private val bonusCourseIds =
        listOf(
            1750L,
            1739L,
            1741L,
            1744L,
            51L,
            1119L,
            281L,
            1120L,
            175L,
            274L,
            1146L,
            269L
        )

    // --- 腹部 ---
    private val bellyCourseIds =
        listOf(
            1488L,
            1176L,
            978L,
            975L,
            39L,
            44L,
            43L,
            69L
        )

    /**
     * Not a recommendation pool. It feeds getFullCourseIds, getAllCourseIdsList,
     * getCourseIdsForMale and type code 817, and getLazyCourseIds returns it.
     */
    private val shortExtraCourseIds = listOf(1304L, 1125L, 1126L)

    // --- 全身 ---
    private val fullBodyCourseIds = listOf(969L, 980L, 979L, 1172L, 1173L, 38L, 46L, 35L, 33L, 42L, 106L)

    // --- 普拉提 ---
    private val pilatesCourseIds =
        listOf(
            1447L,
            1448L,
            1449L,
            1450L,
            1451L,
            1452L,
            1453L,
            1454L,
            1455L,
            1456L,
            1457L
        )

    /**
     * Female pool for the "chair_yoga" goal. It has the same length as chairPlanIds, the male pool
     * for that goal, and shares its ids at positions 0, 1, 3, 5 and 7.
     */
    private val shortCourseIds =
        listOf(
            2172L,
            1743L,
            1874L,
            1740L,
            1875L,
            2169L,
            1876L,
            2079L,
            1877L
        )

    // --- 懒人 ---
    private val lazyYogaCourseIds = listOf(1174L, 1175L, 977L, 973L, 974L, 1152L, 1153L, 59L, 70L, 52L, 60L, 61L, 62L)

    // --- 放松拉伸 ---
    private val stretchingCourseIds = listOf(976L, 972L, 1111L, 57L, 58L)

    /**
     * Female pool for the "somatic_exercise" goal; somaticYogaIds is the male counterpart.
     */
    private val somaticCourseIds = listOf(1338L, 1177L, 971L, 1150L, 1151L, 2000L, 2002L, 87L, 88L)

    /**
     * Female pool for the "wall_pilates" goal; getLazyCourseIdSet and type code 819 return it.
     */
    private val lazyCourseIds = listOf(970L, 45L, 75L, 34L, 2004L, 40L)

    /**
     * Male pool for any first goal not matched by name in buildRecommendedCourses;
     * fullBodyCourseIds plays that role for other users.
     */
    private val chairYogaCourseIds =
        listOf(
            1092L,
            1094L,
            1093L,
            1182L,
            1183L,
            248L,
            643L,
            268L,
            240L,
            270L
        )

    // --- 普拉提 ---
    private val pilatesPlanIds =
        listOf(
            1447L,
            1448L,
            1878L,
            1450L,
            1879L,
            1452L,
            1453L,
            1880L,
            1455L,
            1456L,
            1457L
        )

    /**
     * Male pool for the "chair_yoga" goal; it is also part of allCourseCache and stretchPlanCache.
     */
    private val chairPlanIds =
        listOf(2172L, 1743L, 1738L, 1740L, 1737L, 2169L, 2170L, 2079L, 1742L)

    /**
     * Male pool for the "lazy_yoga" goal.
     */
    private val lazyPlanIds =
        listOf(1184L, 1185L, 1161L, 1162L, 285L, 1160L, 1159L, 278L, 284L, 480L, 641L, 642L)

    /**
     * Male pool for the "somatic_exercise" goal.
     */
    private val somaticYogaIds = listOf(1881L, 1187L, 1156L, 1157L, 1158L, 2001L, 2003L, 648L, 649L)

    /**
     * Male pool for the "stretching" goal; stretchingCourseIds is the female counterpart.
     */
    private val stretchIds = listOf(1154L, 1155L, 282L, 1112L, 283L)

    /**
     * Male pool for the "wall_pilates" goal.
     */
    private val somaticPlanIds = listOf(1163L, 2007L, 1141L, 1147L, 1148L, 2005L, 1149L)

    // --- 臀部/腿部 ---
    private val hipLegCourseIds =
        listOf(
            1740L,
            1447L,
            1452L,
            1453L,
            980L,
            38L,
            35L,
            33L,
            39L,
            57L,
            58L,
            1151L,
            973L,
            974L,
            59L,
            60L,
            61L,
            62L,
            34L,
            40L
        )

    // --- 腹部---
    private val bellyPlanCourseIds = listOf(1451L, 1449L, 1450L, 42L, 106L, 1176L, 44L, 43L, 69L, 75L, 2004L)

    // --- 手臂 ---
    private val armCourseIds =
        listOf(
            1874L,
            1875L,
            46L,
            1488L,
            972L,
            2000L,
            2002L,
            88L,
            1152L,
            1153L,
            70L,
            45L
        )

    // --- 全身/脊柱 ---
    private val stretchingPlanCourseIds =
        listOf(
            2172L,
            1743L,
            2169L,
            1876L,
            2079L,
            1877L,
            1455L,
            1448L,
            1456L,
            1457L,
            1454L,
            969L,
            979L,
            1172L,
            1173L,
            978L,
            975L,
            976L,
            1111L,
            1338L,
            1177L,
            971L,
            1150L,
            87L,
            1174L,
            1175L,
            977L,
            52L,
            970L
        )

    // --- 臀部/腿部 ---
    private val mixedPlanCourseIds =
        listOf(
            1740L,
            1447L,
            1452L,
            1453L,
            1094L,
            643L,
            268L,
            1112L,
            283L,
            1158L,
            1162L,
            1159L,
            480L,
            641L,
            642L
        )

    /**
     * Male pool for the "belly" focus area; bellyPlanCourseIds serves other users.
     */
    private val bellyMalePlanCourseIds = listOf(1879L, 1878L, 1450L, 240L, 270L, 1141L, 2005L)

    // --- 手臂 ---
    private val armPlanCourseIds = listOf(1738L, 1737L, 248L, 1155L, 2001L, 2003L, 649L, 285L, 1160L, 278L, 2007L)

    // --- 全身 ---
    private val fullPlanCourseIds =
        listOf(
            2172L,
            1743L,
            2169L,
            2170L,
            2079L,
            1742L,
            1455L,
            1448L,
            1456L,
            1457L,
            1880L,
            1092L,
            1093L,
            1182L,
            1183L,
            1154L,
            282L,
            1881L,
            1187L,
            1156L,
            1157L,
            648L,
            1184L,
            1185L,
            1161L,
            284L,
            1163L,
            1147L,
            1148L,
            1149L
        )

    /**
     * Returns the stored list itself, as do the other plain getters below.
     */
    fun getPilatesCourseIds(): List<Long> = pilatesCourseIds

    fun getPilatesPlanIds(): List<Long> = pilatesPlanIds

    // 推荐课程
    private val selectedCourseIds = mutableListOf<Long>()
    /**
     * Male recommendation set once built or loaded. Only buildRecommendedCourses writes it,
     * clearing it just before a refill, so once filled it is returned for the rest of the process.
     */
    private val recommendedMaleCache = mutableListOf<Long>()

    /**
     * Female counterpart of recommendedMaleCache, with the same fill rules.
     */
    private val femaleRecommendedIds = mutableListOf<Long>()

    // 默认计划课程
    private val maleDefaultPlanIds = listOf(1447L, 1092L, 1881L, 1154L)
    /**
     * Fallback set for users who are not male when a build yields fewer than four ids or throws;
     * maleDefaultPlanIds is the male counterpart.
     */
    private val femaleDefaultPlanIds = listOf(1447L, 2172L, 969L, 978L)

    /**
     * Ids whose availability depends on a level. isUnlockedAtLevel must hold a threshold for every
     * id here, and both currently list the same 24 ids.
     */
    private val unlockCheckIds =
        listOf(
            32L,
            33L,
            34L,
            36L,
            59L,
            60L,
            61L,
            69L,
            70L,
            88L,
            251L,
            261L,
            268L,
            278L,
            285L,
            293L,
            480L,
            640L,
            641L,
            649L,
            1451L,
            1488L,
            1876L,
            1879L
        )

    /**
     * Old id to new id. toNewCourseId and toOldCourseId encode the same twelve pairs by hand, so a
     * change here must be made there too.
     */
    private val courseConversionMap =
        mapOf(
            1750L to 2172L,
            1744L to 2079L,
            1739L to 2169L,
            1741L to 2170L,
            51L to 2000L,
            1119L to 2002L,
            281L to 2001L,
            1120L to 2003L,
            175L to 2004L,
            1146L to 2007L,
            274L to 2005L,
            269L to 2006L
        )

    /**
     * Filled lazily by isInPilatesCache, not by init.
     */
    private val pilatesCache = mutableListOf<Long>()
    private val allCourseCache = mutableListOf<Long>()
    /**
     * Filled in init by getExcludedCourseIds; isExcludedCourse and getExcludedCourseIdsString read
     * it directly.
     */
    private val ixsaVex = mutableListOf<Long>()
    private val fullCourseCache = mutableListOf<Long>()
    private val stretchPlanCache = mutableListOf<Long>()

    // 预先填充课程缓存
    init {
        // Runs after every list above is initialized, because Kotlin runs initializers in
        // declaration order; moving it above those lists would make the fills read uninitialized
        // fields. This call also fills allCourseCache through getAllCourseIds.
        getExcludedCourseIds()
        getStretchCourseIds()
        getFullCourseIds()
    }

    // ==================== 5. 私有工具方法 ====================
    private fun pickRandomCourses(courses: List<Long>, count: Int): List<Long> {
        // Returns the input list itself, not a copy, when it is empty or shorter than count, so a
        // caller can get fewer than count ids. For example, three ids with count 4 give all three.
        if (courses.isEmpty() || courses.size < count) return courses
        // Draws from a copy so that removing each pick prevents repeats without touching the
        // caller's list. Each pick is uniform over the ids still left.
        val temp = mutableListOf<Long>().apply { addAll(courses) }
        val result = mutableListOf<Long>()
        repeat(count) {
            val randomIndex = temp.indices.random()
            result.add(temp.removeAt(randomIndex))
        }
        return result
    }

    /**
     * Result comes from the in-memory gender cache, then the saved preference, then a fresh draw.
     * A fresh draw takes two ids from the first goal's pool and fills the rest from the focus
     * areas' pools. Any set short of four is replaced by the gender's defaults before it is saved
     * and cached.
     */
    private fun buildRecommendedCourses(): List<Long> {
        // Each gender has its own cache and preference key, so a change of gender reads the other
        // set without discarding the first.
        if (WorkoutProgressUtils.isMale(AppContextHolder.context)) {
            if (isCollectionNotEmpty(
                    recommendedMaleCache,
                )
            ) {
                return recommendedMaleCache
            }
            // An unset preference yields "", which splits into one empty element, so the size
            // check fails and a new set is drawn. A non-numeric element makes toLong throw, which
            // getRecommendedCourses turns into the default list.
            val prefsRecommendCourses =
                AppPrefs.getString(AppContextHolder.context, "key_recommend_course_m", "")!!
                    .split(",")
            // Every set this method builds holds exactly four distinct ids, so four parts marks a
            // saved set.
            if (prefsRecommendCourses.size == 4) {
                recommendedMaleCache.addAll(
                    prefsRecommendCourses.map {
                        it.toLong()
                    }
                )
                return recommendedMaleCache
            }
        } else {
            if (isCollectionNotEmpty(femaleRecommendedIds)) {
                return femaleRecommendedIds
            }
            val prefsRecommendCourses =
                AppPrefs.getString(AppContextHolder.context, "key_recommend_course_f", "")!!
                    .split(",")
            if (prefsRecommendCourses.size == 4) {
                femaleRecommendedIds.addAll(
                    prefsRecommendCourses.map {
                        it.toLong()
                    }
                )
                return femaleRecommendedIds
            }
        }
        // selectedCourseIds is scratch shared by both genders. Clearing it drops an earlier
        // build's ids, and the method returns this same list, which is why getRecommendedCourses
        // copies the result.
        val fitnessGoals = OnboardingPrefs.getFitnessGoalsList(AppContextHolder.context)
        selectedCourseIds.clear()
        // 处理健身目标
        if (isCollectionNotEmpty(fitnessGoals)) {
            // Only the first goal counts. It picks one pool per gender; for example, "pilates"
            // gives pilatesPlanIds for a male user and pilatesCourseIds otherwise, and an unlisted
            // goal falls to chairYogaCourseIds or fullBodyCourseIds.
            val firstGoal = fitnessGoals[0]
            val courses = mutableListOf<Long>()
            when (firstGoal) {
                "stretching" -> {
                    courses.addAll(if (WorkoutProgressUtils.isMale(AppContextHolder.context)) stretchIds else stretchingCourseIds)
                }

                "pilates" -> {
                    courses.addAll(if (WorkoutProgressUtils.isMale(AppContextHolder.context)) pilatesPlanIds else pilatesCourseIds)
                }

                "chair_yoga" -> {
                    courses.addAll(if (WorkoutProgressUtils.isMale(AppContextHolder.context)) chairPlanIds else shortCourseIds)
                }

                "lazy_yoga" -> {
                    courses.addAll(if (WorkoutProgressUtils.isMale(AppContextHolder.context)) lazyPlanIds else lazyYogaCourseIds)
                }

                "somatic_exercise" -> {
                    courses.addAll(if (WorkoutProgressUtils.isMale(AppContextHolder.context)) somaticYogaIds else somaticCourseIds)
                }

                "wall_pilates" -> {
                    courses.addAll(if (WorkoutProgressUtils.isMale(AppContextHolder.context)) somaticPlanIds else lazyCourseIds)
                }

                else -> {
                    courses.addAll(if (WorkoutProgressUtils.isMale(AppContextHolder.context)) chairYogaCourseIds else fullBodyCourseIds)
                }
            }
            // Drops the four ids that isBonusCourse accepts, whatever the chosen pool holds.
            val filteredCourses = courses.filterNot { it == 651L || it == 747L || it == 746L || it == 652L }
            // Each goal pool holds at least five ids, so two are drawn whenever a goal exists and
            // the list reaches size 2. With no goal it stays empty, and the branches below key off
            // that size.
            val randomCourses = this.pickRandomCourses(filteredCourses, 2)
            selectedCourseIds.addAll(
                randomCourses
            )
        }

        // 处理身体部位
        val focusAreas = OnboardingPrefs.getFocusAreasList(AppContextHolder.context)
        if (focusAreas.isNotEmpty()) {
            val filteredFocus = mutableListOf<String>()
            // full_body overrides every other area: ["belly", "full_body"] keeps only full_body,
            // so a single pool is used.
            if (focusAreas.contains("full_body")) {
                filteredFocus.add("full_body")
            } else {
                filteredFocus.addAll(focusAreas)
            }
            // 随机按部位数量分成2份或4份
            val allPartCourses = mutableListOf<List<Long>>()
            // Unrecognized area strings add nothing. Only the full_body/spine branch avoids adding
            // the same list twice, so "hip" plus "leg" adds hipLegCourseIds (or
            // mixedPlanCourseIds) twice and counts as two pools.
            for (part in filteredFocus) {
                when (part) {
                    "full_body", "spine" -> {
                        if (WorkoutProgressUtils.isMale(AppContextHolder.context)) {
                            if (!allPartCourses.contains(fullPlanCourseIds)) {
                                allPartCourses.add(fullPlanCourseIds)
                            }
                        } else {
                            if (!allPartCourses.contains(stretchingPlanCourseIds)) {
                                allPartCourses.add(stretchingPlanCourseIds)
                            }
                        }
                    }

                    "belly" -> {
                        if (WorkoutProgressUtils.isMale(AppContextHolder.context)) {
                            allPartCourses.add(bellyMalePlanCourseIds)
                        } else {
                            allPartCourses.add(bellyPlanCourseIds)
                        }
                    }

                    "arm" -> {
                        if (WorkoutProgressUtils.isMale(AppContextHolder.context)) {
                            allPartCourses.add(armPlanCourseIds)
                        } else {
                            allPartCourses.add(armCourseIds)
                        }
                    }

                    "hip", "leg" -> {
                        if (WorkoutProgressUtils.isMale(AppContextHolder.context)) {
                            allPartCourses.add(mixedPlanCourseIds)
                        } else {
                            allPartCourses.add(hipLegCourseIds)
                        }
                    }
                }
            }

            // Two ids come from the goal, so two more are needed. Two or more pools give one id
            // each from two random pools, one pool gives two ids, and no pool leaves the set at
            // two, which then falls to the defaults.
            if (selectedCourseIds.size == 2) {
                if (allPartCourses.size >= 2) {
                    // 随机2个不重复
                    val shuffled = allPartCourses.shuffled().subList(0, 2)
                    for (list in shuffled) {
                        // Removing ids already chosen before each draw keeps the four ids
                        // distinct, even when pools overlap or repeat.
                        val filtered = list.filterNot { it in selectedCourseIds }
                        val randomCourse = pickRandomCourses(filtered, 1)
                        selectedCourseIds.addAll(randomCourse)
                    }
                } else if (allPartCourses.size == 1) {
                    val filtered = allPartCourses[0].filterNot { it in selectedCourseIds }
                    val randomCourse = pickRandomCourses(filtered, 2)
                    selectedCourseIds.addAll(randomCourse)
                }
            } else {
                // With no goal, all four ids come from the areas. Four or more pools give one id
                // each (extra pools ignored), two pools give two each, three give 2/1/1 with a
                // random pool giving two, and one pool gives all four.
                if (allPartCourses.size >= 4) {
                    // 1/1/1/1
                    val shuffled = allPartCourses.shuffled().subList(0, 4)
                    for (list in shuffled) {
                        val filtered = list.filterNot { it in selectedCourseIds }
                        val randomCourse = pickRandomCourses(filtered, 1)
                        selectedCourseIds.addAll(randomCourse)
                    }
                } else if (allPartCourses.size == 2) {
                    // 2/2
                    allPartCourses.forEach { list ->
                        val filtered = list.filterNot { it in selectedCourseIds }
                        val randomCourse = pickRandomCourses(filtered, 2)
                        selectedCourseIds.addAll(randomCourse)
                    }
                } else if (allPartCourses.size == 3) {
                    // 2/1/1
                    val shuffled = allPartCourses.shuffled()
                    // Each later pool is filtered after the earlier additions, so ids shared
                    // between pools are not picked twice.
                    val filtered0 = shuffled[0].filterNot { it in selectedCourseIds }
                    val course0 = pickRandomCourses(filtered0, 2)
                    selectedCourseIds.addAll(course0)
                    val filtered1 = shuffled[1].filterNot { it in selectedCourseIds }
                    val course1 = pickRandomCourses(filtered1, 1)
                    selectedCourseIds.addAll(course1)
                    val filtered2 = shuffled[2].filterNot { it in selectedCourseIds }
                    val course2 = pickRandomCourses(filtered2, 1)
                    selectedCourseIds.addAll(course2)
                } else if (allPartCourses.size == 1) {
                    // 4
                    val filtered = allPartCourses[0].filterNot { it in selectedCourseIds }
                    val randomCourse = pickRandomCourses(filtered, 4)
                    selectedCourseIds.addAll(randomCourse)
                }
            }
        } else {
            // 没有身体部位，直接随机补足4个
            if (selectedCourseIds.size == 2) {
                // Goals but no focus areas: the last two ids come from fullPlanCourseIds for a
                // male user, stretchingPlanCourseIds otherwise. With neither goals nor areas the
                // set stays empty and goes straight to the defaults.
                val candidates =
                    (
                        if (WorkoutProgressUtils.isMale(AppContextHolder.context)) {
                            fullPlanCourseIds
                        } else {
                            stretchingPlanCourseIds
                        }
                    ).filterNot { it in selectedCourseIds }
                val randomCourse = pickRandomCourses(candidates, 2)
                selectedCourseIds.addAll(randomCourse)
            }
        }
        // A short pool or an empty path can leave fewer than four ids. Any shortfall replaces the
        // whole partial set with the gender's defaults rather than padding it.
        if (selectedCourseIds.size < 4) {
            selectedCourseIds.clear()
            selectedCourseIds.addAll(
                if (WorkoutProgressUtils.isMale(AppContextHolder.context)) {
                    maleDefaultPlanIds
                } else {
                    femaleDefaultPlanIds
                }
            )
        }
        // Saves the set as a comma-joined string under the gender's key, then mirrors it into that
        // gender's cache, so later calls return it without drawing again.
        if (WorkoutProgressUtils.isMale(AppContextHolder.context)) {
            AppPrefs.setString(
                AppContextHolder.context,
                "key_recommend_course_m",
                selectedCourseIds.joinToString(",")
            )
            recommendedMaleCache.clear()
            recommendedMaleCache.addAll(selectedCourseIds)
            return selectedCourseIds
        } else {
            AppPrefs.setString(
                AppContextHolder.context,
                "key_recommend_course_f",
                selectedCourseIds.joinToString(",")
            )
            femaleRecommendedIds.clear()
            femaleRecommendedIds.addAll(selectedCourseIds)
            return selectedCourseIds
        }
    }

    // ========== LockPref ==========

    private fun getUnlockTimes(context: Context): Map<Long, Long> {
        // The map is fetched once and reused for every later call.
        if (unlockTimesCache == null) {
            unlockTimesCache = ExploreLockPref.getLockMap()
        }
        return unlockTimesCache!!
    }

    /**
     * Indices 0–2 give the level string, the separator and the plan string, all from resources;
     * index 1 with the default separator gives the intermediate string, a space, then the plan
     * string. Any other index gives "".
     */
    fun getPlanLabel(
        context: Context,
        planIndex: Int,
        space: String = " "
    ): String {
        return when (planIndex) {
            0 -> context.getString(R.string.beginner) + space + context.getString(R.string.plan)
            1 -> context.getString(R.string.intermediate) + space + context.getString(R.string.plan)
            2 -> context.getString(R.string.advanced) + space + context.getString(R.string.plan)
            else -> ""
        }
    }

    // ==================== 1. get 方法：填充并返回缓存数据 ====================

    private fun getAllCourseIds(): List<Long> {
        // Filled once, on first call, and init triggers that call through getExcludedCourseIds.
        // Ids shared between lists, such as 1447 in pilatesPlanIds and pilatesCourseIds, stay in
        // twice, and the live cache list is returned.
        if (allCourseCache.isEmpty()) {
            allCourseCache.add(651L)
            allCourseCache.add(652L)
            allCourseCache.add(747L)
            allCourseCache.add(746L)
            allCourseCache.addAll(basicCourseIds)
            allCourseCache.addAll(seatedCourseIds)
            allCourseCache.addAll(coolDownCourseIds)
            allCourseCache.addAll(yogaCourseIds)
            allCourseCache.addAll(extraCourseIds)
            allCourseCache.addAll(beginnerPlanCourseIds)
            allCourseCache.addAll(homeExtraCourseIds)
            allCourseCache.addAll(advancedPlanCourseIds)
            allCourseCache.addAll(pilatesPlanIds)
            allCourseCache.addAll(pilatesCourseIds)
            allCourseCache.addAll(shortCourseIds)
            allCourseCache.addAll(chairPlanIds)
        }
        return allCourseCache
    }

    /**
     * Filled once during init; getFullCourseCache, isSecondaryPlanWorkout and isVideoWorkout
     * depend on it.
     */
    private fun getFullCourseIds(): List<Long> {
        if (fullCourseCache.isEmpty()) {
            fullCourseCache.addAll(fullBodyCourseIds)
            fullCourseCache.addAll(bellyCourseIds)
            fullCourseCache.addAll(stretchingCourseIds)
            fullCourseCache.addAll(somaticCourseIds)
            fullCourseCache.addAll(shortExtraCourseIds)
            fullCourseCache.addAll(lazyYogaCourseIds)
            fullCourseCache.addAll(lazyCourseIds)
            fullCourseCache.addAll(pilatesCourseIds)
            fullCourseCache.add(651L)
            fullCourseCache.add(652L)
            fullCourseCache.addAll(shortCourseIds)
            fullCourseCache.addAll(basicCourseIds)
            fullCourseCache.addAll(seatedCourseIds)
            fullCourseCache.addAll(coolDownCourseIds)
            fullCourseCache.addAll(yogaCourseIds)
        }
        return fullCourseCache
    }

    /**
     * Filled once during init; getStretchPlanCache returns it as is.
     */
    private fun getStretchCourseIds(): List<Long> {
        if (stretchPlanCache.isEmpty()) {
            stretchPlanCache.addAll(chairYogaCourseIds)
            stretchPlanCache.addAll(stretchIds)
            stretchPlanCache.addAll(somaticYogaIds)
            stretchPlanCache.addAll(lazyPlanIds)
            stretchPlanCache.addAll(somaticPlanIds)
            stretchPlanCache.addAll(pilatesPlanIds)
            stretchPlanCache.addAll(chairPlanIds)
            stretchPlanCache.add(747L)
            stretchPlanCache.add(746L)
            stretchPlanCache.addAll(extraCourseIds)
            stretchPlanCache.addAll(homeExtraCourseIds)
            stretchPlanCache.addAll(advancedPlanCourseIds)
        }
        return stretchPlanCache
    }

    /**
     * Union of 653–655, getAllCourseIds, a freshly built getAllCourseIdsList and bonusCourseIds,
     * in that order with duplicates kept.
     */
    private fun getExcludedCourseIds(): List<Long> {
        if (ixsaVex.isEmpty()) {
            ixsaVex.add(653L)
            ixsaVex.add(654L)
            ixsaVex.add(655L)
            ixsaVex.addAll(getAllCourseIds())
            ixsaVex.addAll(getAllCourseIdsList())
            ixsaVex.addAll(bonusCourseIds)
        }
        return ixsaVex
    }

    /**
     * Indices outside 0–2 fall back to the beginner icon of the given gender, whereas getPlanLabel
     * returns "" for them.
     */
    fun getPlanIconRes(
        planIndex: Int,
        isMale: Boolean
    ): Int {
        return if (isMale) {
            when (planIndex) {
                0 -> R.drawable.ic_beginner_men
                1 -> R.drawable.ic_intermediate_men
                2 -> R.drawable.ic_advanced_men
                else -> R.drawable.ic_beginner_men
            }
        } else {
            when (planIndex) {
                0 -> R.drawable.ic_beginner_women
                1 -> R.drawable.ic_intermediate_women
                2 -> R.drawable.ic_advanced_women
                else -> R.drawable.ic_beginner_women
            }
        }
    }

    /**
     * Synchronized on the object so that concurrent callers cannot interleave builds in the shared
     * scratch list. toList gives each caller its own copy, which a later build cannot change. Any
     * exception during the build, such as a malformed saved preference, returns the gender's
     * default list itself.
     */
    @Synchronized
    fun getRecommendedCourses(): List<Long> {
        try {
            return buildRecommendedCourses().toList()
        } catch (e: Exception) {
            if (WorkoutProgressUtils.isMale(AppContextHolder.context)) {
                return maleDefaultPlanIds
            }
            return femaleDefaultPlanIds
        }
    }

    fun getBellyCourseIds(): List<Long> {
        return bellyCourseIds
    }

    fun getStretchingCourseIds(): List<Long> {
        return stretchingCourseIds
    }

    fun getStretchIds(): List<Long> {
        return stretchIds
    }

    fun getSomaticCourseIds(): List<Long> {
        return somaticCourseIds
    }

    fun getSomaticYogaIds(): List<Long> {
        return somaticYogaIds
    }

    /**
     * Indices outside 0–2 get the first title, like index 0.
     */
    fun getPlanTitle(
        context: Context,
        planIndex: Int
    ): String {
        return when (planIndex) {
            0 -> context.getString(R.string.change_plan_title_1_gpt)
            1 -> context.getString(R.string.change_plan_title_2_gpt)
            2 -> context.getString(R.string.change_plan_title_3_gpt)
            else -> context.getString(R.string.change_plan_title_1_gpt)
        }
    }

    /**
     * Returns English literals rather than resources; an unknown index gives "".
     */
    fun getPlanName(planIndex: Int): String {
        return when (planIndex) {
            0 -> "Beginner Plan"
            1 -> "Intermediate Plan"
            2 -> "Advanced Plan"
            else -> ""
        }
    }

    /**
     * Maps plan index to plan id: 0→653, 1→654, 2→655, and anything else→653. getPlanIndexForId
     * reverses this for those three ids.
     */
    fun getPlanCourseId(planIndex: Int): Long {
        return when (planIndex) {
            0 -> 653L
            1 -> 654L
            2 -> 655L
            else -> 653L
        }
    }

    /**
     * Builds a new list on each call from the listed groups in order, keeping repeats; 38 appears
     * twice, from basicCourseIds and fullBodyCourseIds, so the size counts duplicates.
     */
    fun getCourseIdsForMale(): List<Long> {
        val list = mutableListOf<Long>()
        list.add(651L)
        list.add(652L)
        list.add(747L)
        list.add(746L)
        list.addAll(basicCourseIds)
        list.addAll(seatedCourseIds)
        list.addAll(coolDownCourseIds)
        list.addAll(yogaCourseIds)
        list.addAll(extraCourseIds)
        list.addAll(beginnerPlanCourseIds)
        list.addAll(homeExtraCourseIds)
        list.addAll(advancedPlanCourseIds)
        list.addAll(fullBodyCourseIds)
        list.addAll(bellyCourseIds)
        list.addAll(stretchingCourseIds)
        list.addAll(somaticCourseIds)
        list.addAll(shortExtraCourseIds)
        list.addAll(lazyYogaCourseIds)
        list.addAll(lazyCourseIds)
        list.addAll(chairYogaCourseIds)
        list.addAll(stretchIds)
        list.addAll(somaticYogaIds)
        list.addAll(lazyPlanIds)
        list.addAll(somaticPlanIds)
        list.addAll(pilatesPlanIds)
        list.addAll(pilatesCourseIds)
        list.addAll(shortCourseIds)
        list.addAll(chairPlanIds)
        return list
    }

    /**
     * Any id other than 653–655 maps to index 0, like 653.
     */
    fun getPlanIndexForId(courseId: Long): Int {
        return when (courseId) {
            653L -> 0
            654L -> 1
            655L -> 2
            else -> 0
        }
    }

    /**
     * Only ids 1447, 1451 and 1453 are rewritten, and only when the name starts with the given
     * digits. String.replace changes every occurrence, not just the leading one, so "15 min, 15
     * poses" on 1447 becomes "6 min, 6 poses".
     */
    fun getDisplayName(workout: WorkoutData): String {
        if (workout.id == 1447L) {
            if (!TextUtils.isEmpty(workout.name) && workout.name.startsWith("15")) {
                return workout.name.replace("15", "6")
            }
            return workout.name
        } else if (workout.id == 1451L) {
            if (!TextUtils.isEmpty(workout.name) && workout.name.startsWith("15")) {
                return workout.name.replace("15", "13")
            }
            return workout.name
        } else if (workout.id == 1453L) {
            if (!TextUtils.isEmpty(workout.name) && workout.name.startsWith("5")) {
                return workout.name.replace("5", "14")
            }
            return workout.name
        }
        return workout.name
    }

    fun getWorkoutName(
        context: Context,
        workoutId: Long
    ): String {
        // Gives "" when the store returns no data for the id.
        val workout = WorkoutDataStore.getInstance().getWorkoutData(context, workoutId) ?: return ""
        return workout.name
    }

    fun getPlanWithDay(
        context: Context,
        planIndex: Int,
        dayIndex: Int
    ): String {
        // Plan 0 and day index 2 give the beginner label, then " · ", then the dayx string filled
        // with "3".
        return getPlanLabel(context, planIndex) + " · " + getDayString(context, dayIndex)
    }

    /** 不在检查列表中的课程直接可用；否则按已记录的关卡判断，无记录时使用默认关卡 */
    fun isCourseAvailable(id: Long): Boolean {
        // Ids outside unlockCheckIds are always available. A recorded level above 0 is used as is,
        // while a missing entry (read as -1) or 0 uses CourseLevelUtils's default level for the
        // id. For example, id 34 needs 16, so a recorded 15 stays locked and 16 unlocks it.
        if (unlockCheckIds.contains(id)) {
            val slidingStage = CourseLevelUtils.getLevelMap(AppContextHolder.context)[id] ?: -1
            return if (slidingStage > 0) {
                isUnlockedAtLevel(id, slidingStage)
            } else {
                isUnlockedAtLevel(id, CourseLevelUtils.getDefaultLevel(id))
            }
        }
        return true
    }

    fun isSpecialCourse(courseId: Long): Boolean {
        // Builds a new list on each call to test ids 578–585.
        return listOf(578L, 579L, 580L, 581L, 582L, 583L, 584L, 585L).contains(courseId)
    }

    fun isBonusCourse(courseId: Long): Boolean {
        // The same four ids that buildRecommendedCourses keeps out of goal pools.
        return listOf(651L, 652L, 747L, 746L).contains(courseId)
    }

    fun isUnlockedAtLevel(
        id: Long,
        stage: Int
    ): Boolean {
        // Each id in unlockCheckIds has its own minimum level. Ids missing from this table return
        // false, so an id added to unlockCheckIds without a threshold stays locked at every level.
        return when (id) {
            32L -> stage >= 12
            33L -> stage >= 12
            34L -> stage >= 16
            36L -> stage >= 13
            59L -> stage >= 16
            60L -> stage >= 13
            61L -> stage >= 17
            69L -> stage >= 12
            70L -> stage >= 14
            88L -> stage >= 14
            251L -> stage >= 12
            261L -> stage >= 13
            268L -> stage >= 12
            278L -> stage >= 12
            285L -> stage >= 14
            293L -> stage >= 14
            480L -> stage >= 13
            640L -> stage >= 14
            641L -> stage >= 15
            649L -> stage >= 12
            1451L -> stage >= 13
            1488L -> stage >= 5
            1876L -> stage >= 2
            1879L -> stage >= 2
            else -> false
        }
    }

    /** 是否在缓存中 */
    fun isInPilatesCache(id: Long): Boolean {
        // Filled on first call with both pilates groups; ids in both, such as 1447, are stored
        // twice, which does not affect contains.
        if (pilatesCache.isEmpty()) {
            pilatesCache.addAll(pilatesCourseIds)
            pilatesCache.addAll(pilatesPlanIds)
        }
        return pilatesCache.contains(id)
    }

    /** 按课程填入文案中的数字占位 */
    fun formatCourseTitle(
        id: Long,
        text: String
    ): String {
        // text must hold a format specifier for the number; for example, "%d-day" with 1119 gives
        // "5-day". String.format uses the default locale, and other ids return text untouched,
        // specifier included.
        return when (id) {
            1119L -> String.format(text, 5)
            1151L -> String.format(text, 7)
            else -> text
        }
    }

    /** 是否为附加课程或瑜伽计划 */
    fun isPremiumCourse(rawId: Long): Boolean {
        val courseId = rawId
        // True for the four bonus ids and the three plan ids 653–655.
        return isBonusCourse(courseId) || isYogaPlanId(courseId)
    }

    fun getFullCourseCache(): List<Long> {
        // Returns the live cache filled during init; nothing refills it here.
        return fullCourseCache
    }

    fun isYogaPlanId(id: Long): Boolean {
        return id == 653L || id == 654L || id == 655L
    }

    fun getStretchPlanCache(): List<Long> {
        return stretchPlanCache
    }

    fun isBonusCourseOnly(courseId: Long): Boolean {
        // Only two of the four ids that isBonusCourse accepts.
        return courseId in listOf(746L, 652L)
    }

    fun isExcludedCourse(courseId: Long): Boolean {
        // Relies on init having filled ixsaVex.
        return courseId in ixsaVex
    }

    /**
     * Holds none of basicCourseIds, seatedCourseIds, coolDownCourseIds, yogaCourseIds or the other
     * groups only getAllCourseIds has. It builds a new list per call from the onboarding pools,
     * the pilates, short and chair groups, and the four bonus ids.
     */
    fun getAllCourseIdsList(): List<Long> {
        val list = mutableListOf<Long>()
        list.addAll(fullBodyCourseIds)
        list.addAll(bellyCourseIds)
        list.addAll(stretchingCourseIds)
        list.addAll(somaticCourseIds)
        list.addAll(shortExtraCourseIds)
        list.addAll(lazyYogaCourseIds)
        list.addAll(lazyCourseIds)
        list.addAll(chairYogaCourseIds)
        list.addAll(stretchIds)
        list.addAll(somaticYogaIds)
        list.addAll(lazyPlanIds)
        list.addAll(somaticPlanIds)
        list.addAll(pilatesPlanIds)
        list.addAll(pilatesCourseIds)
        list.addAll(shortCourseIds)
        list.addAll(chairPlanIds)
        list.add(651L)
        list.add(652L)
        list.add(747L)
        list.add(746L)
        return list
    }

    fun isUnlockExpired(
        context: Context,
        courseId: Long
    ): Boolean {
        // Returns false only when a time is recorded for courseId and isSameDay places it on the
        // same day as now. No record, or a record from another day, gives true.
        if (getUnlockTimes(context).containsKey(courseId)) {
            val unlockTimes = getUnlockTimes(context)[courseId]!!
            if (WorkoutProgressUtils.isSameDay(unlockTimes, System.currentTimeMillis())) {
                return false
            }
        }
        return true
    }

    /**
     * Same pairs as courseConversionMap; ids outside it come back unchanged. getCalorieCount,
     * getRepCount and buildRemoteRequest pass ids through here first.
     */
    fun toNewCourseId(oldId: Long): Long {
        when (oldId) {
            1750L -> {
                return 2172L
            }

            1739L -> {
                return 2169L
            }

            1741L -> {
                return 2170L
            }

            1744L -> {
                return 2079L
            }

            51L -> {
                return 2000L
            }

            1119L -> {
                return 2002L
            }

            281L -> {
                return 2001L
            }

            1120L -> {
                return 2003L
            }

            175L -> {
                return 2004L
            }

            274L -> {
                return 2005L
            }

            1146L -> {
                return 2007L
            }

            269L -> {
                return 2006L
            }

            else -> {
                return oldId
            }
        }
    }

    /**
     * Inverse of toNewCourseId for the twelve pairs and unchanged otherwise, so
     * toOldCourseId(toNewCourseId(51)) gives 51.
     */
    fun toOldCourseId(newId: Long): Long {
        when (newId) {
            2079L -> {
                return 1744L
            }

            2169L -> {
                return 1739L
            }

            2170L -> {
                return 1741L
            }

            2172L -> {
                return 1750L
            }

            2000L -> {
                return 51L
            }

            2001L -> {
                return 281L
            }

            2002L -> {
                return 1119L
            }

            2003L -> {
                return 1120L
            }

            2004L -> {
                return 175L
            }

            2005L -> {
                return 274L
            }

            2006L -> {
                return 269L
            }

            2007L -> {
                return 1146L
            }

            else -> {
                return newId
            }
        }
    }

    /**
     * Renders ixsaVex as "(653,654,…)" with the trailing comma removed; an empty cache gives "()".
     * Duplicates are written as often as they occur.
     */
    fun getExcludedCourseIdsString(): String {
        val sb = StringBuilder()
        for (id in ixsaVex) {
            sb.append("$id,")
        }
        var result = sb.toString()
        if (result.endsWith(",")) {
            result = result.substring(0, result.length - 1)
        }
        return "($result)"
    }

    fun getUnlockCheckIds(): List<Long> {
        return unlockCheckIds
    }

    fun getShortCourseIds(): List<Long> {
        return shortCourseIds
    }

    fun getChairPlanCourseIds(): List<Long> {
        return chairPlanIds
    }

    fun getDayString(
        context: Context,
        dayIndex: Int
    ): String {
        // dayIndex is zero-based: index 0 fills the dayx string with "1".
        return context.resources.getString(R.string.dayx, (dayIndex + 1).toString())
    }

    fun getDescriptionRes(courseId: Long): Int {
        // Ids other than 654 and 655 get the beginner description, like 653.
        when (courseId) {
            653L -> return R.string.yoga_beginner_des
            654L -> return R.string.yoga_intermediate_des
            655L -> return R.string.yoga_advanced_des
            else -> return R.string.yoga_beginner_des
        }
    }

    fun getCalorieCount(id: Long): Int {
        // The table is parsed on every call. The id is converted first, so old id 1750 reads key
        // 2172 (770), and ids missing from the table give 0.
        val newId = toNewCourseId(id)
        return JSONObject("{\"651\":300,\"652\":450,\"747\":300,\"746\":450,\"38\":210,\"37\":390,\"39\":810,\"40\":880,\"34\":810,\"57\":600,\"58\":1110,\"59\":590,\"60\":690,\"61\":651,\"62\":659,\"32\":410,\"33\":540,\"35\":570,\"36\":850,\"2004\":390,\"41\":390,\"44\":870,\"43\":1240,\"69\":470,\"106\":560,\"75\":860,\"45\":450,\"2000\":530,\"52\":660,\"70\":510,\"87\":570,\"88\":370,\"46\":800,\"84\":640,\"85\":651,\"86\":831,\"2006\":440,\"282\":600,\"283\":1110,\"285\":590,\"480\":690,\"640\":810,\"641\":651,\"642\":659,\"261\":410,\"268\":540,\"643\":570,\"251\":850,\"2005\":390,\"242\":390,\"240\":470,\"293\":470,\"270\":560,\"243\":870,\"247\":860,\"646\":1240,\"284\":660,\"278\":510,\"648\":570,\"649\":370,\"2001\":530,\"650\":450,\"248\":800,\"969\":940,\"980\":877,\"979\":660,\"1172\":1810,\"1173\":1220,\"42\":470,\"1488\":520,\"1176\":1220,\"978\":950,\"975\":680,\"976\":1100,\"972\":690,\"1111\":1040,\"1338\":265,\"1177\":2530,\"971\":1120,\"1150\":470,\"1151\":430,\"2002\":200,\"1304\":210,\"1125\":240,\"1126\":240,\"1174\":1340,\"1175\":620,\"977\":930,\"973\":990,\"974\":490,\"1152\":730,\"1153\":490,\"970\":940,\"1092\":940,\"1094\":877,\"1093\":660,\"1182\":1810,\"1183\":1220,\"1154\":1100,\"1155\":690,\"1112\":1040,\"1881\":265,\"1187\":2530,\"1156\":1120,\"1157\":470,\"1158\":430,\"2003\":200,\"1184\":1340,\"1185\":620,\"1161\":930,\"1162\":990,\"1160\":490,\"1159\":730,\"1163\":940,\"2007\":1430,\"1141\":860,\"1147\":580,\"1148\":1200,\"1149\":550,\"1447\":335,\"1448\":800,\"1878\":370,\"1450\":745,\"1879\":780,\"1452\":560,\"1453\":850,\"1880\":1080,\"1455\":980,\"1456\":1400,\"1457\":1650,\"1449\":370,\"1451\":780,\"1454\":1080,\"2172\":770,\"1743\":900,\"1874\":450,\"1740\":590,\"1875\":485,\"2169\":345,\"1876\":550,\"2079\":170,\"1877\":210,\"1738\":450,\"1737\":485,\"2170\":550,\"1742\":210}")
            .optInt(newId.toString(), 0)
    }

    fun getRepCount(id: Long): Int {
        // Same lookup as getCalorieCount on its own table; for example, 1447 gives 8, and missing
        // ids give 0.
        val newId = toNewCourseId(id)
        return JSONObject("{\"969\":26,\"980\":49,\"979\":18,\"1172\":45,\"1173\":29,\"38\":6,\"46\":20,\"35\":17,\"33\":13,\"42\":12,\"106\":14,\"1488\":9,\"1176\":32,\"978\":41,\"975\":16,\"39\":23,\"44\":24,\"43\":34,\"69\":12,\"976\":27,\"972\":16,\"1111\":16,\"57\":18,\"58\":22,\"1338\":10,\"1177\":14,\"971\":22,\"1150\":12,\"1151\":11,\"2000\":16,\"51\":16,\"2002\":5,\"1119\":5,\"87\":15,\"88\":11,\"1304\":7,\"1125\":6,\"1126\":6,\"1174\":34,\"1175\":21,\"977\":28,\"973\":20,\"974\":10,\"1152\":20,\"1153\":14,\"59\":16,\"70\":14,\"52\":17,\"60\":14,\"61\":17,\"62\":18,\"970\":25,\"45\":12,\"75\":24,\"34\":22,\"2004\":9,\"40\":25,\"1092\":26,\"1094\":49,\"1093\":18,\"1182\":45,\"1183\":29,\"248\":20,\"643\":17,\"268\":13,\"240\":12,\"270\":14,\"1154\":27,\"1155\":16,\"282\":18,\"1112\":16,\"283\":22,\"1881\":10,\"1187\":14,\"1156\":22,\"1157\":12,\"1158\":11,\"2001\":16,\"281\":16,\"2003\":5,\"1120\":5,\"648\":15,\"649\":11,\"1184\":34,\"1185\":21,\"1161\":28,\"1162\":20,\"285\":16,\"1160\":14,\"1159\":20,\"278\":14,\"284\":17,\"480\":14,\"641\":17,\"642\":18,\"1163\":25,\"2007\":25,\"1141\":24,\"1147\":17,\"1148\":30,\"2005\":9,\"1149\":14,\"1447\":8,\"1448\":15,\"1878\":8,\"1450\":17,\"1879\":13,\"1452\":12,\"1453\":18,\"1880\":22,\"1455\":11,\"1456\":27,\"1457\":26,\"1449\":8,\"1451\":13,\"1454\":22,\"2172\":13,\"1750\":13,\"1743\":12,\"1874\":8,\"1740\":8,\"1875\":9,\"2169\":5,\"1739\":5,\"1876\":8,\"2079\":5,\"1744\":5,\"1877\":5,\"1738\":8,\"1737\":9,\"2170\":8,\"2741\":8,\"1742\":5,\"651\":10,\"652\":15,\"747\":10,\"746\":15}")
            .optInt(newId.toString(), 0)
    }

    fun getCourseIdsByType(type: Int): List<Long> {
        // Maps 24 numeric type codes to stored lists; any other code gives an empty list, which
        // isCollected relies on.
        return when (type) {
            970 -> pilatesCourseIds
            971 -> shortCourseIds
            977 -> chairPlanIds
            978 -> pilatesPlanIds
            600 -> mixedPlanCourseIds
            601 -> bellyMalePlanCourseIds
            602 -> armPlanCourseIds
            603 -> fullPlanCourseIds
            604 -> hipLegCourseIds
            605 -> bellyPlanCourseIds
            606 -> armCourseIds
            607 -> stretchingPlanCourseIds
            813 -> fullBodyCourseIds
            814 -> bellyCourseIds
            815 -> stretchingCourseIds
            816 -> somaticCourseIds
            817 -> shortExtraCourseIds
            818 -> lazyYogaCourseIds
            819 -> lazyCourseIds
            820 -> chairYogaCourseIds
            821 -> stretchIds
            822 -> somaticYogaIds
            823 -> lazyPlanIds
            824 -> somaticPlanIds
            else -> emptyList()
        }
    }

    /**
     * Returns shortExtraCourseIds; getLazyCourseIdSet is the one that returns lazyCourseIds.
     */
    fun getLazyCourseIds(): List<Long> {
        return shortExtraCourseIds
    }

    fun getLazyCourseIdSet(): List<Long> {
        return lazyCourseIds
    }

    fun getSomaticPlanIds(): List<Long> {
        return somaticPlanIds
    }

    fun getFullBodyCourseIds(): List<Long> {
        return fullBodyCourseIds
    }

    fun getChairYogaCourseIds(): List<Long> {
        return chairYogaCourseIds
    }

    fun getLazyYogaIds(): List<Long> {
        return lazyYogaCourseIds
    }

    fun getLazyPlanIds(): List<Long> {
        return lazyPlanIds
    }

    /**
     * Returns the old-to-new map, as getReplacedWorkoutIds does.
     */
    fun getUnlockMap(): Map<Long, Long> {
        return courseConversionMap
    }

    // ==================== the names the screens call ====================

    /** The three level plans (653–655), which have days. */
    fun isPlanWorkout(id: Long): Boolean = isYogaPlanId(id)
    /**
     * These forwarders all test membership in 653–655 only.
     */
    fun isPlanCourse(id: Long): Boolean = isYogaPlanId(id)
    fun isCourseWorkout(id: Long): Boolean = isYogaPlanId(id)
    fun isCourseWithDay(id: Long): Boolean = isYogaPlanId(id)
    fun isYogaPlanCourse(id: Long): Boolean = isYogaPlanId(id)
    fun isLocalCourse(id: Long): Boolean = isYogaPlanId(id)
    fun hasLocalIcon(id: Long): Boolean = isYogaPlanId(id)
    /**
     * A fresh list of the three plan ids, ordered like plan indices 0–2.
     */
    fun getLocalWorkoutIds(): List<Long> = listOf(653L, 654L, 655L)
    /**
     * These forwarders map any id other than 654 or 655 to 0.
     */
    fun getPlanIndex(id: Long): Int = getPlanIndexForId(id)
    fun getCourseIndex(id: Long): Int = getPlanIndexForId(id)
    fun getLevelForId(id: Long): Int = getPlanIndexForId(id)
    fun getIconIndex(id: Long): Int = getPlanIndexForId(id)
    fun getPlanId(planIndex: Int): Long = getPlanCourseId(planIndex)
    fun getCourseId(planIndex: Int): Long = getPlanCourseId(planIndex)
    fun getExposureId(planIndex: Int): Long = getPlanCourseId(planIndex)
    fun getIconRes(planIndex: Int, isMale: Boolean): Int = getPlanIconRes(planIndex, isMale)
    fun getLevelIcon(planIndex: Int, isMale: Boolean): Int = getPlanIconRes(planIndex, isMale)
    fun getTitle(context: Context, planIndex: Int): String = getPlanTitle(context, planIndex)
    /**
     * Unrecognized ids map to index 0 and so get the beginner label.
     */
    fun getCourseTitle(context: Context, id: Long): String = getPlanLabel(context, getPlanIndexForId(id))
    /**
     * Returns the plan label with a caller-chosen separator between level and plan word.
     */
    fun getCourseDescription(context: Context, planIndex: Int, space: String): String = getPlanLabel(context, planIndex, space)
    fun getPlanDayTitle(context: Context, planIndex: Int, dayIndex: Int): String = getPlanWithDay(context, planIndex, dayIndex)
    fun formatDayTitle(context: Context, planIndex: Int, dayIndex: Int): String = getPlanWithDay(context, planIndex, dayIndex)
    /**
     * Returns getDayString for the zero-based dayIndex.
     */
    fun getCourseName(context: Context, dayIndex: Int): String = getDayString(context, dayIndex)

    /** The number of days of workout [id]. */
    fun getTotalDays(id: Long): Int = WorkoutManager.getInstance().getDays(AppContextHolder.context, id).size

    /** The courses of one kind. */
    fun isBasicCourse(id: Long): Boolean = basicCourseIds.contains(id)
    fun isAdvancedPlanCourse(id: Long): Boolean = advancedPlanCourseIds.contains(id)
    /**
     * True when the id is in either chair group.
     */
    fun isChairCourse(id: Long): Boolean = chairYogaCourseIds.contains(id) || chairPlanIds.contains(id)
    /**
     * True when the id is in lazyCourseIds or lazyYogaCourseIds.
     */
    fun isLazyCourse(id: Long): Boolean = lazyCourseIds.contains(id) || lazyYogaCourseIds.contains(id)
    fun isStretchCourse(id: Long): Boolean = stretchingCourseIds.contains(id) || stretchIds.contains(id)
    fun isChallengeWorkout(id: Long): Boolean = isSpecialCourse(id)
    fun isSpecialWorkout(id: Long): Boolean = isSpecialCourse(id)
    fun isCustomWorkout(id: Long): Boolean = isBonusCourse(id)
    fun isCustomCourse(id: Long): Boolean = isBonusCourse(id)
    fun usesCardThumb(id: Long): Boolean = isBonusCourse(id)
    /**
     * Each call runs the synchronized build and copies the four ids, and the first call in a
     * process may draw a new set.
     */
    fun isRecommendedWorkout(id: Long): Boolean = getRecommendedCourses().contains(id)
    fun getWorkoutIds(): List<Long> = getRecommendedCourses()

    /** The first catalogue (its videos come from the primary source) and the newer one. */
    fun isPrimaryCourse(id: Long): Boolean = getAllCourseIds().contains(id)
    /**
     * getAllCourseIds fills allCourseCache if it is still empty.
     */
    fun isPrimaryPlanWorkout(id: Long): Boolean = getAllCourseIds().contains(id)
    /**
     * Reads fullCourseCache, which init has filled.
     */
    fun isSecondaryPlanWorkout(id: Long): Boolean = getFullCourseIds().contains(id)
    fun isVideoWorkout(id: Long): Boolean = getFullCourseIds().contains(id)
    /**
     * Builds a new list on each call; see getAllCourseIdsList for which groups it covers.
     */
    fun getAllWorkoutIds(): List<Long> = getAllCourseIdsList()

    /** Whether [id] is one of the collections that [getCourseIdsByType] knows. */
    fun isCollected(id: Long): Boolean = getCourseIdsByType(id.toInt()).isNotEmpty()
    /**
     * Unknown type codes give an empty list.
     */
    fun getCourseIds(type: Int): List<Long> = getCourseIdsByType(type)

    /** Old course id → the id that replaced it. */
    fun getReplacedWorkoutIds(): Map<Long, Long> = courseConversionMap

    /**
     * isLocked is the negation of isCourseAvailable. getLockedCourseIds lists the ids that can be
     * locked, not the ones locked now.
     */
    fun isUnlocked(id: Long): Boolean = isCourseAvailable(id)
    fun isLocked(id: Long): Boolean = !isCourseAvailable(id)
    fun getLockedCourseIds(): List<Long> = unlockCheckIds

    fun getDescription(workout: WorkoutData): String = getDisplayName(workout)
    fun getWorkoutDisplayName(workout: WorkoutData): String = getDisplayName(workout)
    fun getWorkoutName(workout: WorkoutData): String = getDisplayName(workout)

    /** What a fetch of workout [id] from the server asks for: the id of the workout as the server knows it. */
    fun buildRemoteRequest(id: Long): Long = toNewCourseId(id)
    /**
     * Converts to the new id before reading the table, so old and new ids give the same count.
     */
    fun getExerciseCount(id: Long): Int = getRepCount(id)

    /** The length of workout [id] in seconds as the catalogue gives it (0 where it gives none). */
    fun getDuration(id: Long): Int = WorkoutDataStore.getInstance().getWorkoutData(AppContextHolder.context, id)?.times ?: 0
    /**
     * Gives 0 when the store has no data for the id.
     */
    fun getWorkoutSeconds(id: Long): Int = getDuration(id)

    /** Whether the length that a workout's own data gives holds (all but the bonus courses, whose length the catalogue gives). */
    fun hasFixedDuration(id: Long): Boolean = !isBonusCourse(id)
}

