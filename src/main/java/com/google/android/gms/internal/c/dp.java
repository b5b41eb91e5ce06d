/*
 * Runnable that binds an operation to its completion source. It reads the dispatcher's client only
 * when run, not when built, and gives both the client and the source to the operation.
 */
package com.google.android.gms.internal.c;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class dp implements Runnable {

    private dq zza;

    private ds zzb;

    private TaskCompletionSource zzc;

    public dp(dq dispatcher, ds operation, TaskCompletionSource source) {
        super();
        this.zza = dispatcher;
        this.zzb = operation;
        this.zzc = source;
    }

    @Override
    public final void run() {
        co client = this.zza.zza;
        this.zzb.zza(this.zzc, client);
    }
}
