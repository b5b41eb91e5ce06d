/*
 * Holds the values one result header row shows, with duration in milliseconds.
 */
package app.feedback

class ResultHeaderItem(
    val title: String,
    val calories: Double,
    val durationMs: Long,
    val exerciseCount: Int
) : BaseModel()
