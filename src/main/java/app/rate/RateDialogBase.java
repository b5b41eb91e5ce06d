package app.rate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.StarCheckView;

import app.settings.IntPreference;
import callback.RateCallback;
import config.RateConfig;
import listener.RateListener;
import yoga.beginners.workout.dailyyoga.weightloss.R;

/**
 * The rating dialog: {@link #createDialog} builds and shows it and binds its views here; a tap on a star
 * picks the rating, and the action button then opens the store page (5 stars) or asks for feedback.
 */
public abstract class RateDialogBase {

    protected ImageView iconView;
    protected TextView titleView;
    protected LinearLayout buttonContainer;
    protected TextView actionButton;
    protected TextView subtitleView;
    protected TextView footerView;
    protected StarCheckView starView1;
    protected StarCheckView starView2;
    protected StarCheckView starView3;
    protected StarCheckView starView4;
    protected StarCheckView starView5;

    /** The stars picked, 0 before the first tap. */
    protected int rating;
    private Dialog dialog;

    public abstract Dialog createDialog(Context context, RateConfig settings, RateCallback cb, RateListener listener);

    /** Whether the user has rated already: a rating stores 10 in the prompt counter, which ends the prompts. */
    public boolean isRated(Context context) {
        return new IntPreference(context).getStoredInt() >= 10;
    }

    /** Shows the dialog; the listener hears when it is shown and when it is closed. */
    public Dialog showDialog(Context context, RateConfig settings, final RateListener listener) {
        dialog = createDialog(context, settings, new RateCallback() {
            @Override
            public void onShown() {
                if (listener != null) listener.onShown();
            }
        }, listener);
        if (!settings.delayedCallback && listener != null) {
            listener.onShown();
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) listener.onDismissed();
            }
        });
        return dialog;
    }

    /** The stars' and the action button's clicks. */
    public class ButtonClickListener implements View.OnClickListener {
        private final RateConfig settings;
        private final RateListener listener;

        public ButtonClickListener(RateConfig settings, RateListener listener) {
            this.settings = settings;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (v == actionButton) {
                confirm(v.getContext());
                return;
            }
            StarCheckView[] stars = {starView1, starView2, starView3, starView4, starView5};
            for (int i = 0; i < stars.length; i++) {
                if (stars[i] == v) rating = i + 1;
            }
            for (int i = 0; i < stars.length; i++) {
                stars[i].setChecked(i < rating);
            }
            subtitleView.setText(rating == 5 ? R.string.lib_rate_thanks : R.string.lib_rate_improve);
            footerView.setText(rating == 5 ? R.string.lib_rate_footer_store : R.string.lib_rate_footer_feedback);
            subtitleView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            actionButton.setEnabled(true);
            actionButton.setAlpha(1f);
            buttonContainer.setAlpha(1f);
            actionButton.setOnClickListener(this);
            if (listener != null) listener.onRatingSelected(rating);
        }

        private void confirm(Context context) {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            if (rating == 5) {
                openStore(context, settings);
            } else if (listener != null) {
                listener.onFeedbackRequested(rating);
            }
        }
    }

    /** Opens the store page, in the store app when one is named and present. */
    static void openStore(Context context, RateConfig settings) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.storeUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(settings.storePackage)) {
            intent.setPackage(settings.storePackage);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            intent.setPackage(null);
            try {
                context.startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
