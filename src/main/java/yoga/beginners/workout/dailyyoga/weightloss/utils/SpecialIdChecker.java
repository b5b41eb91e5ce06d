package yoga.beginners.workout.dailyyoga.weightloss.utils;

public final class SpecialIdChecker {

    public static final boolean isSpecialId(long videoId) {
        if (videoId == 653L) {
            return true;
        }
        if (videoId == 654L) {
            return true;
        }
        if (videoId == 655L) {
            return true;
        }
        return false;
    }
}
