/*
 * Parses a JSON object with five muscle arrays and checks that each property holds the array under
 * its own key; each key has its own number, so a swapped key would show up.
 */
package app.cache

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkoutData2Test {

    @Test
    fun eachMuscleListHoldsTheArrayOfItsKey() {
        val data = WorkoutData2(
            """{"muscle_major":[1],"muscle_minor":[2],"musclepart_major":[3],"musclepart_minor":[4],"muscle_tag":[5]}"""
        )

        assertEquals(
            listOf(listOf(1), listOf(2), listOf(3), listOf(4), listOf(5)),
            listOf(data.muscleMajor, data.muscleMinor, data.musclePartMajor, data.musclePartMinor, data.muscleTag)
        )
    }
}
