/*
 * View ids of the exercise page; progress_bar, btn_setting, btn_orientation, btn_like,
 * btn_dislike, dislike_container and tv_title are also in UserPrefs with the same values.
 */
package app.player.dislike;

/** Views of the exercise page. */
public final class IdRes {
    public static final int dislike_container = R.id.dislike_container;
    public static final int tv_title = R.id.tv_title;
    public static final int action_panel = R.id.action_panel;
    public static final int btn_progress = R.id.btn_progress;
    public static final int progress_bar = R.id.progress_bar;
    public static final int btn_setting = R.id.btn_setting;
    public static final int btn_orientation = R.id.btn_orientation;
    /**
     * The four guide_ ids are separate resources from UserPrefs's guideline_ ids, so a layout that
     * uses one set is not found under the other.
     */
    public static final int guide_left = R.id.guide_left;
    public static final int guide_right = R.id.guide_right;
    public static final int guide_top = R.id.guide_top;
    public static final int guide_bottom = R.id.guide_bottom;
    public static final int tint_view = R.id.tint_view;
    public static final int tv_prev = R.id.tv_prev;
    public static final int tv_next = R.id.tv_next;
    public static final int btn_like = R.id.btn_like;
    public static final int btn_dislike = R.id.btn_dislike;
}
