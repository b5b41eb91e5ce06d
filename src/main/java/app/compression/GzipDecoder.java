/*
 * Inflates a whole gzip byte array into memory in 8 KiB reads and returns it as UTF-8 text. Any
 * exception, including a null array, bad header or truncated stream, is printed and gives null.
 */
package app.compression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import java.nio.charset.StandardCharsets;

public class GzipDecoder {
    public static String decompress(byte[] decode) {
        InputStream inputStream = null;
        ByteArrayOutputStream bos = null;
        GZIPInputStream gis = null;
        try {
            inputStream = new ByteArrayInputStream(decode);
            gis = new GZIPInputStream(inputStream);
            byte[] buf = new byte[8 * 1024];
            int num;

            bos = new ByteArrayOutputStream();
            while ((num = gis.read(buf)) != -1) {
                bos.write(buf, 0, num);
                bos.flush();
            }
            // UTF-8 decoding through the String constructor replaces malformed byte sequences
            // instead of throwing.
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the streams even when the try has already returned the
            // string.
            try {
                if (bos != null) {
                    bos.close();
                }
                if (gis != null) {
                    gis.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
