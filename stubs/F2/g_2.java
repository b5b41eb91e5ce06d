// Stand-in for the chart library's (MPAndroidChart, not served here) entry that carries a second value: only the calls the app makes.
package F2;

public class g_2 extends j_2 {

    private final float value;

    public g_2(float x, float y, float value) {
        super(x, y);
        this.value = value;
    }

    /** The second value of the entry. */
    public float k() {
        return value;
    }
}
