// Stand-in for Cloud Storage for Firebase's transfer task (firebase-storage, not served here): a transfer
// that is already done, answering as the finished task it holds.
package com.google.firebase.storage;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Forwards every state query and every listener to the finished Task it wraps. cancel() always
 * gives false, unlike Firebase, where it stops a transfer still running and returns true. The
 * listener methods here return Task, not StorageTask as in Firebase.
 */
public abstract class StorageTask<S> extends Task<S> {

    private final StorageReference storage;
    private final Task<S> done;

    StorageTask(StorageReference storage, Task<S> done) {
        this.storage = storage;
        this.done = done;
    }

    StorageReference getStorage() {
        return storage;
    }

    /** Cancels the transfer: false, as it is already done. */
    public boolean cancel() {
        return false;
    }

    @NonNull
    @Override
    public Task<S> addOnFailureListener(@NonNull OnFailureListener listener) {
        done.addOnFailureListener(listener);
        return this;
    }

    @NonNull
    @Override
    public Task<S> addOnFailureListener(@NonNull Activity activity, @NonNull OnFailureListener listener) {
        done.addOnFailureListener(activity, listener);
        return this;
    }

    @NonNull
    @Override
    public Task<S> addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener listener) {
        done.addOnFailureListener(executor, listener);
        return this;
    }

    @NonNull
    @Override
    public Task<S> addOnSuccessListener(@NonNull OnSuccessListener<? super S> listener) {
        done.addOnSuccessListener(listener);
        return this;
    }

    @NonNull
    @Override
    public Task<S> addOnSuccessListener(@NonNull Activity activity, @NonNull OnSuccessListener<? super S> listener) {
        done.addOnSuccessListener(activity, listener);
        return this;
    }

    @NonNull
    @Override
    public Task<S> addOnSuccessListener(@NonNull Executor executor, @NonNull OnSuccessListener<? super S> listener) {
        done.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return done.getException();
    }

    @Override
    public S getResult() {
        return done.getResult();
    }

    @Override
    public <X extends Throwable> S getResult(@NonNull Class<X> exceptionType) throws X {
        return done.getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        return done.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return done.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return done.isSuccessful();
    }

    /** What a transfer has done so far: to which object, how many bytes. */
    public static class SnapshotBase {
        private final StorageReference storage;
        private final long bytesTransferred;

        SnapshotBase(StorageReference storage, long bytesTransferred) {
            this.storage = storage;
            this.bytesTransferred = bytesTransferred;
        }

        public StorageReference getStorage() {
            return storage;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }
    }
}
