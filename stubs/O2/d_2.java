// Stand-in for the chart library's (MPAndroidChart, not served here) float point: only the calls the app makes.
package O2;

public class d_2 {

    public float c;
    public float d;

    public d_2(float x, float y) {
        c = x;
        d = y;
    }
}
