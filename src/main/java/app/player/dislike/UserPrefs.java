/*
 * View ids of the player pages and their settings screen; every member is an R.id value, and
 * nothing here is stored. Several repeat IdRes's ids with the same values, so either class reaches
 * those views.
 */
package app.player.dislike;

/** Views of the player pages and their settings screen. */
public final class UserPrefs {
    public static final int progress_bar = R.id.progress_bar;
    public static final int btn_setting = R.id.btn_setting;
    public static final int btn_orientation = R.id.btn_orientation;
    /**
     * These guideline_ ids are separate resources from IdRes's guide_ ids, so views found under
     * one set are not found under the other.
     */
    public static final int guideline_left = R.id.guideline_left;
    public static final int guideline_right = R.id.guideline_right;
    public static final int guideline_top = R.id.guideline_top;
    public static final int guideline_bottom = R.id.guideline_bottom;
    public static final int bg_view = R.id.bg_view;
    public static final int btn_like = R.id.btn_like;
    public static final int btn_dislike = R.id.btn_dislike;
    public static final int dislike_container = R.id.dislike_container;
    public static final int action_play_view = R.id.action_play_view;
    public static final int video_container = R.id.video_container;
    public static final int close_view = R.id.close_view;
    public static final int title_tv = R.id.title_tv;
    public static final int sub_title_tv = R.id.sub_title_tv;
    public static final int time_tv = R.id.time_tv;
    public static final int controls_layout = R.id.controls_layout;
    public static final int progress_view = R.id.progress_view;
    public static final int root_layout = R.id.root_layout;
    public static final int repeat_title_tv = R.id.repeat_title_tv;
    public static final int repeat_tv = R.id.repeat_tv;
    public static final int detail_view = R.id.detail_view;
    public static final int container_view = R.id.container_view;
    /**
     * view_pager and tab_layout match by name the two tab texts in ResString (tab_preview and
     * tab_video) and TabLayoutRes.tab_custom_view.
     */
    public static final int view_pager = R.id.view_pager;
    public static final int tab_layout = R.id.tab_layout;
    public static final int tv_title = R.id.tv_title;
    /**
     * From ly_root on, the names are those of the sound settings: a voice row and a sound row,
     * each with a seek bar, a switch and two icons, and the voice row has a second switch for
     * counting.
     */
    public static final int ly_root = R.id.ly_root;
    public static final int iv_music = R.id.iv_music;
    public static final int tv_btn = R.id.tv_btn;
    public static final int seekbar_voice = R.id.seekbar_voice;
    public static final int switch_voice = R.id.switch_voice;
    public static final int switch_counting_voice = R.id.switch_counting_voice;
    public static final int seekbar_sound = R.id.seekbar_sound;
    public static final int switch_sound = R.id.switch_sound;
    public static final int iv_voice_1 = R.id.iv_voice_1;
    public static final int iv_voice_2 = R.id.iv_voice_2;
    public static final int iv_sound_1 = R.id.iv_sound_1;
    public static final int iv_sound_2 = R.id.iv_sound_2;
}
