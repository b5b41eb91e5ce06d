/*
 * Adds Guava-style callback support on top of FuturesBase: addCallback wraps a callback in a
 * Runnable registered as the future's listener on the given executor. Once the future completes,
 * the Runnable reads its outcome through getDone and routes it to onSuccess or onFailure.
 */
package app.futures;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import com.google.common.util.concurrent.internal.InternalFutureFailureAccess;
import com.google.common.util.concurrent.internal.InternalFutures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public final class Futures extends FuturesBase {


    public static <V> void addCallback(
            ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
        // The callback is checked eagerly, so a null fails at registration rather than later on
        // the executor.
        Preconditions.checkNotNull(callback);
        future.addListener(new CallbackRunnable<>(future, callback), executor);
    }

    private static final class CallbackRunnable<V> implements Runnable {
        final FutureCallback<? super V> callback;
        final Future<V> future;

        CallbackRunnable(Future<V> future, FutureCallback<? super V> callback) {
            this.future = future;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Futures exposing internal failure access can hand over their failure directly,
            // skipping the exception wrapping of get.
            if (future instanceof InternalFutureFailureAccess) {
                Throwable failure = InternalFutures.tryInternalFastPathGetFailure((InternalFutureFailureAccess) future);
                if (failure != null) {
                    callback.onFailure(failure);
                    return;
                }
            }
            V value;
            try {
                value = getDone(future);
            } catch (ExecutionException e) {
                // Unwraps ExecutionException so onFailure gets the task's own error; cancellation
                // and other unchecked throwables pass through unchanged.
                callback.onFailure(e.getCause());
                return;
            } catch (RuntimeException | Error e) {
                callback.onFailure(e);
                return;
            }
            callback.onSuccess(value);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).addValue(callback).toString();
        }
    }


    public static <V> V getDone(Future<V> future) throws ExecutionException {
        // Throws IllegalStateException if the future is not complete; for a done future the
        // uninterruptible get returns at once and never throws InterruptedException.
        Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
        return Uninterruptibles.getUninterruptibly(future);
    }

}
