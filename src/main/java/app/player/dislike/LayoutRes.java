/*
 * Layout ids of the player pages: the action and preview fragments, the video and preview pages,
 * the detail layout and a settings screen; TabLayoutRes holds the rest.
 */
package app.player.dislike;

/** Layouts of the player pages. */
public final class LayoutRes {
    public static final int fragment_do_action = R.layout.fragment_do_action;
    public static final int fragment_video_preview = R.layout.fragment_video_preview;
    public static final int page_video = R.layout.page_video;
    public static final int page_preview = R.layout.page_preview;
    public static final int detail_layout = R.layout.detail_layout;
    public static final int activity_base_setting_3d = R.layout.activity_base_setting_3d;
}
