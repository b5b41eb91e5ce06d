/*
 * Holds process-wide flags, caches and progress maps in one shared instance that is created
 * lazily. Callers get it through getInstance and read or write its public fields directly. reset
 * throws the instance away, so the next getInstance builds a fresh object with every field back at
 * its initial value.
 */
package app.state;

import com.google.gson.avo.ActionFrames;

import java.util.HashMap;

import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.ExerciseProgressVo;

public class AppState {
    private static AppState instance;
    private boolean muted = false;

    public long lastSyncTime = 0;

    public boolean hasShownIntro = false;

    public boolean hasPendingSave = false;

    public boolean isPaused = false;

    public boolean voiceEnabled = true;

    public String testVoiceText = "Did you hear the test voice?";

    public boolean isLoading = false;

    public boolean isReady = false;

    public int currentDayIndex = -1;

    /**
     * Keyed by integer id. Entries stay until reset drops the whole instance.
     */
    public HashMap<Integer, ActionFrames> actionFramesCache = new HashMap<>();

    public boolean hasNetworkError = false;

    public boolean isDownloading = false;

    public boolean isUnlocked = false;

    public HashMap<String, ExerciseProgressVo> progressByKey = new HashMap<>();

    public boolean isSyncing = false;

    public HashMap<Integer, Boolean> completedActions = new HashMap<>();

    public boolean showTips = true;

    public boolean showRestTimer = true;

    public boolean soundEnabled = true;

    public boolean hasRated = false;

    public boolean isFirstLaunch = false;

    public boolean needsRefresh = false;

    /** Set when the main screen closes the app. */
    public boolean isExiting = false;

    /** Events kept for a screen that was not ready; dropped when the app closes. */
    public java.util.List<Object> pendingEvents = new java.util.ArrayList<>();


    public long lastOpenTime = 0;

    /**
     * Only clears the static reference. Code still holding the old object keeps seeing its values,
     * while later getInstance calls get a new object.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Builds the instance on the first call or on the first call after reset. There is no
     * synchronization around the check.
     */
    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Writes only when the value differs, so after the call the field always equals the argument.
     */
    public void setMuted(boolean muted) {
        if (this.muted != muted) {
            this.muted = muted;
        }
    }
}
