// Stand-in for the chart library's (MPAndroidChart, not served here) double point: only the calls the app makes.
package O2;

public class c_2 {

    public double c;
    public double d;

    public c_2(double x, double y) {
        c = x;
        d = y;
    }
}
