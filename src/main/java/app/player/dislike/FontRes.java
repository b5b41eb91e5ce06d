package app.player.dislike;

/** Fonts of the player pages. */
public final class FontRes {
    public static final int tab_font = R.font.asap_medium;
    public static final int countdown_font = R.font.asap_medium;
}
