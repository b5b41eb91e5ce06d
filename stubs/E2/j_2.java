// Stand-in for the chart library's (MPAndroidChart, not served here) x axis: only the calls the app makes.
package E2;

import java.util.ArrayList;
import java.util.List;

public class j_2 {

    /** The number of labels. */
    public int n;

    private final List<String> labels = new ArrayList<>();
    private boolean drawFirstLabel = true;
    private boolean drawLastLabel = true;

    /** Whether the first label is drawn. */
    public boolean f0() {
        return drawFirstLabel;
    }

    /** Whether the last label is drawn. */
    public boolean g0() {
        return drawLastLabel;
    }

    /** The text of the label at [index]. */
    public String q(int index) {
        return index >= 0 && index < labels.size() ? labels.get(index) : "";
    }
}
