/*
 * Lazily creates one shared FontManager that, on the first getTypeface call, loads a typeface from
 * a decoded file path and caches it for later calls.
 */
package app.settings;

import android.graphics.Typeface;

import app.common.StringDecoder;

public class FontManager {

    private static FontManager instance;

    private Typeface typeface;

    /** Where the explore module's fonts lie, set when its config is built. */
    private String fontPath;

    private FontManager() {
    }

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public Typeface getTypeface() {
        // Whatever is stored here is kept, including the DEFAULT_BOLD fallback after a failed
        // load, so the file is tried only once per instance.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromFile(StringDecoder.decode("", ""));
            } catch (final Exception e) {
                e.printStackTrace();
                typeface = Typeface.DEFAULT_BOLD;
            }
        }
        return typeface;
    }

}
