/*
 * Sends a share intent built from a decoded action, MIME type and extra keys. One extra is a
 * formatted title and the other is the share text plus a decoded trailing string. getInstance
 * lazily creates one shared instance.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import app.common.StringDecoder;

import yoga.beginners.workout.dailyyoga.weightloss.R;

@SuppressLint("NewApi")
public class ShareHelper {

    public final static String intentAction = StringDecoder.decode("", "");
    public final static String extraKey = StringDecoder.decode("", "");

    private static ShareHelper instance;

    private ShareHelper() {
    }

    public static synchronized ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    public void shareApp(final Context context, final String packageName) {
        try {
            final Intent intent = new Intent(StringDecoder.decode("", ""));
            intent.setType(StringDecoder.decode("", ""));
            // The title resource is a format string filled with the app name.
            intent.putExtra(StringDecoder.decode("", ""), String.format(
                context.getString(R.string.td_share_title),
                context.getString(R.string.app_name)
            ));
            // The blank line separates the share text from the decoded string appended after it.
            intent.putExtra(StringDecoder.decode("", ""),
                context.getString(R.string.yoga_share_text) + "\n\n" +
                StringDecoder.decode("", "")
            );
            // Only ActivityNotFoundException is caught, so when no app handles the intent the
            // share only prints a stack trace, and other exceptions reach the caller.
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

}
