package app;

import android.content.Context;

import model.ExploreConfig;

/**
 * Settings of the explore module: where its events go, whether its resources are stored
 * encrypted, and whether it runs for a UI test.
 */
public class Analytics {

    /** Receives the explore module's events. */
    public interface EventLogger {
        void logEvent(String event, String value);
    }

    private static EventLogger eventLogger;

    /** The explore config read at start-up (InitResUtils). */
    private static ExploreConfig config;

    private Analytics() {
    }

    /** The logger set at start-up, or null when none is set: events are then dropped. */
    public static EventLogger getEventLogger() {
        return eventLogger;
    }

    public static void setEventLogger(EventLogger logger) {
        eventLogger = logger;
    }

    public static void setConfig(ExploreConfig exploreConfig) {
        config = exploreConfig;
    }

    /** The explore resources ship as plain files (config.json, strings/&lt;lang&gt;.json). */
    public static boolean isEncrypted() {
        return false;
    }

    /** Only a UI test build reads the explore config from its test folder. */
    public static boolean isUiTest(Context context) {
        return false;
    }
}
