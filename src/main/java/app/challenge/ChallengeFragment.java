/*
 * Runs a timed challenge screen: a three-step count-in, then one-second ticks up to a fixed
 * duration, after which it posts a finished status. Timer events from the base class arrive in
 * onTimerEvent, which counts countInTime down from 3 to 0, sets it to -1 and starts the
 * controller, then advances currentActionTime each tick until getDurationSeconds() is reached.
 * Both counters are saved to the bundle and read back in onInit. The exit, swipe and finish paths
 * either pause behind a dialog or stop the timer and post an ActionStatusEvent through EventBus
 * with status 0, 1 or 2.
 */
package app.challenge;

import app.config.FeatureFlags;
import app.config.LayoutIds;
import app.config.ViewIds;
import speech.AdManager;
import app.events.ActionStatusEvent;
import events.TimerEvent;
import app.ui.dialogs.ExitDialog;
import app.ui.dialogs.ResultDialog;
import app.ui.helpers.ActionController;
import app.ui.helpers.ChallengeController;
import app.ui.helpers.TimeFormat;
import app.ui.helpers.ViewAnimations;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.ui.BtnProgressLayout;
import com.google.android.ui.SwipeView;
import com.google.android.ui.widget.play.ActionPlayView;
import com.google.gson.avo.ActionFrames;

public class ChallengeFragment extends ActionFragment implements View.OnClickListener, SwipeView.OnSwipeListener {

    /**
     * Counts the count-in down from 3 to 0; -1 marks that the timed phase has begun, and
     * setTimeText and startTimer test it with <= 0.
     */
    protected int countInTime = 3;
    /**
     * Seconds elapsed in the timed phase, from 0 up to getDurationSeconds().
     */
    protected int currentActionTime;
    protected int hiddenIndex = 0;

    protected ViewGroup container;
    protected ImageButton exitButton;
    protected TextView elapsedText;
    protected TextView totalText;
    protected TextView titleText;
    protected TextView countText;
    protected TextView statsView;
    protected ImageView finishButton;
    protected SwipeView swipeView;
    protected BtnProgressLayout progressLayout;

    /**
     * Static entry point for the swipe runnable.
     */
    static void triggerExitDialog(ChallengeFragment fragment) {
        fragment.showExitDialog();
    }

    /**
     * Pauses while the dialog is open; dismiss resumes. Exit and interrupt both stop the timer and
     * post a status.
     */
    private void showExitDialog(){
        setPaused(true);
        ExitDialog dialog = new ExitDialog();
        dialog.setListener(new ExitDialog.ExitDialogListener() {
            @Override
            public void onOptionChanged(boolean deleteRecord) {
            }

            @Override
            public void onExit() {
                // Status is 2 once at least one timed second has passed, otherwise 0. During the
                // count-in currentActionTime is still 0, so exiting then posts 0.
                finishAction(currentActionTime >= 1 ? 2 : 0);
            }

            @Override
            public void onInterrupt() {
                stopAndPostStatus(currentActionTime >= 1 ? 2 : 0, true);
            }

            @Override
            public void dismiss() {
                setPaused(false);
            }
        });
        dialog.show(getChildFragmentManager(), "DialogExit");
    }
    @Override
    protected void startTimer() {
        super.startTimer();
        // The progress bar starts only after the count-in. Resuming at currentActionTime 5 sets
        // progress 4, matching the duration-minus-one maximum set in onInit.
        if(this.progressLayout != null && countInTime <= 0) {
            this.progressLayout.setCurrentProgress(currentActionTime-1);
            this.progressLayout.start();
        }
    }

