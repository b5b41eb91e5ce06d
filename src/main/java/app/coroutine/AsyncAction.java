/*
 * Abstract action that handles one input and reports completion through a ResultCallback.
 */
package app.coroutine;

import app.callback2.ResultCallback;
import app.runtime.UnitObject;

public abstract class AsyncAction<T> {
    public abstract Object handle(T t, ResultCallback<? super UnitObject> resultCallback);
}
