/*
 * Holds display settings for normal items: resource ids for height, title size, margin and color,
 * a title line limit, and three flags.
 */
package spacing

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes

/**
 * Resource ids and titleMaxLines default to -1; isNeedCapital and isIcon default to true,
 * showChoice to false.
 */
data class NormalItemConfig(
        val isNeedCapital: Boolean = true,
        val showChoice: Boolean = false,
        @DimenRes val itemHeight: Int = -1,
        @DimenRes val titleSize: Int = -1,
        @DimenRes val titleMarginStart: Int = -1,
        @ColorRes val titleColor: Int = -1,
        val titleMaxLines: Int = -1,
        val isIcon: Boolean = true
)
