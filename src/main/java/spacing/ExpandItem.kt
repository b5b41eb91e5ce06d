/*
 * Holds one selectable entry with a title and icon, plus optional dialog title, tips and icon.
 */
package spacing

import androidx.annotation.DrawableRes

data class ExpandItem(
    val id: String,
    var isSelect: Boolean = false,
    val title: String,
    val dialogTitle: String = "",
    val dialogTips: String = "",
    @DrawableRes val icon: Int,
    @DrawableRes val dialogIcon: Int
)
