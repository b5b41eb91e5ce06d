/*
 * Carries one TelemetryData request to the telemetry service. When the API runs the call, accept
 * passes the request to the connected zap client's service and then completes the task with null.
 */
package telemetry;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.service.zap;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TelemetryRequestCall implements RemoteCall {
    public final TelemetryData request;

    public TelemetryRequestCall(TelemetryData telemetryData) {
        request = telemetryData;
    }

    @Override
    public final void accept(Object client, Object taskCompletion) throws RemoteException {
        zap clientImpl = (zap) client;
        final TaskCompletionSource taskCompletionSource = (TaskCompletionSource) taskCompletion;
        int protocolVersion = TelemetryClient.PROTOCOL_VERSION;
        // The task is completed only after zae returns. A RemoteException from it propagates and
        // skips setResult.
        clientImpl.getService().zae(request);
        taskCompletionSource.setResult(null);
    }
}
