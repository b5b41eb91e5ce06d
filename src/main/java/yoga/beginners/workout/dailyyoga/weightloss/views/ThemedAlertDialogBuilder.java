/*
 * An AlertDialog.Builder that applies the v7_alert_dialog_theme style to every dialog it builds.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import yoga.beginners.workout.dailyyoga.weightloss.R;

public class ThemedAlertDialogBuilder extends AlertDialog.Builder{

    public ThemedAlertDialogBuilder(Context context) {
        super(context, R.style.v7_alert_dialog_theme);
    }
}
