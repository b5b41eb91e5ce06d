/*
 * Mirrors the music setting screen's view ids from R as static constants, so its views are found
 * through res.ResourceIds. Each field has its R entry's name.
 */
package res;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** View ids of the music setting screen. */
public final class ResourceIds {

    /**
     * Never instantiated, since the class only holds ids.
     */
    private ResourceIds() {
    }

    public static final int tv_back = R.id.tv_back;
    public static final int iv_close = R.id.iv_close;
    public static final int seek_bar = R.id.seek_bar;
    public static final int rv_music_list = R.id.rv_music_list;
    public static final int dim_overlay = R.id.dim_overlay;
    public static final int popup_container = R.id.popup_container;
    public static final int tv_title = R.id.tv_title;
    public static final int group_content = R.id.group_content;
    public static final int tv_hint_rtl = R.id.tv_hint_rtl;
    public static final int touch_dismiss_area = R.id.touch_dismiss_area;
}
