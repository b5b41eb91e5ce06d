/*
 * Operation run by dp: completes a TaskCompletionSource using a co client; zza() returns a String.
 */
package com.google.android.gms.internal.c;

import com.google.android.gms.tasks.TaskCompletionSource;

public interface ds<ResultT> {

    void zza(TaskCompletionSource<ResultT> source,
             co client);

    String zza();
}
