/*
 * True for null or a zero-length string; whitespace-only strings count as text.
 */
package textsupport;

public class TextSupport {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
