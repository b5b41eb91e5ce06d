/*
 * Holds a single switch for experimental features that is hard-wired off.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

/**
 * 实验功能开关，固定关闭。
 */
public final class FeatureToggle {

    /**
     * 始终返回 false（关闭实验功能）。
     */
    public static final boolean isEnabled() {
        return false;
    }
}
