package app.rate;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;

import config.RateConfig;
import listener.RateListener;

/**
 * Rating Dialog Class
 */
public class RateManager {

    // Currently Google Play Market is used
    public static String googlePlayPackage = "com.android.vending";

    // Configuration
    RateConfig settings = null;

    // Create a rating instance
    public RateManager(Context context, boolean custom, boolean highlight) {
        // Init settings
        settings = new RateConfig();

        // Determine rtl
        settings.rtlLanguage = isRtlLanguage(context);
        settings.rtlSupport = hasRtlSupport(context);

        // Setup default settings
        settings.fromLaunch = custom;
        settings.highlight = highlight;
        settings.storeUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        settings.storePackage = googlePlayPackage;
        settings.title = context.getResources().getString(StringIds.lib_rate_title);
    }

    // Open url of Google Play Market
    public static void openStore(Context context, RateConfig settings) {
        try {
            // Create the intent
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse(settings.storeUrl));

            // Choose the target store
            if (!TextUtils.isEmpty(settings.storePackage)) {
                intent.setPackage(settings.storePackage);
            }

            // Start
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Create the intent
                android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse(settings.storeUrl));
                intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Test if the current language is written right to left
     * @param context Context
     * @return boolean
     */
    private boolean isRtlLanguage(Context context) {
        try {
            String lang = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
            return lang.equals("ar") || lang.equals("iw") || lang.equals("fa") || lang.equals("ur");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Test if rtl is supported
     * @param context Context
     * @return boolean
     */
    private boolean hasRtlSupport(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL;
    }

    /**
     * Set cancelable on touch outside
     *
     * @param cancelable
     */
    public void setCancelableOnTouch(boolean cancelable) {
        // Set cancelable on touch
        settings.cancelable = cancelable;
    }

    /**
     * Show the rating dialog
     */
    public void show(Context context, RateListener listener) {
        // Create the dialog
        RateDialog dialog = new RateDialog();

        // Show it
        dialog.showDialog(context, settings, listener);
    }


}
