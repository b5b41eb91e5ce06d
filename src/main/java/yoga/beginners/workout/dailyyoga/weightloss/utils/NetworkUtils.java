/*
 * Reports whether the device has an active, connected network through ConnectivityManager.
 * getNetworkInfo looks up the service by a decoded name, reports failures to ErrorReporter and
 * returns null. isNetworkAvailable uses Context.CONNECTIVITY_SERVICE and guards only against a
 * null manager. isConnected delegates to isNetworkAvailable, not to isNetworkConnected.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.common.StringDecoder;
import app.music2.ErrorReporter;

public class NetworkUtils {

    public static NetworkInfo getNetworkInfo(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(StringDecoder.decode("", ""));
            return connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            ErrorReporter.logger.log(e, StringDecoder.decode("", ""));
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        // A null info counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /** Whether the device has a network connection now. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }
}
