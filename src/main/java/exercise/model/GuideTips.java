/*
 * Immutable, serializable pair of an int type and tip text.
 */
package exercise.model;

import java.io.Serializable;

public class GuideTips implements Serializable {
    private final int type;
    private final String tips;

    public GuideTips(int type, String tips) {
        this.type = type;
        this.tips = tips;
    }

    /**
     * Static threshold check: 10 and above gives true, and 9 gives false.
     */
    public static boolean isAdvanced(int tips) {
        return tips >= 10;
    }

    public String getTips() {
        return tips;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "GuideTips{" +
                "type=" + type +
                ", tips='" + tips + '\'' +
                '}';
    }
}
