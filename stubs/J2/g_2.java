// Stand-in for the chart library's (MPAndroidChart, not served here) line-like data set: only the calls the app makes.
package J2;

public interface g_2 {

    /** The colour of the point circles. */
    int X();

    /** The width of the line. */
    float r();
}
