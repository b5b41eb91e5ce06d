/*
 * Holds fixed point sets for a drawing, each expressed as a fraction of a 199 x 550 design canvas.
 * Every getter returns a new array of alternating x and y ratios, so a caller multiplies x by its
 * real width and y by its real height; for example, 37/199 at a width of 398 px gives 74 px. Each
 * set ends at x = 0.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

public class DesignScaledPoints {
    /**
     * Float literals divided by these ints give float ratios; changing either field rescales every
     * set.
     */
    private static int designWidth = 199;
    private static int designHeight = 550;

    public static Float[] getCalloutPoints() {
        return new Float[]{
                37f / designWidth, 123f / designHeight,
                8f / designWidth, 55f / designHeight,
                0f / designWidth, 55f / designHeight,
        };
    }

    public static Float[] getTooltipPoints() {
        return new Float[]{
                58f / designWidth, 214f / designHeight,
                10f / designWidth, 199.5f / designHeight,
                0f / designWidth, 199.5f / designHeight,
        };
    }

    public static Float[] getDiagonalPoints() {
        return new Float[]{
                141f / designWidth, 269f / designHeight,
                0f / designWidth, 269f / designHeight,
        };
    }

    public static Float[] getBottomPoints() {
        return new Float[]{
                116f / designWidth, 343f / designHeight,
                0f / designWidth, 343f / designHeight,
        };
    }

    public static Float[] getSidePoints() {
        return new Float[]{
                61f / designWidth, 159f / designHeight,
                7f / designWidth, 126.5f / designHeight,
                0f / designWidth, 126.5f / designHeight
        };
    }
}
