/*
 * Opens the feedback flow with an email whose subject is a formatted title with the app name,
 * extended by a decoded separator and the user id, and which also carries Logger's logs. The
 * subject is built once before launch. The user id and the logs are read only when
 * FeedbackLauncher calls configure.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;

import app.common.StringDecoder;

import feedback.FeedbackLauncher;
import feedbackmail.MailBuilder;
import feedbackmail.MailConfigurator;
import logging.Logger;

import yoga.beginners.workout.dailyyoga.weightloss.R;

public class FeedbackHelper {

    public static final String feedbackKey = StringDecoder.decode("", "");

    public static void sendFeedbackEmail(final Activity activity, final String reason) {
        final String subject = String.format(
            activity.getString(R.string.td_feedback_email_title),
            activity.getString(R.string.app_name)
        );
        FeedbackLauncher.INSTANCE.launch(activity, reason, new MailConfigurator() {
            @Override
            public void configure(Context context, MailBuilder builder) {
                builder.setMail(
                    StringDecoder.decode("", ""),
                    context.getString(R.string.app_name),
                    subject + StringDecoder.decode("", "") + AppPrefs.getUserId(context),
                    Logger.getLogs()
                );
            }
        });
    }

}
