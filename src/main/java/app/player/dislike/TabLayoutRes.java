/*
 * More layout ids of the player pages: the custom tab view, the exit and pause screens and the
 * play-action fragment.
 */
package app.player.dislike;

/** Layouts of the player pages. */
public final class TabLayoutRes {
    public static final int tab_custom_view = R.layout.custom_tab_layout_text;
    public static final int activity_base_exit_3d = R.layout.activity_base_exit_3d;
    public static final int fragment_play_action = R.layout.fragment_play_action;
    public static final int activity_base_pause_3d = R.layout.activity_base_pause_3d;
}
