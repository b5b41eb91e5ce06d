package telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.f_2;
import com.google.android.gms.common.api.internal.n_2;
import com.google.android.gms.common.internal.z_2;

/**
 * Builds the service client for "ClientTelemetry.API". apiOptions is cast to z_2, so options of
 * any other type throw ClassCastException.
 */
final class TelemetryClientFactory extends com.google.android.gms.common.api.a_2.a_3 {
    @Override
    public final com.google.android.gms.common.api.a_2.f_2 buildClient(Context context, Looper looper, com.google.android.gms.common.internal.e_2 clientSettings, Object apiOptions, f_2 connectionCallbacks, n_2 onConnectionFailedListener) {
        return new TelemetryServiceClient(context, looper, clientSettings, (z_2) apiOptions, connectionCallbacks, onConnectionFailedListener);
    }
}
