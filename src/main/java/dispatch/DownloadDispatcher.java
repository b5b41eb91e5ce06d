package dispatch;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

/**
 * Turns a task's raw download steps into the few a listener needs (start, retry, connected,
 * progress, end), keeping a progress model per task: okdownload's Listener1Assist under the app's
 * names.
 */
public class DownloadDispatcher extends Listener1Assist {

    /** Receives the steps: okdownload's Listener1Callback. */
    public interface Listener extends Listener1Assist.Listener1Callback {
    }

    public void setListener(Listener listener) {
        setCallback(listener);
    }

    public void connectTrialEnd(DownloadTask task) {
        connectEnd(task);
    }

    public void infoReady(DownloadTask task, BreakpointInfo info) {
        downloadFromBreakpoint(task, info);
    }

    public void progress(DownloadTask task, long increaseBytes) {
        fetchProgress(task, increaseBytes);
    }

    public void setPaused(boolean paused) {
        setAlwaysRecoverAssistModel(paused);
    }
}
