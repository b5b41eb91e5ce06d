package app.challenge;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.action.ActionPlayer2;
import app.action.FrameImagePlayer;
import app.action.LottiePlayer;
import app.ui.helpers.ActionController;
import challenge.ChallengeSession;
import com.google.android.ui.CommonDoAction3DActivity;
import com.google.android.ui.widget.play.ActionPlayView;
import com.google.gson.avo.ActionFrames;
import events.TimerEvent;

/**
 * Base of a timed page of the workout player: it times the page second by second
 * ({@link #onTimerEvent}) while it is shown and not paused, and back asks {@link #onExitRequested}.
 */
public abstract class ActionFragment extends Fragment {

    /** The page waits: the time is held. */
    public static final int STATUS_PAUSED = 11;

    protected ChallengeSession session;
    protected ActionController controller;
    protected ActionPlayView actionPlayView;
    /** {@link #STATUS_PAUSED} while the page waits; any other value while it runs. */
    protected int actionStatus = 10;
    /** Seconds the page has timed. */
    protected int elapsedSeconds;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean timerRunning;
    private boolean paused;
    private int ticks;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!timerRunning) return;
            onTimerEvent(new TimerEvent(++ticks, TimerEvent.RUNNING));
            if (timerRunning) handler.postDelayed(this, 1000L);
        }
    };

    public abstract int getLayoutId();

    /** The page's name in the analytics. */
    public abstract String getScreenName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = ((CommonDoAction3DActivity) requireActivity()).workoutPlayer;
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onExitRequested();
            }
        });
        initViews();
        onInit(savedInstanceState);
    }

    /** Finds the page's views. */
    public void initViews() {
    }

    /** Fills the page, with its saved state. */
    public void onInit(Bundle savedInstanceState) {
    }

    public View findView(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    protected void setupContainer(ViewGroup container) {
    }

    /** A player for the exercise's pictures: Lottie for an animation file, frame by frame for pictures. */
    protected ActionPlayer2 createPlayer(ActionFrames frames) {
        if (frames == null || TextUtils.isEmpty(frames.getCurrentPath())) {
            return new FrameImagePlayer(requireContext());
        }
        return new LottiePlayer(requireContext());
    }

    /** Whether the page counts a fixed time down rather than repetitions. */
    protected boolean isTimed() {
        return false;
    }

    /** How the helper speaks the ticks: 0 each second. */
    protected int getTickMode() {
        return 0;
    }

    /** Whether the page is shown and running. */
    protected boolean isActive() {
        return isAdded() && !paused;
    }

    /** Holds the page (a dialog over it) or lets it go on. */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            stopTimer();
        } else if (actionStatus != STATUS_PAUSED) {
            startTimer();
        }
    }

    protected void startTimer() {
        actionStatus = 10;
        if (timerRunning) return;
        timerRunning = true;
        handler.postDelayed(tick, 1000L);
    }

    protected void stopTimer() {
        timerRunning = false;
        handler.removeCallbacks(tick);
    }

    /** One second has passed. */
    public void onTimerEvent(TimerEvent event) {
    }

    /** The user asked to leave the page. */
    public void onExitRequested() {
    }

    @Override
    public void onDestroyView() {
        stopTimer();
        if (actionPlayView != null && actionPlayView.getPlayer() != null) {
            actionPlayView.getPlayer().start2();
        }
        super.onDestroyView();
    }
}
