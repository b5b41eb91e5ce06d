/*
 * Holds one selectable shape entry with an id, a title and a drawable resource id.
 */
package spacing

import androidx.annotation.DrawableRes

data class ShapeItem(
    val id: String,
    var isSelected: Boolean,
    val title: String,
    @DrawableRes val shapeImgRes: Int
)
