/*
 * Locates one variant of the blue 3D resource pack for an action version. The male and white flags
 * pick one of four segments: men_white, men_black, women_white or women_black. That segment goes
 * between actionId/3d_blue/ and the version in the local zip path, the download URL and the data
 * directory, and it also ends the resource key.
 */
package resourcepack;

import action.resource.ActionStorage;
import app.action2.ActionConfig;

import java.io.File;

public final class Blue3DPack extends VideoPack {
    private final boolean male;
    private final boolean white;

    public Blue3DPack(int actionId, int version, boolean male, boolean white) {
        super(actionId, version, false);
        this.male = male;
        this.white = white;
    }

    @Override
    public String getVideoPath() {
        return getVideoPath2();
    }

    @Override
    public File getZipFile() {
        return ActionStorage.INSTANCE.getRelativeFile(getContext(), getActionId() + "/3d_blue/" + (male ? "men" : "women")
                        + "_" + (white ? "white" : "black") + "/" + getVersion(),
                "data.zip");
    }

    @Override
    public String getDownloadUrl() {
        // For example, actionId 7, version 2, male and not white gives a URL ending in
        // 7/3d_blue/men_black/2/data.zip.
        return getBaseDir() + getActionId() + "/3d_blue/" + (male ? "men" : "women")
                + "_" + (white ? "white" : "black") + "/" + getVersion() + "/data.zip";
    }

    @Override
    public String getResourceKey() {
        return "3d_blue_" + (male ? "men" : "women") + "_" + (white ? "white" : "black");
    }

    public String getDataDirectory() {
        return ActionConfig.INSTANCE.getActionsDir() + File.separator + getActionId() + "/3d_blue/" + (male ? "men" : "women")
                + "_" + (white ? "white" : "black") + "/" + getVersion() + "/data";
    }

    /**
     * Videos are read from data/videos/video inside the variant's version folder.
     */
    public final String getVideoPath2() {
        return getDataDirectory() + "/videos/video";
    }
}
