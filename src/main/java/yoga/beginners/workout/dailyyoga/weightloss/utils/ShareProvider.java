/*
 * Serves files to other apps through a ContentProvider whose URI path holds the file path in
 * URL-safe Base64. Every operation goes through uriToFile, which decodes the path into a File.
 * openFile opens it with a mode from parseFileMode, query returns a single-row cursor of name,
 * size or path columns, getType maps the extension to a MIME type and delete removes the file.
 * insert and update always throw.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import app.common.StringDecoder;

/**
 * 简单实现的ContentProvider，用于分享文件。
 */
public class ShareProvider extends ContentProvider {

    /**
     * Used when query gets a null projection; holds two decoded column names.
     */
    private static final String[] DEFAULT_PROJECTION = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};

    /**
     * Checked by URI path before decoding; an entry, when present, skips the Base64 step.
     */
    private static Map<String, String> pathToFileCache = new HashMap<>();


    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(Uri uri, String arg1, String[] arg2) {
        // Returns 1 only when File.delete succeeds, otherwise 0.
        return uriToFile(uri).delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        File file = uriToFile(uri);

        String filename = file.getName();

        // Finds the last character 46; the text after it is looked up as an extension in
        // MimeTypeMap.
        int lastDot = file.getName().lastIndexOf(46);

        if (lastDot >= 0) {
            filename = file.getName().substring(lastDot + 1);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename);

            if (mime != null) {
                return mime;
            }
        }

        // Returned when there is no such character or MimeTypeMap does not know the extension.
        return StringDecoder.decode("", "");
    }

    @Override
    public Uri insert(Uri arg1, ContentValues arg2) {
        throw new UnsupportedOperationException(StringDecoder.decode("", ""));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // An unrecognized mode string makes parseFileMode throw IllegalArgumentException before
        // any file is opened.
        return ParcelFileDescriptor.open(uriToFile(uri), ShareProvider.parseFileMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projectionIn, String arg3, String[] arg4, String arg5) {
        File file = uriToFile(uri);
        String[] projection = projectionIn;

        if (projection == null) {
            projection = ShareProvider.DEFAULT_PROJECTION;
        }

        // Sized for the case where every requested column matches; i counts the actual matches.
        String[] cols = new String[projection.length];
        Object[] values = new Object[projection.length];
        int i = 0;

        String[] requested = projection;
        int count = (requested).length;

        for (int index = 0; index < count; index++) {
            String col = requested[index];

            if (StringDecoder.decode("", "").equals(col)) {
                cols[i] = StringDecoder.decode("", "");
                values[i] = file.getName();
                ++i;
            } else if (StringDecoder.decode("", "").equals(col)) {
                cols[i] = StringDecoder.decode("", "");
                values[i++] = Long.valueOf(file.length());
            } else {
                // The third column name is matched ignoring case, the first two exactly; unmatched
                // names are skipped silently.
                if (!StringDecoder.decode("", "").equalsIgnoreCase(col)) {
                    continue;
                }

                cols[i] = StringDecoder.decode("", "");
                values[i] = file.getAbsolutePath();
                ++i;
            }
        }

        // Trimmed to i entries so the cursor holds only recognized columns; with no match it has
        // zero columns but still one row.
        String[] actualCols = ShareProvider.copyStrings(cols, i);
        Object[] actualValues = ShareProvider.copyObjects(values, i);
        // Every query returns exactly one row, with values in the order the columns were
        // requested.
        MatrixCursor cursor = new MatrixCursor(actualCols, 1);

        cursor.addRow(actualValues);

        return cursor;
    }

    @Override
    public int update(Uri arg1, ContentValues arg2, String arg3, String[] arg4) {
        throw new UnsupportedOperationException(StringDecoder.decode("", ""));
    }

    /**
     * Uri转成磁盘文件
     */
    private static File uriToFile(Uri uri) {
        if (uri != null) {
            String path = uri.getPath();

            if (path != null) {
                String cachedPath = pathToFileCache.get(path);

                if (cachedPath == null) {
                    // A path starting with the decoded prefix loses its first character before
                    // decoding. The flags mean no padding, no line wrapping and the URL-safe
                    // alphabet, so whatever builds these URIs must encode the same way.
                    byte[] pathBytes = Base64.decode((path.startsWith(StringDecoder.decode("", "")) ? path.substring(1) : path), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                    // The bytes become a String in the platform default charset.
                    cachedPath = new String(pathBytes);
                }

                return (new File(cachedPath));
            }
        }

        // A null URI or a null path gives null.
        return (null);
    }

    private static int parseFileMode(String mode) {
        // Each recognized mode string maps to a fixed ParcelFileDescriptor flag value; two strings
        // share the second value.
        if (StringDecoder.decode("", "").equals(mode)) {
            return 0x10000000;
        } else if (StringDecoder.decode("", "").equals(mode) || StringDecoder.decode("", "").equals(mode)) {
            return 0x2C000000;
        } else if (StringDecoder.decode("", "").equals(mode)) {
            return 0x2A000000;
        } else if (StringDecoder.decode("", "").equals(mode)) {
            return 0x38000000;
        } else if (StringDecoder.decode("", "").equals(mode)) {
            return 0x3C000000;
        } else {
            throw new IllegalArgumentException(StringDecoder.decode("", "") + mode);
        }
    }

    /**
     * Copies the first len entries; len must not exceed the input length, or arraycopy throws.
     */
    private static Object[] copyObjects(Object[] arrayIn, int len) {
        Object[] array = new Object[len];

        System.arraycopy(arrayIn, 0, array, 0, len);

        return (array);
    }

    private static String[] copyStrings(String[] arrayIn, int len) {
        String[] array = new String[len];

        System.arraycopy(arrayIn, 0, array, 0, len);

        return (array);
    }
}
