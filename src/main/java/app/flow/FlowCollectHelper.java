/*
 * Sends every value of one flow into a collector and returns either the suspension marker or
 * UnitObject.INSTANCE.
 */
package app.flow;

import app.callback2.ResultCallback;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import app.runtime.UnitObject;

final class FlowCollectHelper {
    public static final <T> Object collectSafely(FlowCollector<? super T> flowCollector, Flow2<? extends T> flow2, ResultCallback<? super UnitObject> resultCallback) {
        // If the collector is an AbortCollector, its stored failure is thrown here, before the
        // flow is collected at all.
        FlowUtilsKt.checkSafeCollector(flowCollector);
        Object result = flow2.collect(flowCollector, resultCallback);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return UnitObject.INSTANCE;
    }
}
