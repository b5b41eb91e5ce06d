/*
 * Supplies three guide points per pose as normalized coordinates over a 375 by 631 reference
 * image. Each method returns six boxed Floats, x then y for three points, each divided by the
 * image width or height. The flag moves only the first point. The second and third points share a
 * y, forming a horizontal segment that ends at x 224.5; getPoseGuidePointsA ignores the flag.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

public class FigureGuidePoints {
    /**
     * Reference size in the same units as the literals, so dividing by it maps coordinates inside
     * the image to 0 through 1.
     */
    private static int IMAGE_WIDTH = 375;
    private static int IMAGE_HEIGHT = 631;

    public static Float[] getPoseGuidePointsA(boolean alternate) {
        // First point: 69.5 / 375 ≈ 0.185 and 261 / 631 ≈ 0.414; the flag has no effect here.
        return new Float[]{69.5f / IMAGE_WIDTH, 261.0f / IMAGE_HEIGHT, 122.0f / IMAGE_WIDTH, 291.0f / IMAGE_HEIGHT, 224.5f / IMAGE_WIDTH, 291.0f / IMAGE_HEIGHT};
    }

    public static Float[] getPoseGuidePointsB(boolean alternate) {
        float y = 328.0f;
        if (alternate) {
            // With the flag set, the first point drops to y 351, the same height as the other two.
            y = 351.0f;
        }
        // The third point's x is 224.5 / 375 ≈ 0.599 in every method.
        return new Float[]{154.0f / IMAGE_WIDTH, y / IMAGE_HEIGHT, 204.0f / IMAGE_WIDTH, 351.0f / IMAGE_HEIGHT, 224.5f / IMAGE_WIDTH, 351.0f / IMAGE_HEIGHT};
    }

    public static Float[] getPoseGuidePointsC(boolean alternate) {
        // Default and alternate coordinates come in pairs, and the later methods follow this same
        // pattern.
        float x = 102.0f;
        float y = 170.5f;
        if (alternate) {
            x = 93.5f;
            y = 189.5f;
        }
        return new Float[]{x / IMAGE_WIDTH, y / IMAGE_HEIGHT, 206.5f / IMAGE_WIDTH, 114.0f / IMAGE_HEIGHT, 224.5f / IMAGE_WIDTH, 114.0f / IMAGE_HEIGHT};
    }

    public static Float[] getPoseGuidePointsD(boolean alternate) {
        float x = 129.5f;
        float y = 105.0f;
        if (alternate) {
            x = 113.5f;
            y = 120.5f;
        }
        return new Float[]{x / IMAGE_WIDTH, y / IMAGE_HEIGHT, 206.5f / IMAGE_WIDTH, 53.0f / IMAGE_HEIGHT, 224.5f / IMAGE_WIDTH, 53.0f / IMAGE_HEIGHT};
    }

    public static Float[] getPoseGuidePointsE(boolean alternate) {
        float x = 50.0f;
        float y = 304.5f;
        if (alternate) {
            x = 66.5f;
            y = 326.5f;
        }
        return new Float[]{x / IMAGE_WIDTH, y / IMAGE_HEIGHT, 204.0f / IMAGE_WIDTH, 410.0f / IMAGE_HEIGHT, 224.5f / IMAGE_WIDTH, 410.0f / IMAGE_HEIGHT};
    }

    public static Float[] getPoseGuidePointsF(boolean alternate) {
        float x = 158.5f;
        float y = 270.5f;
        if (alternate) {
            x = 155.5f;
            y = 271.5f;
        }
        return new Float[]{x / IMAGE_WIDTH, y / IMAGE_HEIGHT, 206.5f / IMAGE_WIDTH, 231.0f / IMAGE_HEIGHT, 224.5f / IMAGE_WIDTH, 231.0f / IMAGE_HEIGHT};
    }

    public static Float[] getPoseGuidePointsG(boolean alternate) {
        float x = 38.5f;
        float y = 360.0f;
        if (alternate) {
            x = 23.5f;
            y = 367.0f;
        }
        return new Float[]{x / IMAGE_WIDTH, y / IMAGE_HEIGHT, 204.0f / IMAGE_WIDTH, 468.5f / IMAGE_HEIGHT, 224.5f / IMAGE_WIDTH, 468.5f / IMAGE_HEIGHT};
    }

    public static Float[] getPoseGuidePointsH(boolean alternate) {
        float x = 156.0f;
        float y = 201.0f;
        if (alternate) {
            x = 154.0f;
            y = 211.0f;
        }
        return new Float[]{x / IMAGE_WIDTH, y / IMAGE_HEIGHT, 206.5f / IMAGE_WIDTH, 173.0f / IMAGE_HEIGHT, 224.5f / IMAGE_WIDTH, 173.0f / IMAGE_HEIGHT};
    }
}
