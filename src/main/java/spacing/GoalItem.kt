/*
 * Holds one goal entry: an id, a title and a mutable selection flag.
 */
package spacing

data class GoalItem(
    val id: String,
    var isSelected: Boolean,
    val title: String
)
