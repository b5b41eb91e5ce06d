/*
 * A FileProvider that attaches with a device-protected storage context, so the paths it serves
 * resolve against that storage.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

import android.content.Context;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

public class XShareFileProvider extends FileProvider {

    public static Context getDeviceProtectedContext(final Context context) {
        // Returns the context unchanged when it already uses device-protected storage; otherwise
        // it creates one that does.
        return !context.isDeviceProtectedStorage() ? context.createDeviceProtectedStorageContext() : context;
    }

    @Override
    public void attachInfo(final Context context, final ProviderInfo info) {
        super.attachInfo(getDeviceProtectedContext(context), info);
    }
}
