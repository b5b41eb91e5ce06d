/*
 * Describes one guide entry. Only isSelected can change after construction, and the fields with
 * defaults may be omitted.
 */
package yoga.beginners.workout.dailyyoga.weightloss.data

data class NewGuideItem(
    val key: String,
    val imgRes: Int = 0,
    val title: String,
    var isSelected: Boolean = false,
    val des: String = "",
    val alpha: Float = -1f
)
