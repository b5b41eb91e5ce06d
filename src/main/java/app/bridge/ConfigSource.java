/*
 * Coroutine-style configuration source: a suspending prepare step, a store, an enabled flag and a
 * score, with Defaults giving a prepare that returns Unit at once.
 */
package app.bridge;

import app.config.ConfigStore;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface ConfigSource {


    Object prepareData(final Continuation<? super Unit> callback);

    ConfigStore getStore();

    public static final class Defaults {
        public static Object defaultResult(final ConfigSource $this, final Continuation<? super Unit> callback) {
            return Unit.INSTANCE;
        }
    }

    Boolean isEnabled();

    Double getScore();


}
