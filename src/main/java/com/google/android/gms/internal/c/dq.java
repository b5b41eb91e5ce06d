package com.google.android.gms.internal.c;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

public class dq {

    co zza;

    Executor zzb;

    /**
     * The returned Task completes only when the operation completes the source. Because the
     * operation runs on zzb, that may happen on another thread.
     */
    public final <ResultT> Task<ResultT> zza(ds<ResultT> operation) {
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource<>();
        // 创建一个 Runnable, 并将操作与 taskCompletionSource 传入 Runnable.
        dp runnable = new dp(this, operation, taskCompletionSource);
        // 在 executor 上执行 Runnable
        zzb.execute(runnable);
        // 返回一个 Task
        return taskCompletionSource.getTask();
    }
}
