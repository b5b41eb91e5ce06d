/*
 * String resource ids of the player pages.
 */
package app.player.dislike;

/** Texts of the player pages. */
public final class ResString {
    public static final int tip_text = R.string.player_tip_text;
    public static final int next_action = R.string.player_next_action;
    public static final int current_action = R.string.player_current_action;
    public static final int duration_title = R.string.player_duration_title;
    public static final int repeat_title = R.string.player_repeat_title;
    public static final int tab_preview = R.string.player_tab_preview;
    public static final int tab_video = R.string.player_tab_video;
    /**
     * The voice-test sentence comes from the text-to-speech strings rather than the player_ ones,
     * so any other user of that resource shares its wording.
     */
    public static final int test_voice = R.string.tts_test_sentence;
}
