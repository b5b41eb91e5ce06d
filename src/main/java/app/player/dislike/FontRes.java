package app.player.dislike;

/** Fonts of the player pages. */
public final class FontRes {
    public static final int tab_font = R.font.asap_medium;
}
