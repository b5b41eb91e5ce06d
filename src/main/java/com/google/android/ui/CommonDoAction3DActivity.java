package com.google.android.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.action.ActionPlayer2;
import app.challenge.ActionViewBase;
import app.challenge.BaseActionFragment;
import app.challenge.BaseFragment;
import app.challenge.BaseRestFragment;
import com.google.gson.avo.ActionFrames;
import event.ToggleEvent;
import events.QuitExerciseEvent;
import events.SwitchFragEvent;
import fragmentutils.FragmentSwitcher;
import playerstate.WorkoutPlayer;
import yoga.beginners.workout.dailyyoga.weightloss.R;

/**
 * Base activity of the workout player screens. It holds the session its pages share ({@link #workoutPlayer}) and
 * the page shown ({@link #currentPage}), and switches the pages when one hands over ({@link #onSwitchFragEvent}):
 * the get-ready page ({@link #createReadyFragment}) first, then each exercise ({@link #createActionFragment}) with a rest ({@link #createRestFragment})
 * between two, and the end of the workout ({@link #saveProgress}, {@link #openResults}) after the last. The pages call
 * back into it to pause or quit.
 */
public abstract class CommonDoAction3DActivity extends AppCompatActivity {

    /** The session the player's pages share; none until the player has its workout. */
    public WorkoutPlayer workoutPlayer;

    /** The page shown. */
    public Fragment currentPage;

    /** The video page, once it was shown. */
    public Fragment videoPage;

    /** How many exercises were done in this session. */
    public int exercisesDone = 0;

    private long workoutId = -1L;
    private int day = -1;

    /** The exercise the shown exercise page began with, and when it was shown. */
    private int shownIndex = -1;
    private long shownAt = 0L;

    public void setWorkoutId(long workoutId) {
        this.workoutId = workoutId;
    }

    /** The id of the workout played. */
    public long getWorkoutId() {
        return workoutId;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /** The day of the workout played. */
    public int getDay() {
        return day;
    }

    /** Makes the session of the workout played. */
    public abstract WorkoutPlayer createWorkoutPlayer();

    /** Makes the player of an exercise's pictures. */
    public abstract ActionPlayer2 createActionPlayer(ActionFrames actionFrames);

    /** The exercise page. */
    public abstract BaseActionFragment createActionFragment();

    /** The get-ready page. */
    public abstract ActionViewBase createReadyFragment();

    /** The rest page. */
    public abstract BaseRestFragment createRestFragment();

    /** The details page of the current exercise. */
    public abstract BaseFragment createDetailFragment();

    /** The video page of the current exercise. */
    public abstract Fragment createVideoFragment();

    public abstract boolean i0();

    /** Whether the sounds are on. */
    public abstract boolean isSoundEnabled();

    public abstract boolean O();

    /** Stores the session's progress; {@code nextDay} once the whole workout is done. */
    public abstract void saveProgress(boolean nextDay);

    /** Told when the get-ready page shows. */
    public abstract void onReadyShown();

    /** Told when an exercise page shows. */
    public abstract void onActionShown();

    /** Told when a rest page shows. */
    public abstract void onRestShown();

    /** Told when the last exercise is done. */
    public abstract void onLastActionDone();

    /** Leaves the finished workout for its results. */
    public abstract void openResults();

    /** Opens the pause page, which also offers to quit. */
    public abstract void openPausePage();

    /** The title the player's pages report for the running workout. */
    public abstract String getWorkoutTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        initSession(savedInstanceState);
    }

    /** Makes the session and shows the first page (or finds the page shown before a restart). */
    public void initSession(Bundle savedInstanceState) {
        workoutPlayer = createWorkoutPlayer();
        workoutPlayer.prepare();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.action_container);
        if (savedInstanceState != null && shown != null) {
            currentPage = shown;
            markShown(shown);
            return;
        }
        showPage(createReadyFragment());
        onReadyShown();
    }

    public Fragment getCurrentFragment() {
        return currentPage;
    }

    public void openPauseDialog() {
        openPausePage();
    }

    /** Quitting goes through the pause page. */
    public void openExitDialog() {
        openPausePage();
    }

    /** Whether anything of the session was done, so that its progress is worth keeping. */
    public boolean hasProgress() {
        return exercisesDone > 0;
    }

    /** The exercise page names the next exercise ({@code showNext}) or the current one. */
    public void showNextOrCurrent(boolean showNext, boolean animate) {
        if (!(currentPage instanceof BaseActionFragment)) {
            return;
        }
        BaseActionFragment page = (BaseActionFragment) currentPage;
        if (showNext) {
            page.onNextShown();
        } else {
            page.onCurrentShown();
        }
    }

    /** A page handed over: shows the page that fits the session's position. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchFragEvent(SwitchFragEvent fragEvent) {
        if (!(currentPage instanceof BaseActionFragment)) {
            showExercise();
            return;
        }
        int index = workoutPlayer.currentIndex();
        if (index < shownIndex) {
            showExercise();
        } else if (index > shownIndex) {
            finishExercise();
            saveProgress(false);
            showPage(createRestFragment());
            onRestShown();
        } else {
            finishExercise();
            onLastActionDone();
            saveProgress(true);
            openResults();
        }
    }

    /** The pause page's quit: the user leaves the workout. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToggleEvent(ToggleEvent event) {
        if (!event.getOn() && !isFinishing()) {
            onQuitExerciseEvent(new QuitExerciseEvent(false));
        }
    }

    /** The user leaves the workout, for good or to be reminded later. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitExerciseEvent(QuitExerciseEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void showExercise() {
        showPage(createActionFragment());
        onActionShown();
    }

    private void finishExercise() {
        exercisesDone++;
        workoutPlayer.recordExercise(shownIndex, System.currentTimeMillis() - shownAt);
    }

    private void showPage(Fragment page) {
        FragmentSwitcher.switchFragment(getSupportFragmentManager(), currentPage, page, true);
        currentPage = page;
        markShown(page);
    }

    private void markShown(Fragment page) {
        if (page instanceof BaseActionFragment) {
            shownIndex = workoutPlayer.currentIndex();
            shownAt = System.currentTimeMillis();
        }
    }
}
