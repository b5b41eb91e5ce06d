/*
 * Singleton whose static createDefault returns a new KotlinVersion 2.1.0 on every call.
 */
package app.runtime;

import kotlin.KotlinVersion;

final class ConfigDefaults {
    public static final ConfigDefaults INSTANCE = new ConfigDefaults();

    private ConfigDefaults() {
    }

    public static final KotlinVersion createDefault() {
        return new KotlinVersion(2, 1, 0);
    }
}
