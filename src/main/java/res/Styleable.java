/*
 * Mirrors the RoundProgressBar styleable from R as constants: the attribute array, and each
 * attribute's index in that array. The view reads its XML attributes through res.Styleable with
 * these.
 */
package res;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** The attributes of the music screen's RoundProgressBar. */
public final class Styleable {

    /**
     * Never instantiated, since the class only holds ids.
     */
    private Styleable() {
    }

    /**
     * The array is what obtainStyledAttributes takes, and the TypedArray it returns is read at the
     * indices below.
     */
    public static final int[] RoundProgressBar = R.styleable.RoundProgressBar;
    /**
     * Each index picks one attribute from that TypedArray, for example
     * getColor(RoundProgressBar_roundColor, fallback).
     */
    public static final int RoundProgressBar_roundColor = R.styleable.RoundProgressBar_roundColor;
    public static final int RoundProgressBar_roundProgressColor = R.styleable.RoundProgressBar_roundProgressColor;
    public static final int RoundProgressBar_textColor = R.styleable.RoundProgressBar_textColor;
    public static final int RoundProgressBar_textSize = R.styleable.RoundProgressBar_textSize;
    public static final int RoundProgressBar_textFontId = R.styleable.RoundProgressBar_textFontId;
    public static final int RoundProgressBar_roundWidth = R.styleable.RoundProgressBar_roundWidth;
    public static final int RoundProgressBar_max = R.styleable.RoundProgressBar_max;
    public static final int RoundProgressBar_textIsDisplayable = R.styleable.RoundProgressBar_textIsDisplayable;
    public static final int RoundProgressBar_style = R.styleable.RoundProgressBar_style;
    public static final int RoundProgressBar_progressStyle = R.styleable.RoundProgressBar_progressStyle;
    public static final int RoundProgressBar_centerImage = R.styleable.RoundProgressBar_centerImage;
    public static final int RoundProgressBar_imagePadding = R.styleable.RoundProgressBar_imagePadding;
}
