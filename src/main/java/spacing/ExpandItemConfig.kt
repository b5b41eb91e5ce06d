/*
 * Holds display settings for expand items: dimension and color resource ids, plus choice and
 * border flags.
 */
package spacing

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes

/**
 * Each resource id defaults to -1 rather than a real resource id; isHasChoice defaults to true and
 * isHasBorder to false.
 */
data class ExpandItemConfig(
    @DimenRes val titleSize: Int = -1,
    @DimenRes val titleMarginStart: Int = -1,
    @DimenRes val dialogTitleSize: Int = -1,
    @DimenRes val dialogTipsSize: Int = -1,
    @ColorRes val textColor: Int = -1,
    val isHasChoice: Boolean = true,
    val isHasBorder: Boolean = false,
    @DimenRes val height: Int = -1
)
