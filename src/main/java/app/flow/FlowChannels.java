/*
 * Drains a channel into a collector as a resumable FlowStep, which ends with the unit value once
 * the channel reports CLOSED.
 */
package app.flow;

import app.callback2.ResultCallback;
import app.runtime.UnitObject;
import channel.ChannelBuffer;

/** Emitting what a channel receives. */
final class FlowChannels {

    /** Emits each item the channel gives until it is closed. */
    @SuppressWarnings("unchecked")
    static <T> Object emitFromChannel(FlowCollector<? super T> collector, ChannelBuffer<? extends T> channelBuffer, ResultCallback<? super UnitObject> continuation) {
        return new FlowStep(continuation) {
            @Override
            Object run(Object result) {
                while (true) {
                    // label 1 marks a receive in progress. When a suspended receive resumes, run
                    // is re-entered with the received item and goes straight to the CLOSED check.
                    if (label == 0) {
                        label = 1;
                        result = channelBuffer.receive(this);
                        if (result == SUSPENDED) {
                            return SUSPENDED;
                        }
                    }
                    if (result == ChannelBuffer.CLOSED) {
                        return UnitObject.INSTANCE;
                    }
                    // The label is reset before emitting, so after a suspended emit resumes, the
                    // loop receives the next item.
                    label = 0;
                    if (collector.emit((T) result, this) == SUSPENDED) {
                        return SUSPENDED;
                    }
                }
            }
        }.start();
    }
}
