/*
 * Supplies the connection client for the telemetry API. TelemetryClient's static block registers
 * this factory, and buildClient returns a zap instance that TelemetryRequestCall relies on.
 */
package telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.common.internal.service.zap;

/**
 * Builds the service client for "ClientTelemetry.API". apiOptions is cast to TelemetryLoggingOptions, so options of
 * any other type throw ClassCastException.
 */
final class TelemetryClientFactory extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object apiOptions, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        // Context, looper, settings and both callbacks are passed through unchanged.
        return new zap(context, looper, clientSettings, (TelemetryLoggingOptions) apiOptions, connectionCallbacks, onConnectionFailedListener);
    }
}
