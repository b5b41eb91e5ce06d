package app.config;

import build.BuildInfo;

/** Switches of the app's screens. */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** The challenge page shows its figures (for testers): only in a debuggable build. */
    public static final boolean SHOW_STATS = BuildInfo.isDebug();
}
