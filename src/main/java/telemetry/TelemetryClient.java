package telemetry;

import android.content.Context;

import com.google.android.gms.common.api.f_2;
import com.google.android.gms.common.api.internal.v_2;
import com.google.android.gms.common.internal.w_2;
import com.google.android.gms.common.internal.y_2;
import com.google.android.gms.common.internal.z_2;
import com.google.android.gms.internal.base.zaf;
import com.google.android.gms.tasks.Task;

public final class TelemetryClient extends f_2 implements y_2 {
    private static final com.google.android.gms.common.api.a_2.g_2 CLIENT_KEY;
    private static final com.google.android.gms.common.api.a_2.a_3 CLIENT_BUILDER;
    private static final com.google.android.gms.common.api.a_2 API;
    public static final int PROTOCOL_VERSION;

    static {
        PROTOCOL_VERSION = 0;
        // CLIENT_KEY and CLIENT_BUILDER must be set before API, which takes both; reordering would
        // pass nulls.
        CLIENT_KEY = new com.google.android.gms.common.api.a_2.g_2<>();
        CLIENT_BUILDER = new TelemetryClientFactory();
        API = new com.google.android.gms.common.api.a_2<>("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);
    }

    public TelemetryClient(Context context, z_2 telemetryOptions) {
        // The same static API instance backs every TelemetryClient.
        super(context, API, telemetryOptions, f_2.a_2.c);
    }

    @Override
    public final Task<Void> a(w_2 telemetryData) {
        v_2.a_2 builder = v_2.a();
        builder.d(zaf.zaa);
        builder.c(false);
        builder.b(new TelemetryRequestCall(telemetryData));
        return doBestEffortWrite(builder.a());
    }
}
