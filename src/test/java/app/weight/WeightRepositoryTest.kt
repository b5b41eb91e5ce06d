/*
 * Checks WeightRepository's day-based records. A later weigh-in on the same calendar day replaces
 * the earlier one, and loaded records come sorted by date with zero weights dropped. The list
 * returned by loadRecords is not changed by later saves, and a day without a record falls back to
 * the weight in AppPrefs.
 */
package app.weight

import android.content.Context
import org.robolectric.RuntimeEnvironment
import app.settings.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class WeightRepositoryTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun emptyStore() {
        // The repository is a singleton whose cache outlives a test, so clearing it keeps records
        // from earlier tests out.
        WeightRepository.clearCache()
    }

    /**
     * Uses a fixed month and year in the default time zone, with seconds and milliseconds zeroed.
     * Two calls with the same day and hour therefore give equal values for the list comparisons.
     */
    private fun at(day: Int, hour: Int) = Calendar.getInstance().apply {
        set(2024, Calendar.MARCH, day, hour, 0, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    @Test
    fun aSecondWeighInOnTheSameDayReplacesTheFirst() {
        WeightRepository.updateRecord(context, at(5, 8), 150.0, 170.0, 1L)
        WeightRepository.updateRecord(context, at(5, 20), 148.0, 170.0, 2L)

        val records = WeightRepository.loadRecords(context)
        assertEquals(1, records.size)
        assertEquals(148.0, records[0].weight, 0.0)
    }

    @Test
    fun recordsComeOldestFirstWithoutTheEmptyOnes() {
        // Writes raw JSON through the data source, bypassing updateRecord. The days are out of
        // order (9, 3, 6), and day 6 weighs 0.0, which loadRecords must drop.
        WeightRepository.dataSource.writeJson(context,
            """[{"date":${at(9, 9)},"weight":140.0},{"date":${at(3, 9)},"weight":150.0},{"date":${at(6, 9)},"weight":0.0}]""")

        val records = WeightRepository.loadRecords(context)
        assertEquals(listOf(at(3, 9), at(9, 9)), records.map { it.date })
        // The latest weight is that of the newest date, day 9 at 140.0, not that of the oldest,
        // day 3 at 150.0.
        assertEquals(140.0, WeightRepository.getLatestWeight(context), 0.0)
    }

    @Test
    fun recordsAlreadyReadStayWhenANewWeighInIsSaved() {
        WeightRepository.updateRecord(context, at(5, 8), 150.0, 170.0, 1L)
        val records = WeightRepository.loadRecords(context)

        WeightRepository.updateRecord(context, at(6, 8), 148.0, 170.0, 2L)
        // records was read before the second save and still holds only day 5, so loadRecords hands
        // out a list that later saves do not change.
        assertEquals(listOf(at(5, 8)), records.map { it.date })
        assertEquals(2, WeightRepository.loadRecords(context).size)
    }

    @Test
    fun aDayWithoutAWeighInShowsTheLastEnteredWeight() {
        AppPrefs.setWeight(context, 160f)
        WeightRepository.updateRecord(context, at(5, 8), 150.0, 170.0, 1L)

        assertEquals(150.0, WeightRepository.getWeightOnDate(context, at(5, 8)), 0.0)
        // Day 6 has no record, so the weight falls back to the 160 stored in AppPrefs rather than
        // day 5's 150.
        assertEquals(160.0, WeightRepository.getWeightOnDate(context, at(6, 8)), 0.0)
    }
}
