/*
 * Final, empty subclass of SettingsBase; it inherits everything and adds nothing.
 */
package app.runtime;

public final class DefaultSettings extends SettingsBase {
}
