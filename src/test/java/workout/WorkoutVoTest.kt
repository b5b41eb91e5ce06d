/*
 * Checks how WorkoutManager loads a day's workout. It covers a bundled day with its exercise
 * details and picture frames, and a day the user edited. It also covers a day index past the
 * workout's last day, which gives null or, from the OrDefault variant, an empty workout. The last
 * test covers a downloaded workout read from files under the app's files directory.
 */
package workout

import org.robolectric.RuntimeEnvironment
import com.google.android.utils.EditedWorkoutPlanSp
import com.google.gson.avo.ActionListVo
import locale.LocaleHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Locale

/** The workout a day plays: the bundled day, or the user's edited exercises for that day. */
@RunWith(RobolectricTestRunner::class)
class WorkoutVoTest {

    /**
     * Read for each test instance and restored after each test, in case the language chosen before
     * the test changed the JVM default.
     */
    private val defaultLocale = Locale.getDefault()

    @Before
    fun useEnglish() {
        // Index 0 of the supported languages; the English exercise name asserted below depends on
        // this choice.
        LocaleHelper.setLanguage(RuntimeEnvironment.getApplication(), 0)
    }

    @After
    fun restoreLocale() {
        Locale.setDefault(defaultLocale)
    }

    @Test
    fun bundledDayLoadsWithItsExercisesAndPictures() {
        val vo = WorkoutManager.getInstance().loadWorkoutVo(55L, 0)!!

        assertEquals(listOf(1, 2, 3, 6, 7, 8, 14), vo.dataList.map { it.actionId })
        // Each action of the day has both its exercise details and its frames, with no extra
        // entries in either map.
        assertEquals(vo.dataList.map { it.actionId }.toSet(), vo.exerciseVoMap.keys)
        assertEquals(vo.exerciseVoMap.keys, vo.actionFramesMap.keys)
        assertEquals("Mountain Pose", vo.exerciseVoMap[1]!!.name)
        // Frames of bundled workouts are read from the app's assets, so their URLs carry the asset
        // prefix.
        assertTrue(vo.actionFramesMap[1]!!.getFrame(0).url.startsWith("file:///android_asset/"))
    }

    @Test
    fun editedDayReplacesTheBundledExercises() {
        val edited = ActionListVo().apply { actionId = 14; time = 90; unit = "s"; rest = 0 }
        // true writes at once, so loading the same workout and day right after sees the edit in
        // place of the bundled exercises.
        EditedWorkoutPlanSp(55L, 0).saveActions(listOf(edited), true)

        val vo = WorkoutManager.getInstance().loadWorkoutVo(55L, 0)!!

        assertEquals(listOf(14), vo.dataList.map { it.actionId })
        assertEquals(90, vo.dataList[0].time)
    }

    @Test
    fun dayThatTheWorkoutDoesNotHaveLoadsNothing() {
        // Workout 55 has no day with index 3, so loadWorkoutVo returns null.
        assertNull(WorkoutManager.getInstance().loadWorkoutVo(55L, 3))
    }

    @Test
    fun dayThatTheWorkoutDoesNotHaveGivesAnEmptyWorkoutByDefault() {
        val vo = WorkoutManager.getInstance().loadWorkoutVoOrDefault(55L, 3)

        assertEquals(55L, vo.workoutId)
        assertTrue(vo.dataList.isEmpty())
    }

    @Test
    fun downloadedDayKeepsItsOwnUnitWhenALaterDayCountsTheExerciseOtherwise() {
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "workouts/900/1")
        File(dir, "language").mkdirs()
        File(dir, "images").mkdirs()
        // Action 1 appears on both days: 30 seconds on day 0 and 12 repetitions on day 1. Day 0
        // must keep its own time 30 and the unit s, not the later day's rep.
        File(dir, "days.json").writeText(
            """[{"dayList":[{"actionId":1,"time":30,"unit":"s"}]},{"dayList":[{"actionId":1,"time":12,"unit":"rep"}]}]"""
        )
        File(dir, "language/en").writeText(
            """[{"id":1,"name":"Mountain Pose","unit":"s","alternation":false,"speed":1000,"tips":[]}]"""
        )
        File(dir, "images/1.png").writeBytes(ByteArray(1))

        val vo = WorkoutManager.getInstance().loadWorkoutVo(900L, 0)!!

        assertEquals(listOf(30), vo.dataList.map { it.time })
        assertEquals("s", vo.exerciseVoMap[1]!!.unit)
    }
}
