// Stand-in for the chart library's (MPAndroidChart, not served here) highlight of one entry: only the calls the app makes.
package H2;

public class c_2 {

    private final float x;
    private final float y;
    private final int dataSetIndex;
    private float drawX;
    private float drawY;

    public c_2(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    /** The index of the highlighted data set. */
    public int c() {
        return dataSetIndex;
    }

    /** The highlighted x value. */
    public float g() {
        return x;
    }

    /** The highlighted y value. */
    public float i() {
        return y;
    }

    /** Where the highlight is drawn, in pixels. */
    public void k(float x, float y) {
        drawX = x;
        drawY = y;
    }
}
