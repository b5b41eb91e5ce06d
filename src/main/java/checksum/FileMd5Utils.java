/*
 * Computes the MD5 hash of a file's bytes as a 32-character lowercase hexadecimal string, reading
 * the file in 8 KB chunks. A null file, a missing MD5 algorithm or a file that cannot be opened
 * all return null, and the last two are logged first. A failure while reading is rethrown as a
 * RuntimeException.
 */
package checksum;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMd5Utils {

    public static String computeMd5(File file) {
        if (file == null) {
            return null;
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("FileMD5Utils", "Exception while getting digest", e);
            return null;
        }
        FileInputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e("FileMD5Utils", "Exception while getting FileInputStream", e);
            return null;
        }
        byte[] buffer = new byte[8192];
        int read;
        try {
            // The loop stops when read returns -1 at end of stream, so an empty file gives the
            // digest of zero bytes.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            // The stream is closed whether reading finished or threw. A failure while closing is
            // only logged, so a digest that was read in full is still returned.
            try {
                is.close();
            } catch (IOException e) {
                Log.e("FileMD5Utils", "Exception on closing MD5 input stream", e);
            }
        }
        // Left-pad the hex digest with zeros to 32 characters.
        return String.format("%32s", new BigInteger(1, digest.digest()).toString(16)).replace(
                ' ', '0');
    }
}
