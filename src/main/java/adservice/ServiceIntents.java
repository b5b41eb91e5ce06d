package adservice;

import android.content.Context;
import android.content.Intent;

/** The intents that start the ad plug-in's services. */
public final class ServiceIntents {

    private ServiceIntents() {
    }

    /** Starts the service that fetches the plug-in's server settings. */
    public static Intent create(Context context) {
        return new Intent(context, ConfigUpdateService.class);
    }
}
