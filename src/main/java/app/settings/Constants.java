/*
 * Holds decoded text tables and ad limits as public statics. The strings sit in parallel arrays
 * matched by index: titles with descriptions, urls with urlLabels, keywords with keywordValues and
 * hints with hintValues. Each group has a boolean array of the same length whose entries callers
 * can set to mark an entry seen.
 */
package app.settings;

import app.common.StringDecoder;

public class Constants {

    public static final String packageKey = StringDecoder.decode("", "");
    public static final String versionKey = StringDecoder.decode("", "");

    /**
     * Index i of titles pairs with index i of descriptions, so both arrays must keep four entries
     * in the same order.
     */
    public static final String[] titles = new String[]{
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", "")
    };
    public static final String[] descriptions = new String[]{
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", "")
    };
    /**
     * Sized from titles when the class loads and filled with false; as a public non-final array,
     * its flags last for the process and every caller sees the same values.
     */
    public static boolean[] titleSeen = new boolean[titles.length];

        public static final String[] urls = new String[]{
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", "")
    };
    public static final String[] urlLabels = new String[]{
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        StringDecoder.decode("", "")
    };
    public static boolean[] urlSeen = new boolean[urls.length];

    /**
     * The keyword and hint groups hold three entries against four for titles and urls, so a loop
     * over one group must not use another group's length.
     */
    public static final String[] keywords = new String[]{
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };
    public static final String[] keywordValues = new String[]{
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };
    public static boolean[] keywordSeen = new boolean[keywords.length];

    public static final String[] hints = new String[]{
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };
    public static final String[] hintValues = new String[]{
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
    };
    public static boolean[] hintSeen = new boolean[hints.length];

    /**
     * 3,300,000 ms is 55 minutes; both limits are mutable statics, so any change applies
     * process-wide until the process restarts.
     */
    public static long adIntervalMillis = 3300000;
    public static int maxAdsPerDay = 30;

}
