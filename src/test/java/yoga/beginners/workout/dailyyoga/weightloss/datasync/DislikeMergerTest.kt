/*
 * Merges a remote and a local list of DislikeItem records and checks both the list stored in
 * DislikePref and the merged JSON. For a workout and action pair present on both sides, the record
 * with the larger fourth constructor value is kept. Pairs found on only one side pass through. The
 * expected order is 7_1, 7_2, 8_1, 9_3.
 */
package yoga.beginners.workout.dailyyoga.weightloss.datasync

import com.google.gson.Gson
import model.DislikeItem
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yoga.beginners.workout.dailyyoga.weightloss.like.DislikePref

@RunWith(RobolectricTestRunner::class)
class DislikeMergerTest {

    // The sync data's keys are hidden strings, which stay "" here.
    private fun data(vararg items: DislikeItem) = JSONObject().put("", Gson().toJson(items))

    @Test
    fun theNewerRecordOfEachExerciseWinsAndTheMergeIsStored() {
        // Pairs 7_1 and 7_2 appear on both sides; 8_1 is only remote and 9_3 is only local.
        val remote = data(DislikeItem(7, 1, 1, 100), DislikeItem(7, 2, 0, 500), DislikeItem(8, 1, 1, 50))
        val local = data(DislikeItem(7, 1, 2, 200), DislikeItem(7, 2, 1, 400), DislikeItem(9, 3, 0, 10))
        val merged = JSONObject()

        DislikeMerger().merge(remote, local, merged)

        // 7_1 takes the local status 2 because 200 beats 100, and 7_2 takes the remote status 0
        // because 500 beats 400. 8_1 and 9_3 keep their own status.
        val expected = listOf("7_1:2", "7_2:0", "8_1:1", "9_3:0")
        assertEquals(expected, DislikePref.dislikes.map { "${it.workoutId}_${it.actionId}:${it.status}" })
        val saved = JSONArray(merged.getString(""))
        assertEquals(expected, (0 until saved.length()).map { saved.getJSONObject(it) }
            .map { "${it.getLong("workoutId")}_${it.getInt("actionId")}:${it.getInt("status")}" })
    }
}
