// Stand-in for the chart library's (MPAndroidChart, not served here) line data set: only the calls the app makes.
package J2;

import F2.j_2;

public interface e_2 extends g_2 {

    /** The entry at [index]. */
    j_2 A(int index);

    /** The number of entries. */
    int a0();

    /** Whether the area below the line is filled. */
    boolean C();

    /** The colour of the line. */
    int c0();

    /** Whether its entries can be highlighted. */
    boolean e0();

    /** The entry at the x value (and nearest y). */
    j_2 j(float x, float y);

    /** How much the line is curved. */
    float t();

    /** The axis the set is drawn against. */
    int Z();
}
