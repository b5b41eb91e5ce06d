/*
 * Shows an Android dialog whose two buttons both close the given Activity, with texts chosen for
 * the current language. The constructor calls loadTexts, which fills four text fields once from
 * the locale reported by LocaleHelper; showDialog later reads those fields to build an
 * AlertDialog. The positive button first starts a feedback email through FeedbackHelper and then
 * finishes the Activity, while the negative button only finishes it. If building or showing the
 * dialog throws an Exception, a long Toast with the message text is shown instead.
 */
package app.bmi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import app.common.StringDecoder;
import app.settings.FeedbackHelper;

import java.util.Locale;

import locale.LocaleHelper;

public class ExitDialog {

    /**
     * The Activity is the context for the dialog, the Toast and the feedback email, and the one
     * that both buttons finish.
     */
    private Activity activity;
    /**
     * These four texts are set only by loadTexts during construction and stay null when the
     * Activity is null.
     */
    private String title;
    private String message;
    private String positiveLabel;
    private String negativeLabel;

    /**
     * Texts are loaded here rather than in showDialog, so the language in effect at construction
     * is used even if the locale changes before the dialog is shown.
     */
    public ExitDialog(Activity activity) {
        this.activity = activity;
        loadTexts();

    }

    // Picks the dialog texts for the current language, falling back to the default set
    private void loadTexts() {
        // Without an Activity nothing is loaded, and all four text fields stay null.
        if(activity == null)
            return;

        java.util.Locale lang = LocaleHelper.INSTANCE.getCurrentLocale();
        // Only the lowercased language part of the locale is compared, so locales that share a
        // language but differ in country take the same branch, apart from the one branch below
        // that also checks the full locale.
        String s = lang.getLanguage().toLowerCase();

        // Branches are tried in order and each returns after setting all four texts, so the first
        // language match wins and neither later branches nor the default block can overwrite it.
        if (TextUtils.equals(s, StringDecoder.decode("", ""))) {
            this.title = StringDecoder.decode("", "");
            this.message = StringDecoder.decode("", "");
            this.positiveLabel = StringDecoder.decode("", "");
            this.negativeLabel = StringDecoder.decode("", "");
            return;
        } else if (TextUtils.equals(s, StringDecoder.decode("", ""))) {
            this.title = StringDecoder.decode("", "");
            this.message = StringDecoder.decode("", "");
            this.positiveLabel = StringDecoder.decode("", "");
            this.negativeLabel = StringDecoder.decode("", "");
            return;
        } else if (TextUtils.equals(s, StringDecoder.decode("", ""))) {
            this.title = StringDecoder.decode("", "");
            this.message = StringDecoder.decode("", "");
            this.positiveLabel = StringDecoder.decode("", "");
            this.negativeLabel = StringDecoder.decode("", "");
            return;
        } else if (TextUtils.equals(s, StringDecoder.decode("", ""))) {
            this.title = StringDecoder.decode("", "");
            this.message = StringDecoder.decode("", "");
            this.positiveLabel = StringDecoder.decode("", "");
            this.negativeLabel = StringDecoder.decode("", "");
            return;
        } else if (TextUtils.equals(s, StringDecoder.decode("", ""))) {
            this.title = StringDecoder.decode("", "");
            this.message = StringDecoder.decode("", "");
            this.positiveLabel = StringDecoder.decode("", "");
            this.negativeLabel = StringDecoder.decode("", "");
            return;
        } else if (TextUtils.equals(s, StringDecoder.decode("", ""))) {
            this.title = StringDecoder.decode("", "");
            this.message = StringDecoder.decode("", "");
            this.positiveLabel = StringDecoder.decode("", "");
            this.negativeLabel = StringDecoder.decode("", "");
            return;
        }
         else if (TextUtils.equals(s, StringDecoder.decode("", "")) && lang.equals(Locale.SIMPLIFIED_CHINESE)) {
            this.title = StringDecoder.decode("", "");
            this.message = StringDecoder.decode("", "");
            this.positiveLabel = StringDecoder.decode("", "");
            this.negativeLabel = StringDecoder.decode("", "");

            return;
        } else if (TextUtils.equals(s, StringDecoder.decode("", ""))) {
            this.title = StringDecoder.decode("", "");
            this.message = StringDecoder.decode("", "");
            this.positiveLabel = StringDecoder.decode("", "");
            this.negativeLabel = StringDecoder.decode("", "");
            return;
        } else if (TextUtils.equals(s, StringDecoder.decode("", ""))) {
            this.title = StringDecoder.decode("", "");
            this.message = StringDecoder.decode("", "");
            this.positiveLabel = StringDecoder.decode("", "");
            this.negativeLabel = StringDecoder.decode("", "");
            return;
        } else if (TextUtils.equals(s, StringDecoder.decode("", ""))) {
            this.title = StringDecoder.decode("", "");
            this.message = StringDecoder.decode("", "");
            this.positiveLabel = StringDecoder.decode("", "");
            this.negativeLabel = StringDecoder.decode("", "");
            return;
        } else if (TextUtils.equals(s, StringDecoder.decode("", ""))) {
            this.title = StringDecoder.decode("", "");
            this.message = StringDecoder.decode("", "");
            this.positiveLabel = StringDecoder.decode("", "");
            this.negativeLabel = StringDecoder.decode("", "");
            return;
        } else if (TextUtils.equals(s, StringDecoder.decode("", ""))) {
            this.title = StringDecoder.decode("", "");
            this.message = StringDecoder.decode("", "");
            this.positiveLabel = StringDecoder.decode("", "");
            this.negativeLabel = StringDecoder.decode("", "");
            return;
        } else if (TextUtils.equals(s, StringDecoder.decode("", ""))) {
            this.title = StringDecoder.decode("", "");
            this.message = StringDecoder.decode("", "");
            this.positiveLabel = StringDecoder.decode("", "");
            this.negativeLabel = StringDecoder.decode("", "");
            return;
        } else if (TextUtils.equals(s, StringDecoder.decode("", ""))) {
            this.title = StringDecoder.decode("", "");
            this.message = StringDecoder.decode("", "");
            this.positiveLabel = StringDecoder.decode("", "");
            this.negativeLabel = StringDecoder.decode("", "");
            return;
        } else if (TextUtils.equals(s, StringDecoder.decode("", ""))) {
            this.title = StringDecoder.decode("", "");
            this.message = StringDecoder.decode("", "");
            this.positiveLabel = StringDecoder.decode("", "");
            this.negativeLabel = StringDecoder.decode("", "");
            return;
        } else if (TextUtils.equals(s, StringDecoder.decode("", ""))) {
            this.title = StringDecoder.decode("", "");
            this.message = StringDecoder.decode("", "");
            this.positiveLabel = StringDecoder.decode("", "");
            this.negativeLabel = StringDecoder.decode("", "");
            return;
        } else if (TextUtils.equals(s, StringDecoder.decode("", ""))) {
            this.title = StringDecoder.decode("", "");
            this.message = StringDecoder.decode("", "");
            this.positiveLabel = StringDecoder.decode("", "");
            this.negativeLabel = StringDecoder.decode("", "");
            return;
        }

        // Reached only when no branch above matched the language; this is the default text set.
        this.title = StringDecoder.decode("", "");
        this.message = StringDecoder.decode("", "");
        this.positiveLabel = StringDecoder.decode("", "");
        this.negativeLabel = StringDecoder.decode("", "");
    }