    /**
     * With a 60-second duration and currentActionTime 5, TimeFormat receives 60000 and 5000 ms.
     */
    protected void updateTimeText() {
        String total = TimeFormat.format(getDurationSeconds() * 1000);
        String s = TimeFormat.format(currentActionTime * 1000);
        setTimeText(s,total);
    }
    @Override
    public void onSwiped() {
        // Before 10 seconds a swipe does not finish. It opens the exit dialog through a zero-delay
        // post on the current thread's looper, then resets the swipe view. At 10 or more seconds
        // it finishes with status 1.
        if(currentActionTime < 10) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    triggerExitDialog(ChallengeFragment.this);
                    swipeView.reset();
                }
            }, 0);
        } else {
            finishAction(1);
        }
    }
    @Override
    public void onViewStateRestored(Bundle outState) {
        super.onViewStateRestored(outState);
        // Refreshes the time labels when the view comes back from saved state.
        if(outState != null) {
            updateTimeText();
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same keys in onInit.
        outState.putInt("state_count_in_time", countInTime);
        outState.putInt("state_curr_action_time", currentActionTime);
    }

    @Override
    protected void stopTimer() {
        super.stopTimer();
        // The progress layout is stopped only when it reports it is running.
        if(this.progressLayout != null && this.progressLayout.isRunning())
            this.progressLayout.stop();
    }

    /**
     * With auto progress the layout advances itself, so onTimerEvent does not push progress
     * values, and onInit caps its maximum one below the duration.
     */
    public boolean isAutoProgress() {
        return true;
    }

    protected int getDurationSeconds() {
        return 60;
    }
    @Override
    protected boolean isTimed() {
        return true;
    }

    @Override
    public void initViews() {
        super.initViews();
        container = (ViewGroup) findView(ViewIds.CONTAINER);
        exitButton = (ImageButton) findView(ViewIds.EXIT_BUTTON);
        actionPlayView = (ActionPlayView) findView(ViewIds.ACTION_PLAY_VIEW);
        finishButton = (ImageView) findView(ViewIds.FINISH_BUTTON);
        elapsedText = (TextView) findView(ViewIds.ELAPSED_TEXT);
        totalText = (TextView) findView(ViewIds.TOTAL_TEXT);
        titleText = (TextView) findView(ViewIds.TITLE_TEXT);
        swipeView = (SwipeView) findView(ViewIds.SWIPE_VIEW);
        progressLayout = (BtnProgressLayout) findView(ViewIds.PROGRESS_LAYOUT);
        countText = (TextView) findView(ViewIds.COUNT_TEXT);
        statsView = (TextView) findView(ViewIds.STATS_VIEW);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    /**
     * The work is posted to countText's queue. It shows count, animates the text over a quarter of
     * the screen height, and either speaks the countInTime field or, when voice is muted, calls
     * onCountInTick(0). Any exception is printed and swallowed.
     */
    public void showCountIn(int count) {
        try {
            this.countText.post(new Runnable() {
                @Override
                public void run() {
                    countText.setText(String.valueOf(count));
                    int offset = getActivity().getResources().getDisplayMetrics().heightPixels / 4; //px
                    AdManager audioManager = AdManager.getInstance();
                    ViewAnimations.createCountAnimator(countText,countText.getTextSize(),offset).start();
                    if (AdManager.isVoiceMuted()) {
                        ChallengeFragment.this.onCountInTick(0);
                    }else
                        audioManager.speak(getActivity(), ""+countInTime, false, null, false);

                    // The decrement runs inside the posted runnable, so onTimerEvent sees the
                    // lower value only after the runnable has run.
                    countInTime--;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showStats() {
        // The cast relies on createController returning a ChallengeController.
        ChallengeController statsController = (ChallengeController) controller;
        StringBuilder builder = new StringBuilder();
        builder.append(statsController.getHeaderInfo(getActivity())).append("\n")
                .append(statsController.getBodyInfo(getActivity())).append("\n")
                .append(statsController.getFooterInfo(getActivity()));
        statsView.setText(builder.toString());
    }

    protected void finishAction(int status) {
        stopAndPostStatus(status, false);
    }

    /**
     * The timer is stopped before the status event is posted.
     */
    protected void stopAndPostStatus(int status, boolean isInterrupt) {
        stopTimer();
        org.greenrobot.eventbus.EventBus.getDefault().post(new ActionStatusEvent(status, isInterrupt));
    }

    protected void onCountInTick(int countInTime) {
        return;
    }

    /**
     * Pauses after showing; dismissing the dialog resumes.
     */
    protected void showResultDialog() {
        ResultDialog resultDialog = new ResultDialog(getActivity());
        resultDialog.setListener(new ResultDialog.ResultDialogListener() {
            @Override
            public void onConfirm() {
                return;
            }

            @Override
            public void onDismiss() {
                setPaused(false);
            }
        });
        resultDialog.show();
        setPaused(true);
    }

    // While counting in, only the total time is shown
    protected void setTimeText(String elapsed, String total) {
        if(countInTime <= 0) {
            if(elapsedText != null) elapsedText.setText(elapsed);
            if(totalText != null) totalText.setText("/"+total);
        } else {
            if(elapsedText != null) elapsedText.setText(total);
            if(totalText != null) totalText.setText("");
        }
    }

    protected boolean showsExitButton() {
        return false;
    }

    protected ActionController createController() {
        return new ChallengeController(this.session);
    }

    protected boolean shouldInitAudio() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, because one listener serves the exit button, the finish button
        // and the stats view.
        int id = v.getId();
        if (id == ViewIds.EXIT_BUTTON) {
            onExitRequested();
        } else if (id == ViewIds.FINISH_BUTTON) {
            showResultDialog();
        } else if (id == ViewIds.STATS_VIEW) {
            showStats();
        }
    }

    @Override
    public void onTimerEvent(TimerEvent event) {
        super.onTimerEvent(event);
        // Ticks are ignored while inactive or while actionStatus is 11, the value onInit sets on a
        // fresh start.
        if (!isActive() || this.actionStatus == 11) {
            return;
        }
        // Fresh start trace: ticks show 3, 2, 1. On 0 the count text is hidden, the controller
        // starts and the labels reset. Later ticks advance the timer.
        if (this.countInTime > 0) {
            showCountIn(this.countInTime);
        } else if(countInTime == 0) {
            // Setting -1 stops this branch from repeating and lets setTimeText and startTimer
            // treat the count-in as over.
            countInTime = -1;
            countText.setVisibility(View.GONE);
            this.controller.start(getActivity());
            setTimeText("00:00", TimeFormat.format(getDurationSeconds() * 1000));
        } else if (this.currentActionTime < getDurationSeconds()) {
            BtnProgressLayout progressLayout = this.progressLayout;
            if (progressLayout != null && !progressLayout.isRunning()) {
                this.progressLayout.start();
            }

            // elapsedSeconds is the base class's counter, kept apart from currentActionTime and
            // pushed to the session as progress.
            this.elapsedSeconds++;
            this.currentActionTime++;
            this.session.setCurrentProgress(this.elapsedSeconds);

            this.controller.onTick(getActivity(), this.currentActionTime, getDurationSeconds(), getTickMode(), statsView);

            // Progress is set by hand only when the layout does not advance itself.
            if(this.progressLayout != null && !isAutoProgress()) {
                progressLayout.setCurrentProgress(currentActionTime);
            }
            updateTimeText();
        } else {
            finishAction(1);
        }
    }

    @Override
    public String getScreenName() {
        return "Challenge";
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.FRAGMENT_CHALLENGE;
    }
    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        if(shouldInitAudio()) {
            AdManager.getInstance().init(getActivity());
        }

        if (savedInstanceState != null) {
            // A saved 12 is restored as 10; a missing key also yields 10.
            int state = savedInstanceState.getInt("state_action_status", 10);
            this.actionStatus = state == 12 ? 10 : state;
            this.countInTime = savedInstanceState.getInt("state_count_in_time", 3);
            this.currentActionTime = savedInstanceState.getInt("state_curr_action_time", 0);
        } else {
            // A fresh start uses 11, which onTimerEvent checks so that it returns early.
            this.actionStatus = 11;
            this.countInTime = 3;
            this.currentActionTime = 0;
        }

        setupContainer(this.container);
        if(this.exitButton != null) {
            if(showsExitButton()) {
                exitButton.setVisibility(View.VISIBLE);
                exitButton.setOnClickListener(this);
            } else {
                exitButton.setVisibility(View.GONE);
            }
        }

        if(elapsedText != null) {
            setTimeText("00:00", TimeFormat.format(getDurationSeconds() * 1000));
        }
        if(finishButton != null) {
            finishButton.setOnClickListener(this);
        }
        if(titleText != null) {
            titleText.setText(this.session.currentExercise().name);
        }

        // Frames are looked up by the current action's id. The player is attached only when frames
        // exist and the view is present.
        ActionFrames frames = this.session.getWorkoutVo().getActionFramesMap().get(this.session.currentAction().actionId);
        ActionFrames actionFrames;
        if(frames != null && this.actionPlayView != null) {
            actionFrames = frames;
            actionPlayView.setPlayer(createPlayer(frames));
            actionPlayView.setActionFrames(actionFrames);
        }
        if(swipeView != null) {
            this.swipeView.setSwipeListener(this);
        }

        if(progressLayout != null) {
            this.progressLayout.setAutoProgress(isAutoProgress());
            // With a 60-second duration and auto progress, the maximum is 59.
            this.progressLayout.setMaxProgress(getDurationSeconds() - (isAutoProgress() ? 1 : 0));
            this.progressLayout.setCurrentProgress(0);
        }
        if(statsView != null) {
            // Visibility follows FeatureFlags.SHOW_STATS, but the click listener is attached
            // either way.
            this.statsView.setVisibility(!FeatureFlags.SHOW_STATS ? View.GONE : View.VISIBLE);
            this.statsView.setOnClickListener(this);
        }


        this.controller = createController();
        // prepare runs only while countInTime is still 3, on a fresh start or a restore saved
        // before any count-in step. Its callback starts the timer and shows the first count.
        if (this.countInTime == 3) {
            this.controller.prepare(getActivity(), getDurationSeconds(), new ActionController.ActionStartListener() {
                @Override
                public void onStart() {
                    startTimer();
                    showCountIn(countInTime);
                }
            });
        }
    }
    @Override
    public void onExitRequested() {
        super.onExitRequested();
        showExitDialog();
    }


}
