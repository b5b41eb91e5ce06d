// Stand-in for the chart library's (MPAndroidChart, not served here) x axis, the one that has a position: only the
// calls the app makes.
package E2;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import O2.h_2;

public class i_2 {

    /** Where the axis lies against the chart's content. */
    public enum a_2 {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    /** The range of values the axis spans. */
    public float I;
    /** The height of a label, in pixels. */
    public float M = h_2.e(10f);

    private final List<String> labels = new ArrayList<>();
    private final a_2 position = a_2.TOP;
    private final float yOffset = h_2.e(5f);
    private final float textSize = h_2.e(10f);

    /** Whether the axis is drawn at all. */
    public boolean f() {
        return true;
    }

    /** Whether its labels are drawn. */
    public boolean D() {
        return true;
    }

    /** Whether its line is drawn. */
    public boolean A() {
        return true;
    }

    /** The gap between the labels and the content, in pixels. */
    public float e() {
        return yOffset;
    }

    /** The typeface of the labels; null is the default one. */
    public Typeface c() {
        return null;
    }

    /** The text size of the labels, in pixels. */
    public float b() {
        return textSize;
    }

    /** The colour of the labels. */
    public int a() {
        return Color.BLACK;
    }

    public a_2 W() {
        return position;
    }

    /** The colour of the axis line. */
    public int n() {
        return Color.GRAY;
    }

    /** The width of the axis line, in pixels. */
    public float p() {
        return 1f;
    }

    /** The dash of the axis line; null draws it solid. */
    public DashPathEffect o() {
        return null;
    }

    /** The number of labels; label [index] stands at x value [index]. */
    public int labelCount() {
        return labels.size();
    }

    /** The text of the label at [index]. */
    public String label(int index) {
        return index >= 0 && index < labels.size() ? labels.get(index) : "";
    }
}
