// Stand-in for the chart library's (MPAndroidChart, not served here) chart entry: only the calls the app makes.
package F2;

public class j_2 {

    private final float x;
    private final float y;

    public j_2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** The y value. */
    public float d() {
        return y;
    }

    /** The x value. */
    public float h() {
        return x;
    }
}
