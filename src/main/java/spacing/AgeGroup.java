package spacing;

/**
 * The age groups that the profile stores in place of a birth year. Their codes lie above any year, so a
 * stored value below {@link #teen()} is a birth year and one from it on is a group.
 */
public final class AgeGroup {

    public static final AgeGroup INSTANCE = new AgeGroup();

    private AgeGroup() {
    }

    /** Under 18. */
    public int teen() {
        return 10000;
    }

    /** 18 to 29. */
    public int young() {
        return 10001;
    }

    /** 30 to 50. */
    public int middle() {
        return 10002;
    }

    /** 51 and over. */
    public int senior() {
        return 10003;
    }
}
