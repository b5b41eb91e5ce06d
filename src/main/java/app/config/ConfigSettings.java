package app.config;

/** The ad plug-in's settings that the app sets at start: whether the plug-in is enabled. */
public final class ConfigSettings {

    private static final ConfigSettings instance = new ConfigSettings();

    private boolean enabled = true;

    public static ConfigSettings get() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
