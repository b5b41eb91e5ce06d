/*
 * Client that sends TelemetryData to the Play services telemetry service. A static block builds
 * the ClientTelemetry.API descriptor from a TelemetryClientFactory and a new client key, and the
 * constructor binds it with default settings. log wraps the data in a TelemetryRequestCall inside
 * a TaskApiCall and submits it as a best-effort write.
 */
package telemetry;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.internal.base.zad;
import com.google.android.gms.tasks.Task;

public final class TelemetryClient extends GoogleApi<TelemetryLoggingOptions> implements TelemetryLoggingClient {
    private static final Api.ClientKey CLIENT_KEY;
    private static final Api.AbstractClientBuilder CLIENT_BUILDER;
    private static final Api API;
    public static final int PROTOCOL_VERSION;

    static {
        PROTOCOL_VERSION = 0;
        CLIENT_KEY = new Api.ClientKey<>();
        // The factory builds the zap client that TelemetryRequestCall later casts the connected
        // client to.
        CLIENT_BUILDER = new TelemetryClientFactory();
        API = new Api<>("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);
    }

    public TelemetryClient(Context context, TelemetryLoggingOptions telemetryOptions) {
        super(context, API, telemetryOptions, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task<Void> log(TelemetryData telemetryData) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(zad.zaa);
        builder.setAutoResolveMissingFeatures(false);
        // The request call runs once the client is connected, and it completes the task by setting
        // its result to null.
        builder.run(new TelemetryRequestCall(telemetryData));
        return doBestEffortWrite(builder.build());
    }
}
