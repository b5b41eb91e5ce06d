/*
 * Hands out the app's colour, theme and drawable resources from one shared instance, and pushes a
 * set of music-screen resource ids into MusicConfig. The colour and Drawable getters resolve
 * against the context from AppContextHolder, so it must be available when they run; the int
 * getters return resource ids only, which callers resolve themselves.
 */
package app.settings;

import android.graphics.drawable.Drawable;

import analytics.AppContextHolder;
import music.MusicConfig;
import yoga.beginners.workout.dailyyoga.weightloss.R;

public final class UiResources {

    /**
     * The private constructor leaves this as the only instance.
     */
    public static final UiResources INSTANCE = new UiResources();

    private UiResources() {
    }

    public final int getAccentColor() {
        return AppContextHolder.getContext().getResources().getColor(R.color.colorAccent);
    }

    public final int getAlertDialogTheme() {
        return R.style.td_v7_alert_dialog_theme;
    }

    public final int getDislikeSelector() {
        return R.drawable.exercise_dislike_selector;
    }

    public final Drawable getDoActionProgressDrawable() {
        return AppContextHolder.getContext().getDrawable(R.drawable.wp_progressbar_do_action);
    }

    public final Drawable getProgressBarDrawable() {
        return AppContextHolder.getContext().getDrawable(R.drawable.lw_progressbar_exercise);
    }

    public final int getActionIntroBackground() {
        return R.drawable.action_intro_replaced_bg;
    }

    public final int getLikeSelector() {
        return R.drawable.exercise_like_selector;
    }

    public final int getNextHighlightIcon() {
        return R.drawable.ic_next_highlight;
    }

    public final int getPreviousHighlightIcon() {
        return R.drawable.ic_previous_highlight;
    }

    public final int getRoundButtonBackground() {
        return R.drawable.bg_round_btn;
    }

    /**
     * Passes drawable, colour and style ids to MusicConfig's setters; each call overwrites what
     * was there, so calling it again just writes the same ids.
     */
    public final void applyMusicTheme() {
        MusicConfig config = MusicConfig.INSTANCE;
        config.setMinItems(R.drawable.wp_bg_common_round_btn_ripple);
        config.setPrimaryValue(R.drawable.ic_icon_music_check);
        config.setSecondaryValue(R.drawable.ic_icon_music_download);
        config.setTertiaryValue(R.drawable.ic_icon_music_play);
        config.setMaxItems(R.drawable.music_playing_anim);
        config.setSampleRate(R.color.colorAccent);
        config.setBaseValue(R.color.colorAccent);
        config.setStartIndex(R.drawable.music_settings_seekbar_progress);
        config.setEndIndex(R.drawable.music_settings_seekbar_thumb);
        config.setGapValue(R.style.TranBackgroundAppTheme);
    }
}
