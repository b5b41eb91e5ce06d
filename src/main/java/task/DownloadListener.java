/*
 * Adapts okdownload's listener to eleven abstract on-prefixed methods: each okdownload callback
 * has a default body that passes its arguments to exactly one of them, so an implementer writes
 * only those. Several names shift a step: the connect-trial callbacks land in onFetchStart and
 * onFetchEnd, the per-block connect callbacks in the onConnectTrial methods, and fetchStart and
 * fetchEnd in onFetchProgress and onBlockProgress. The interface keeps no state, and calls come in
 * whatever order okdownload fires them.
 */
package task;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.util.List;
import java.util.Map;

/**
 * The app's names for okdownload's download callbacks. Each okdownload callback is handed to the
 * app's method of the same step, so a listener of this kind can be given to a DownloadTask.
 */
public interface DownloadListener extends com.liulishuo.okdownload.DownloadListener {

    void onTaskStart(DownloadTask task);

    void onFetchStart(DownloadTask task, Map<String, List<String>> requestHeaderFields);

    void onFetchEnd(DownloadTask task, int responseCode, Map<String, List<String>> responseHeaderFields);

    void onDownloadFromBeginning(DownloadTask task, BreakpointInfo info, ResumeFailedCause cause);

    void onInfoReady(DownloadTask task, BreakpointInfo info);

    void onConnectTrialStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields);

    void onConnectTrialEnd(DownloadTask task, int responseCode, int blockIndex, Map<String, List<String>> responseHeaderFields);

    void onFetchProgress(DownloadTask task, int blockIndex, long contentLength);

    void onProgress(DownloadTask task, int blockIndex, long increaseBytes);

    void onBlockProgress(DownloadTask task, int blockIndex, long contentLength);

    void onTaskEnd(DownloadTask task, EndCause cause, Exception realCause);

    @Override
    default void taskStart(DownloadTask task) {
        onTaskStart(task);
    }

    @Override
    default void connectTrialStart(DownloadTask task, Map<String, List<String>> requestHeaderFields) {
        onFetchStart(task, requestHeaderFields);
    }

    @Override
    default void connectTrialEnd(DownloadTask task, int responseCode, Map<String, List<String>> responseHeaderFields) {
        onFetchEnd(task, responseCode, responseHeaderFields);
    }

    @Override
    default void downloadFromBeginning(DownloadTask task, BreakpointInfo info, ResumeFailedCause cause) {
        onDownloadFromBeginning(task, info, cause);
    }

    @Override
    default void downloadFromBreakpoint(DownloadTask task, BreakpointInfo info) {
        // A resume from a saved breakpoint arrives as onInfoReady, so onInfoReady and
        // onDownloadFromBeginning together cover both ways a task starts its data.
        onInfoReady(task, info);
    }

    @Override
    default void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
        onConnectTrialStart(task, blockIndex, requestHeaderFields);
    }

    @Override
    default void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
        // The order changes here: okdownload passes blockIndex before responseCode, while
        // onConnectTrialEnd takes responseCode first, so implementers must read its parameters by
        // their own signature.
        onConnectTrialEnd(task, responseCode, blockIndex, responseHeaderFields);
    }

    @Override
    default void fetchStart(DownloadTask task, int blockIndex, long contentLength) {
        // fetchStart carries the block's content length, so onFetchProgress gets a length for
        // block blockIndex, not a running byte count; the bytes come through onProgress.
        onFetchProgress(task, blockIndex, contentLength);
    }

    @Override
    default void fetchProgress(DownloadTask task, int blockIndex, long increaseBytes) {
        onProgress(task, blockIndex, increaseBytes);
    }

    @Override
    default void fetchEnd(DownloadTask task, int blockIndex, long contentLength) {
        // onBlockProgress fires when a block's fetch ends, again with that block's content length.
        onBlockProgress(task, blockIndex, contentLength);
    }

    @Override
    default void taskEnd(DownloadTask task, EndCause cause, Exception realCause) {
        onTaskEnd(task, cause, realCause);
    }
}
