/*
 * Shows a feedback dialog with a text box and two buttons, optionally reporting to a
 * WorkoutUtils.DialogListener. Send passes the typed text to FeedbackHelper.sendFeedbackEmail,
 * stores 10 in an IntPreference and dismisses; cancel only dismisses. Every dismissal calls
 * onAccepted, while onAbort is called right after show returns, before the user acts. Exceptions
 * during setup are caught and printed, so a setup failure shows no dialog.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.settings.FeedbackHelper;
import app.settings.IntPreference;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.views.ThemedAlertDialogBuilder;

public class FeedbackDialog {


    public static void showFeedbackDialog(Activity activity) {
        // Passes a null listener, so neither callback fires.
        showFeedbackDialogWithCallback(activity, null);
    }

    public static void showFeedbackDialogWithCallback(Activity activity, WorkoutUtils.DialogListener dialogListener) {
        try {
            AlertDialog dialog;
            View view;
            EditText editText;
            TextView button_a;
            TextView button_b;

            dialog = new ThemedAlertDialogBuilder(activity).create();
            view = LayoutInflater.from(activity).inflate(R.layout.dialog_feedback, null);
            editText = (EditText) view.findViewById(R.id.edit_text);
            button_a = (TextView) view.findViewById(R.id.rate_3_send);
            button_b = (TextView) view.findViewById(R.id.rate_3_cancle);
            // Both labels are upper-cased at runtime from string resources.
            button_a.setText(activity.getString(R.string.send_review).toUpperCase());
            button_b.setText(activity.getString(R.string.cancel).toUpperCase());


            button_a.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedbackHelper.sendFeedbackEmail(activity, editText.getText().toString());
                    IntPreference userPref = new IntPreference(activity);
                    // The value 10 is stored on every send, whatever the text.
                    userPref.setStoredInt(10);
                    dialog.dismiss();
                }
            });

            button_b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.setView(view);
            // Fires for send, cancel and any other dismissal, so onAccepted cannot tell which one
            // happened.
            dialog.setOnDismissListener(dialogInterface -> {
                if (dialogListener != null) {
                    dialogListener.onAccepted();
                }
            });



            dialog.show();
            // Runs synchronously after show, so a listener gets onAbort first and onAccepted only
            // later, when the dialog is dismissed.
            if (dialogListener != null) {
                dialogListener.onAbort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



    }
}
