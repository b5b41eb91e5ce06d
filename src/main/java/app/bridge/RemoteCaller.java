package app.bridge;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public interface RemoteCaller {

    /**
     * Suspending call with the given data.
     *
     * @param data    request data
     * @param success called with a JSON object
     * @param failure called with an error message
     * @return the coroutine result
     */
    Object send(
            final Map<String, String> data,
            final Function2<? super JSONObject, ? super Continuation<? super Unit>, ? extends Object> success,
            final Function2<? super String, ? super Continuation<? super Unit>, ? extends Object> failure,
            final Continuation<? super Unit> callback);
}
