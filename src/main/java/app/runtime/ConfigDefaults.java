package app.runtime;

final class ConfigDefaults {
    public static final ConfigDefaults INSTANCE = new ConfigDefaults();

    private ConfigDefaults() {
    }

    public static final RepeatConfig createDefault() {
        return new RepeatConfig(2, 1, 0);
    }
}
