// Stand-in for Cloud Storage for Firebase (firebase-storage), which no registry serves here: the "bucket" is
// a folder on this machine, named by the system property "firebase.storage.dir" (by default
// firebase-storage in the temporary directory). Transfers are file copies done at once, so no transfer is
// ever left running.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File bucketDir() {
        String dir = System.getProperty("firebase.storage.dir");
        if (dir == null || dir.isEmpty()) {
            dir = new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath();
        }
        return new File(dir);
    }
}