    /**
     * Shows the dialog on the Activity, or a Toast with the message if that fails.
     */
    public void showDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(this.title);
            builder.setMessage(this.message);

            // don't allow back pressed to exit
            builder.setCancelable(false);

            // The feedback email is started before the Activity is finished; if finish throws, the
            // exception is swallowed and dismiss is skipped.
            builder.setPositiveButton(this.positiveLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FeedbackHelper.sendFeedbackEmail(activity, StringDecoder.decode("", ""));
                    try {
                        activity.finish();
                        dialog.dismiss();
                    } catch (Exception ignored) {

                    }

                }
            });
            // Only finishes the Activity; AlertDialog closes itself after a button click, so no
            // explicit dismiss is made here.
            builder.setNegativeButton(this.negativeLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        activity.finish();
                    } catch (Exception ignored) {

                    }

                }
            });

            builder.create();
            // Builder.show() creates its own dialog and displays it, so this is the call that puts
            // the dialog on screen.
            builder.show();

        }
        catch(Exception ignored) {
            // A fallback used only when an Exception was thrown while building or showing the
            // dialog; the user sees the message but gets no buttons.
            Toast toast = Toast.makeText(activity, this.message, Toast.LENGTH_LONG);
            toast.show();
        }
        catch(Error e) {
            // Errors are printed rather than rethrown, so in that case neither the dialog nor the
            // Toast is shown.
            e.printStackTrace();
        }
    }
}
