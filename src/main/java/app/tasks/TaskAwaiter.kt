package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Awaits for completion of the task without blocking a thread.
 *
 * This suspending function is cancellable.
 * If the [Job] of the current coroutine is cancelled or completed while this suspending function is
 * waiting, this function _immediately_ resumes with [CancellationException].
 */
suspend fun <T> awaitInternal(task: Task<T>) = awaitInternal(task, null)

// Cancels the given source when the waiting coroutine is cancelled.
private suspend fun <T> awaitInternal(task: Task<T>, source: CancellationTokenSource?): T {
    // fast path
    if (task.isComplete) {
        val e = task.exception
        return when {
            e != null -> throw e
            task.isCanceled -> throw CancellationException("Task $task was cancelled normally.")
            else -> task.result
        }
    }

    return suspendCancellableCoroutine { cont ->
        task.addOnCompleteListener(CompletionExecutor) { task ->
            task.exception?.let {
                cont.resumeWithException(it)
                return@addOnCompleteListener
            }

            if (task.isCanceled) cont.cancel()
            else cont.resume(task.result)
        }

        if (source != null) cont.invokeOnCancellation { source.cancel() }
    }
}
