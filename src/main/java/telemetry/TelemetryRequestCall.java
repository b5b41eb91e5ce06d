package telemetry;

import com.google.android.gms.common.api.internal.q;
import com.google.android.gms.common.internal.w_2;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TelemetryRequestCall implements q {
    public final w_2 request;

    public TelemetryRequestCall(w_2 telemetryData) {
        request = telemetryData;
    }

    /**
     * Sends the stored request to the connected service, then completes the task with null without
     * waiting for any reply.
     */
    @Override
    public final void accept(Object client, Object taskCompletion) {
        TelemetryServiceClient clientImpl = (TelemetryServiceClient) client;
        final TaskCompletionSource taskCompletionSource = (TaskCompletionSource) taskCompletion;
        int protocolVersion = TelemetryClient.PROTOCOL_VERSION;
        ((TelemetryService) clientImpl.getService()).logTelemetry(request);
        taskCompletionSource.setResult(null);
    }
}
