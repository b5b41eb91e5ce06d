package app.runtime;

/** Base of the runtime's settings objects. */
public abstract class SettingsBase {
}
