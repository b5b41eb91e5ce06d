package com.google.gson.avo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pictures of one exercise. With type 0 the frames are held here; any other type keeps them
 * in the downloaded frames map (key 0 is the one to show). currentPath is where the exercise's
 * animation lies.
 */
public class ActionFrames implements Serializable {

    private int actionId;
    private int type;
    private String currentPath;
    private List<ActionFrame> frames;
    private Map<Integer, ActionFrames> downloadedActionFramesMap = new HashMap<>();

    public ActionFrames(List<ActionFrame> frames) {
        this.frames = frames == null ? new ArrayList<>() : frames;
    }

    public ActionFrames(int actionId, List<ActionFrame> frames) {
        this(frames);
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }

    public int getType() {
        return type;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public int size() {
        return frames == null ? 0 : frames.size();
    }

    public ActionFrame getFrame(int index) {
        return frames.get(index);
    }

    public Map<Integer, ActionFrames> getDownloadedActionFramesMap() {
        return downloadedActionFramesMap;
    }

    /** One picture: where it is and how many milliseconds it stays before the next. */
    public static class ActionFrame implements Serializable {

        private String url;
        private int rate;

        public ActionFrame() {
        }

        public ActionFrame(String url, int rate) {
            this.url = url;
            this.rate = rate;
        }

        public String getUrl() {
            return url;
        }

        public int getRate() {
            return rate;
        }
    }
}
