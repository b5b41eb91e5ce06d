/*
 * View ids of the rating dialog; lib_rate_title and lib_rate_icon share their names with a string
 * and a drawable, but these are the views, not those resources.
 */
package app.rate;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** The rating dialog's views. */
public final class ViewIds {
    public static final int lib_rate_button = R.id.lib_rate_button;
    public static final int lib_rate_button_layout = R.id.lib_rate_button_layout;
    public static final int lib_rate_content = R.id.lib_rate_content;
    public static final int lib_rate_icon = R.id.lib_rate_icon;
    public static final int lib_rate_hand = R.id.lib_rate_hand;
    public static final int lib_rate_footer = R.id.lib_rate_footer;
    public static final int lib_rate_subtitle = R.id.lib_rate_subtitle;
    /**
     * One id per star, numbered as RateDialogBase counts stars: a tap on the third sets the rating
     * to 3, and only five leads to the store page.
     */
    public static final int lib_rate_star_1 = R.id.lib_rate_star_1;
    public static final int lib_rate_star_2 = R.id.lib_rate_star_2;
    public static final int lib_rate_star_3 = R.id.lib_rate_star_3;
    public static final int lib_rate_star_4 = R.id.lib_rate_star_4;
    public static final int lib_rate_star_5 = R.id.lib_rate_star_5;
    public static final int lib_rate_title = R.id.lib_rate_title;
    public static final int lib_rate_shining_view = R.id.lib_rate_shining_view;
}
