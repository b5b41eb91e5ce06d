/*
 * Dimension ids of the player pages; DimenUtils.getTextSize turns a text size such as
 * countdown_text_size into the sp value that TextView.textSize takes.
 */
package app.player.dislike;

/** Sizes of the player pages. */
public final class DimenRes {
    public static final int countdown_text_size = R.dimen.player_countdown_text_size;
    public static final int countdown_size = R.dimen.player_countdown_size;
    public static final int info_icon_size = R.dimen.player_info_icon_size;
}
