// Stand-in for Cloud Storage for Firebase's upload (firebase-storage, not served here).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(StorageReference storage, Task<TaskSnapshot> done) {
        super(storage, done);
    }

    /** The transfer's state: the object and the bytes copied. */
    public TaskSnapshot getSnapshot() {
        return isSuccessful() ? getResult() : new TaskSnapshot(getStorage(), 0);
    }

    public static class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(StorageReference storage, long bytesTransferred) {
            super(storage, bytesTransferred);
        }
    }
}
