package bk

import androidx.annotation.DrawableRes

/**
 * One answer of a newguide list ([ak.LevelAdapter]): its [name], the reply shown under it once
 * chosen ([desc], [def]) and its icons; [key] names the answer where the page stores it.
 */
class GuideItem(
    val level: Int,
    var isSelected: Boolean,
    val name: String,
    val desc: String,
    val def: String,
    @DrawableRes val iconRes: Int = 0,
    @DrawableRes val evaluateIconRes: Int = 0,
    val key: String = ""
) {
    var selected: Boolean
        @JvmName("selected") get() = isSelected
        @JvmName("selected") set(value) {
            isSelected = value
        }
}
