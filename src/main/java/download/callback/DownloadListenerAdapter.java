/*
 * Relays download-engine callbacks into one DownloadDispatcher and registers itself as that
 * dispatcher's listener when built, so events go from the engine into this adapter, on to the
 * dispatcher, and back to this object through its Listener side. Connect-trial end, info ready,
 * task start, restart from the beginning, task end, progress and pause changes are forwarded. The
 * other hooks are empty bodies, so a subclass overrides only what it needs.
 */
package download.callback;

import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

import dispatch.DownloadCallback;
import dispatch.DownloadDispatcher;

import java.util.List;
import java.util.Map;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import task.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;

/**
 * Forwards {@link DownloadListener} callbacks to a {@link DownloadDispatcher}.
 */
public abstract class DownloadListenerAdapter implements DownloadListener, DownloadDispatcher.Listener, DownloadCallback {
    /**
     * Used by every forwarding method; package-private, so code in this package can reach the
     * dispatcher directly.
     */
    final DownloadDispatcher dispatcher;

    /**
     * Calling setListener here wires the dispatcher back to the adapter that feeds it, so no
     * separate wiring step is needed.
     */
    DownloadListenerAdapter(DownloadDispatcher downloadDispatcher) {
        this.dispatcher = downloadDispatcher;
        downloadDispatcher.setListener(this);
    }

    @Override
    public void onConnectTrialStart(DownloadTask task, int blockCount, Map<String, List<String>> requestHeaderFields) {
    }

    @Override
    public void onConnectTrialEnd(DownloadTask task, int responseCode, int blockCount, Map<String, List<String>> responseHeaderFields) {
        dispatcher.connectTrialEnd(task);
    }

    @Override
    public void onFetchStart(DownloadTask task, Map<String, List<String>> requestHeaderFields) {
    }

    @Override
    public void onInfoReady(DownloadTask task, BreakpointInfo info) {
        dispatcher.infoReady(task, info);
    }

    @Override
    public void onFetchEnd(DownloadTask task, int blockCount, Map<String, List<String>> responseHeaderFields) {
    }

    /**
     * Final, so a subclass cannot keep the task start from the dispatcher; onTaskEnd is final for
     * the same reason, which keeps start and end paired.
     */
    @Override
    public final void onTaskStart(DownloadTask task) {
        dispatcher.taskStart(task);
    }


    @Override
    public void onDownloadFromBeginning(DownloadTask task,
                                        BreakpointInfo info, ResumeFailedCause cause) {
        dispatcher.downloadFromBeginning(task, info, cause);
    }

    @Override
    public void onFetchProgress(DownloadTask task, int blockIndex, long increaseBytes) {

    }

    @Override
    public void onBlockProgress(DownloadTask task, int blockCount, long newProgress) {
    }

    @Override
    public final void onTaskEnd(DownloadTask task, EndCause taskStatus, Exception realCause) {
        dispatcher.taskEnd(task, taskStatus, realCause);
    }


    /**
     * Only the current offset reaches the dispatcher; the block index is dropped, so the
     * dispatcher cannot tell which block moved.
     */
    @Override
    public void onProgress(DownloadTask task, int blockIndex, long currentOffset) {
        dispatcher.progress(task, currentOffset);
    }

    @Override
    public void setPaused(boolean paused) {
        dispatcher.setPaused(paused);
    }

    /**
     * Gives each adapter built this way its own new dispatcher.
     */
    public DownloadListenerAdapter() {
        this(new DownloadDispatcher());
    }

}
