// Stand-in for the chart library's (MPAndroidChart, not served here) float point: only the calls the app makes.
package O2;

public class d_2 {

    public float c;
    public float d;

    public d_2(float x, float y) {
        c = x;
        d = y;
    }

    /** A point (x, y); the library keeps a pool, this stand-in makes a new one. */
    public static d_2 c(float x, float y) {
        return new d_2(x, y);
    }

    /** Gives a point back to the pool: there is none here, so nothing is kept. */
    public static void f(d_2 point) {
    }
}
