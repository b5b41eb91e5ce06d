/*
 * Checks the store of a user's edited exercises, keyed by a workout id and a day index. Saved
 * actions come back in order with their id, time, unit and rest. Another day of the same workout
 * reads empty, and stored text that is not a JSON list gives an empty plan rather than an error.
 */
package com.google.android.utils

import com.google.gson.avo.ActionListVo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditedWorkoutPlanSpTest {

    private fun action(id: Int, time: Int, unit: String, rest: Int) = ActionListVo().apply {
        actionId = id
        this.time = time
        this.unit = unit
        this.rest = rest
    }

    @Test
    fun editedActionsAreReadBackForTheSameDayOnly() {
        // sync = true writes at once, so a new instance built for the same workout and day reads
        // the saved list.
        EditedWorkoutPlanSp(7L, 2).saveActions(listOf(action(12, 30, "s", 10), action(5, 12, "rep", 0)), sync = true)

        val read = EditedWorkoutPlanSp(7L, 2).getPlanActions()
        assertEquals(listOf(12, 5), read.map { it!!.actionId })
        assertEquals(listOf(30, 12), read.map { it!!.time })
        assertEquals(listOf("s", "rep"), read.map { it!!.unit })
        assertEquals(listOf(10, 0), read.map { it!!.rest })

        assertTrue(EditedWorkoutPlanSp(7L, 3).getPlanActions().isEmpty())
    }

    @Test
    fun unreadableStoredActionsGiveAnEmptyPlan() {
        val sp = EditedWorkoutPlanSp(8L, 0)
        // The text is malformed JSON, to check that reading it does not throw.
        sp.saveActionsJson("{not a list", sync = true)
        assertTrue(sp.getPlanActions().isEmpty())
    }
}
