/*
 * Drawable resource ids of the player pages, several of them under two names.
 */
package app.player.dislike;

/** Drawables of the player pages. */
public final class DrawableRes {
    /**
     * ic_like and ic_like_normal are the same drawable, as are ic_dislike and ic_dislike_normal,
     * so each button has just a normal and a selected image.
     */
    public static final int ic_like = R.drawable.player_ic_like;
    public static final int ic_like_normal = R.drawable.player_ic_like;
    public static final int ic_like_selected = R.drawable.player_ic_like_selected;
    public static final int ic_dislike = R.drawable.player_ic_dislike;
    public static final int ic_dislike_normal = R.drawable.player_ic_dislike;
    public static final int ic_dislike_selected = R.drawable.player_ic_dislike_selected;
    public static final int ic_to_landscape = R.drawable.player_ic_to_landscape;
    public static final int ic_to_portrait = R.drawable.player_ic_to_portrait;
    /**
     * ic_tip_small is ic_tip again, and ic_action_info is the same drawable as ic_info, so a
     * separate small or action picture needs its own resource.
     */
    public static final int ic_tip = R.drawable.player_ic_tip;
    public static final int ic_tip_small = R.drawable.player_ic_tip;
    public static final int ic_action_info = R.drawable.player_ic_info;
    public static final int ic_info = R.drawable.player_ic_info;
    public static final int ic_arrow_left = R.drawable.player_ic_arrow_left;
    public static final int ic_arrow_right = R.drawable.player_ic_arrow_right;
    public static final int ic_next_action = R.drawable.player_ic_next_action;
    public static final int ic_current_action = R.drawable.player_ic_current_action;
}
