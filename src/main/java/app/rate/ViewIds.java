package app.rate;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** The rating dialog's views. */
public final class ViewIds {
    public static final int a = R.id.lib_rate_button;
    public static final int b = R.id.lib_rate_button_layout;
    public static final int c = R.id.lib_rate_content;
    public static final int d = R.id.lib_rate_icon;
    public static final int e = R.id.lib_rate_hand;
    public static final int f = R.id.lib_rate_footer;
    public static final int g = R.id.lib_rate_subtitle;
    public static final int h = R.id.lib_rate_star_1;
    public static final int i = R.id.lib_rate_star_2;
    public static final int j = R.id.lib_rate_star_3;
    public static final int k = R.id.lib_rate_star_4;
    public static final int l = R.id.lib_rate_star_5;
    public static final int m = R.id.lib_rate_title;
    public static final int lib_rate_shining_view = R.id.lib_rate_shining_view;
}
