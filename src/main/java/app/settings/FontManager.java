package app.settings;

import android.graphics.Typeface;

import app.common.StringDecoder;

public class FontManager {

    private static FontManager instance;

    private Typeface typeface;

    private FontManager() {
    }

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public Typeface getTypeface() {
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
