/*
 * Locates one variant of the 3D resource pack for an action version. The male and white flags pick
 * a men or women and white or black segment after actionId/3d/. That segment is reused in the
 * local zip path, the download URL, the data directory and the resource key.
 */
package resourcepack;

import action.resource.ActionStorage;
import app.action2.ActionConfig;

import java.io.File;

public final class Pack3D extends VideoPack {
    private final boolean male;
    private final boolean white;

    public Pack3D(int actionId, int version, boolean male, boolean white) {
        super(actionId, version, false);
        this.male = male;
        this.white = white;
    }

    @Override
    public String getVideoPath() {
        return getVideoPath3();
    }

    @Override
    public File getZipFile() {
        return ActionStorage.INSTANCE.getRelativeFile(getContext(), getActionId() + "/3d/" + (male ? "men" : "women")
                        + "_" + (white ? "white" : "black") + "/" + getVersion(),
                "data.zip");
    }

    @Override
    public String getDownloadUrl() {
        // For example, actionId 4, version 1, female and black gives a URL ending in
        // 4/3d/women_black/1/data.zip.
        return getBaseDir() + getActionId() + "/3d/" + (male ? "men" : "women")
                + "_" + (white ? "white" : "black") + "/" + getVersion() + "/data.zip";
    }

    @Override
    public String getResourceKey() {
        return "3d_" + (male ? "men" : "women") + "_" + (white ? "white" : "black");
    }

    public String getDataDirectory() {
        return ActionConfig.INSTANCE.getActionsDir() + File.separator + getActionId() + "/3d/" + (male ? "men" : "women")
                + "_" + (white ? "white" : "black") + "/" + getVersion() + "/data";
    }


    /**
     * Videos live in data/videos/video under the variant's version folder.
     */
    public final String getVideoPath3() {
        return getDataDirectory() + "/videos/video";
    }
}
