/*
 * Flow whose collection runs a stored block, giving it the collector and continuation.
 */
package app.flow;

import app.callback2.ResultCallback;
import function.Function2;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import app.runtime.UnitObject;

final class BuilderFlow<T>
        extends BaseFlow<T> {
    private final Function2<FlowCollector<? super T>, ResultCallback<? super UnitObject>, Object> block;

    public BuilderFlow(Function2<? super FlowCollector<? super T>, ? super ResultCallback<? super UnitObject>, ? extends Object> function2) {
        // The raw cast narrows the wildcard parameter types so the block can be stored and invoked
        // with exact types.
        this.block = (Function2) function2;
    }

    @Override
    public Object collectValues(FlowCollector<? super T> flowCollector, ResultCallback<? super UnitObject> resultCallback) {
        Object result = this.block.invoke(flowCollector, resultCallback);
        // The suspension marker is passed back so the caller suspends too; any other result from
        // the block is dropped in favour of UnitObject.INSTANCE.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return UnitObject.INSTANCE;
    }
}
