package app.player.dislike;

/** Colours of the player pages. */
public final class ColorRes {
    public static final int tab_text_selected = R.color.black;
    public static final int tab_text_unselected = R.color.gray_888;
}
