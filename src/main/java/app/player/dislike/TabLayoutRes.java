package app.player.dislike;

/** Layouts of the player pages. */
public final class TabLayoutRes {
    public static final int tab_custom_view = R.layout.custom_tab_layout_text;
    public static final int fragment_play_action = R.layout.fragment_play_action;
}
