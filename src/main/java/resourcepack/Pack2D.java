/*
 * Locates one variant of the 2D resource pack for an action version. The male and white flags
 * build a men or women and white or black segment after actionId/2d/. That segment is repeated in
 * the zip path, the download URL, the data directory and the resource key, so all four stay
 * aligned.
 */
package resourcepack;

import action.resource.ActionStorage;
import app.action2.ActionConfig;

import java.io.File;

public final class Pack2D extends VideoPack {
    private final boolean male;
    private final boolean white;

    public Pack2D(int actionId, int version, boolean male, boolean white) {
        super(actionId, version, false);
        this.male = male;
        this.white = white;
    }

    @Override
    public String getVideoPath() {
        // The 2D video path points to a config entry inside the data directory, not to a videos
        // folder.
        return getDataDirectory() + "/config";
    }

    @Override
    public File getZipFile() {
        return ActionStorage.INSTANCE.getRelativeFile(getContext(), getActionId() + "/2d/"
                + (male ? "men" : "women") + "_" + (white ? "white" : "black") + "/" + getVersion(),
                "data.zip");
    }

    @Override
    public String getDownloadUrl() {
        return getBaseDir() + getActionId() + "/2d/" + (male ? "men" : "women")
                + "_" + (white ? "white" : "black") + "/" + getVersion() + "/data.zip";
    }

    @Override
    public String getResourceKey() {
        // For example, male and black gives 2d_men_black.
        return "2d_" + (male ? "men" : "women") + "_" + (white ? "white" : "black");
    }

    public String getDataDirectory() {
        return ActionConfig.INSTANCE.getActionsDir() + File.separator + getActionId() + "/2d/" + (male ? "men" : "women")
                + "_" + (white ? "white" : "black") + "/" + getVersion() + "/data";
    }
}
