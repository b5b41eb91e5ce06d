/*
 * Colour resource ids of the player pages, kept as named int constants so callers write ColorRes.x
 * rather than the R names; most come in landscape and portrait pairs.
 */
package app.player.dislike;

/** Colours of the player pages. */
public final class ColorRes {
    /**
     * The two tab colours point at general palette entries rather than player ones, so a change to
     * black or gray_888 changes the tabs too.
     */
    public static final int tab_text_selected = R.color.black;
    public static final int tab_text_unselected = R.color.gray_888;
    public static final int text_landscape = R.color.player_text_landscape;
    public static final int text_portrait = R.color.player_text_portrait;
    public static final int text_primary = R.color.player_text_primary;
    public static final int icon_tint_landscape = R.color.player_icon_tint_landscape;
    public static final int icon_tint_portrait = R.color.player_icon_tint_portrait;
    /**
     * The countdown takes four colours: a background, a progress colour and the two ends of a
     * gradient.
     */
    public static final int countdown_bg = R.color.player_countdown_bg;
    public static final int countdown_progress = R.color.player_countdown_progress;
    public static final int countdown_gradient_start = R.color.player_countdown_gradient_start;
    public static final int countdown_gradient_end = R.color.player_countdown_gradient_end;
    public static final int action_name_text = R.color.player_action_name_text;
    public static final int bg_landscape = R.color.player_bg_landscape;
    public static final int bg_portrait = R.color.player_bg_portrait;
    public static final int action_panel_bg = R.color.player_action_panel_bg;
    public static final int tint_landscape = R.color.player_tint_landscape;
    public static final int tint_portrait = R.color.player_tint_portrait;
}
