package app.rate;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.StarCheckView;
import androidx.core.content.ContextCompat;

import callback.RateCallback;
import config.RateConfig;
import listener.RateListener;

public class RateDialog extends RateDialogBase {
    // Create the rating dialog
    @Override
    public Dialog createDialog(Context context, final RateConfig settings, final RateCallback cb, final RateListener listener) {
        View view;
        final AppCompatDialog dialog = new AppCompatDialog(context);

        if (settings.rtlLanguage && !settings.rtlSupport) {
            view = LayoutInflater.from(context).inflate(LayoutIds.lib_rate_dialog_rtl, null);
        } else {
            view = LayoutInflater.from(context).inflate(LayoutIds.lib_rate_dialog, null);

            // For an rtl language with rtl layout support, flip the icons
            if (settings.rtlLanguage) {
                ((ImageView) view.findViewById(ViewIds.lib_rate_hand)).setScaleX(-1);
                view.findViewById(ViewIds.lib_rate_shining_view).setScaleX(-1);
            }
        }

        // Grab view properties
        RelativeLayout contentLayout = (RelativeLayout) view.findViewById(ViewIds.lib_rate_content);

        if (settings.cancelable) {
            // Allow touch outside
            dialog.setCanceledOnTouchOutside(true);

            // Add a listener to the view
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        if (dialog.isShowing()) dialog.dismiss();
                    }
                }
            });

            // Keep clicks on the content from reaching the outer view
            contentLayout.setClickable(true);
        }

        // Grab views
        iconView = (ImageView) view.findViewById(ViewIds.lib_rate_icon);
        titleView = (TextView) view.findViewById(ViewIds.lib_rate_title);
        buttonContainer = (LinearLayout) view.findViewById(ViewIds.lib_rate_button_layout);
        actionButton = (TextView) view.findViewById(ViewIds.lib_rate_button);
        subtitleView = (TextView) view.findViewById(ViewIds.lib_rate_subtitle);
        footerView = (TextView) view.findViewById(ViewIds.lib_rate_footer);

        // Apply highlight background and text colors
        if (settings.highlight) {
            contentLayout.setBackgroundResource(DrawableIds.lib_rate_bg_highlight);
            titleView.setTextColor(ContextCompat.getColor(context, ColorIds.lib_rate_highlight_text));
            subtitleView.setTextColor(ContextCompat.getColor(context, ColorIds.lib_rate_highlight_text));
            footerView.setTextColor(ContextCompat.getColor(context, ColorIds.lib_rate_highlight_text));
        }

        // Set the default icon
        iconView.setImageResource(DrawableIds.lib_rate_icon);

        // Set the title
        titleView.setText(settings.title);
        titleView.setVisibility(View.VISIBLE);

        // Hide subtitle and footer
        subtitleView.setVisibility(View.INVISIBLE);
        footerView.setVisibility(View.INVISIBLE);

// Disable button by default
        actionButton.setEnabled(false);
        actionButton.setAlpha(0.5f);
        buttonContainer.setAlpha(0.5f);
        actionButton.setText(context.getString(settings.messageRes).toUpperCase());

        // Load the 5 stars
        starView1 = (StarCheckView) view.findViewById(ViewIds.lib_rate_star_1);
        starView2 = (StarCheckView) view.findViewById(ViewIds.lib_rate_star_2);
        starView3 = (StarCheckView) view.findViewById(ViewIds.lib_rate_star_3);
        starView4 = (StarCheckView) view.findViewById(ViewIds.lib_rate_star_4);
        starView5 = (StarCheckView) view.findViewById(ViewIds.lib_rate_star_5);

        // One click listener shared by all stars
        ButtonClickListener starClickListener = new ButtonClickListener(settings, listener);

        // Handle clicking on star 1
        starView1.setOnClickListener(starClickListener);

        // Handle clicking on star 2
        starView2.setOnClickListener(starClickListener);

        // Handle clicking on star 3
        starView3.setOnClickListener(starClickListener);

        // Handle clicking on star 4
        starView4.setOnClickListener(starClickListener);

        // Handle clicking on star 5
        starView5.setOnClickListener(starClickListener);

        // Remove the title bar
        dialog.supportRequestWindowFeature(1);
        dialog.getWindow().requestFeature(1);

        // Set the content view
        dialog.setContentView(view);

        // Show the dialog
        dialog.show();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // callback delayer
        if (settings.delayedCallback) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cb.onShown();
                }
            }, 1200);
        }

        return dialog;
    }


}
