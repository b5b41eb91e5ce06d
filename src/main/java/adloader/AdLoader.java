package adloader;

import android.app.Activity;

/**
 * Loads the ad plug-in's ads for a host screen. No ad network is reachable here and no ad ever fills
 * (see the Mobile Ads stand-in's policy), so nothing is requested.
 */
public class AdLoader {

    public void load(Activity activity, boolean autoRefresh) {
    }
}
