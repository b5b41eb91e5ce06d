// Stand-in for Cloud Storage for Firebase's reference to an object (firebase-storage, not served here): the
// object is the file at the same path inside the bucket folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    public String getPath() {
        return "/" + path;
    }

    /** The last part of the path. */
    public String getName() {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    private File file() {
        return new File(FirebaseStorage.bucketDir(), path);
    }

    public Task<Void> delete() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND));
        }
        if (!file.delete()) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN));
        }
        return Tasks.forResult(null);
    }

    /** Copies the object into {@code destination}. */
    public FileDownloadTask getFile(File destination) {
        File file = file();
        if (!file.isFile()) {
            return new FileDownloadTask(this, Tasks.forException(
                    new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND)));
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(destination)) {
            long bytes = copy(in, out);
            return new FileDownloadTask(this, Tasks.forResult(new FileDownloadTask.TaskSnapshot(this, bytes)));
        } catch (IOException e) {
            return new FileDownloadTask(this, Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, e)));
        }
    }

    /** Stores the file at {@code uri} (a file: URI) as this object. */
    public UploadTask putFile(Uri uri) {
        File file = file();
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(uri.getPath()); OutputStream out = new FileOutputStream(file)) {
            long bytes = copy(in, out);
            return new UploadTask(this, Tasks.forResult(new UploadTask.TaskSnapshot(this, bytes)));
        } catch (IOException e) {
            return new UploadTask(this, Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, e)));
        }
    }

    /** Downloads still running: none, as each transfer is done when it is asked for. */
    public List<FileDownloadTask> getActiveDownloadTasks() {
        return Collections.emptyList();
    }

    /** Uploads still running: none, as each transfer is done when it is asked for. */
    public List<UploadTask> getActiveUploadTasks() {
        return Collections.emptyList();
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }
}
