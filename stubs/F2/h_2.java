// Stand-in for the chart library's (MPAndroidChart, not served here) line data: only the calls the app makes.
package F2;

import java.util.List;

import J2.e_2;

public class h_2 {

    private final List<e_2> dataSets;

    public h_2(List<e_2> dataSets) {
        this.dataSets = dataSets;
    }

    /** The data set at [index], or null. */
    public e_2 e(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }
}
