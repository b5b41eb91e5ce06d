package account.ui

import yoga.beginners.workout.dailyyoga.weightloss.R

/** Drawable ids of the account and sync views. */
object ImageRes {
    @JvmField val placeholderAvatar = R.drawable.ic_avatar_placeholder
    @JvmField val avatarPlaceholder = R.drawable.ic_avatar_placeholder
    @JvmField val loggedInIcon = R.drawable.ic_account_logged_in
}
