package app.config;

/** Where a {@link app.bridge.ConfigSource} keeps its settings. */
public interface ConfigStore {
}
