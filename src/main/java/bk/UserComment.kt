package bk

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** A user's review on the newguide's comment page: photo, name and words. */
class UserComment(
    @DrawableRes val imageRes: Int,
    @StringRes val nameRes: Int,
    @StringRes val commentRes: Int
)
