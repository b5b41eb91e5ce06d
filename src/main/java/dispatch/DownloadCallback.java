package dispatch;

/** A listener whose progress model can be kept across pauses (okdownload's ListenerAssist). */
public interface DownloadCallback {

    void setPaused(boolean paused);
}
