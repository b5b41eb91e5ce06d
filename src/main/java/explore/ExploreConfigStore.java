package explore;

import android.content.Context;

/** The remote config of the explore resources fetched to this device. */
public class ExploreConfigStore {

    /** Its text, or null when none has been fetched. */
    public static String readConfig(Context context) {
        return CoverImageLoader.readFile(context, CoverImageLoader.getBaseDir(context) + "remoteconfig.json", false);
    }
}
