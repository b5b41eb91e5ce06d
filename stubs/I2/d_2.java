// Stand-in for the chart library's (MPAndroidChart, not served here) line chart, as its renderer sees it.
package I2;

import F2.h_2;
import O2.f_2;

public interface d_2 {

    h_2 getLineData();

    /** The transformer of the axis. */
    f_2 d(int axis);
}
