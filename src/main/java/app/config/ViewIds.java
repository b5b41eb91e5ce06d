package app.config;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** Views of the challenge page. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int CONTAINER = R.id.challenge_container;
    public static final int EXIT_BUTTON = R.id.challenge_exit_button;
    public static final int ACTION_PLAY_VIEW = R.id.challenge_action_play_view;
    public static final int FINISH_BUTTON = R.id.challenge_finish_button;
    public static final int ELAPSED_TEXT = R.id.challenge_elapsed_text;
    public static final int TOTAL_TEXT = R.id.challenge_total_text;
    public static final int TITLE_TEXT = R.id.challenge_title_text;
    public static final int SWIPE_VIEW = R.id.challenge_swipe_view;
    public static final int PROGRESS_LAYOUT = R.id.challenge_progress_layout;
    public static final int COUNT_TEXT = R.id.challenge_count_text;
    public static final int STATS_VIEW = R.id.challenge_stats_view;
}
