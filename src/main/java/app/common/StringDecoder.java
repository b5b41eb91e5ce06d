package app.common;

/**
 * The one door of the app's hidden strings. The strings stay hidden: nothing is decoded, each call
 * hands back the text it is given.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String text, String key) {
        return text;
    }

    public static String a(String text, String key) {
        return decode(text, key);
    }

    public static String decodeString(String text, String key) {
        return decode(text, key);
    }

    public static String decrypt(String text, String key) {
        return decode(text, key);
    }
}
