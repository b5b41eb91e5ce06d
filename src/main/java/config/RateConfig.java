package config;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** The settings of one rating dialog. */
public class RateConfig {
    /** The app's language is written right to left. */
    public boolean rtlLanguage;
    /** The app lays itself out right to left for such languages. */
    public boolean rtlSupport;
    /** A tap outside the dialog's content closes it. */
    public boolean cancelable;
    /** The content is drawn on the highlight background, in the highlight text colour. */
    public boolean highlight;
    /** The dialog was opened by the app itself rather than by the user. */
    public boolean fromLaunch;
    /** The shown callback comes a little after the dialog appears. */
    public boolean delayedCallback;
    public String title = "";
    /** The text of the action button. */
    public int messageRes = R.string.lib_rate_button;
    /** The store page that a 5-star rating opens, and the store app to open it with. */
    public String storeUrl = "";
    public String storePackage = "";
}
