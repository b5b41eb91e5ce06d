// Stand-in for the chart library's (MPAndroidChart, not served here) animator: charts show at full height.
package C2;

public class a_2 {

    private float phaseY = 1f;

    /** How far the values are grown in on the y axis, 0 to 1. */
    public float b() {
        return phaseY;
    }
}
