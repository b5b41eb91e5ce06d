/*
 * Locates one variant of the Lottie resource pack for an action version. The male and white flags
 * give a men or women and white or black segment after actionId/lottie/, which is shared by the
 * zip path, the download URL, the data directory and the resource key.
 */
package resourcepack;

import action.resource.ActionStorage;
import app.action2.ActionConfig;

import java.io.File;

public final class LottiePack extends VideoPack {
    private final boolean male;
    private final boolean white;

    public LottiePack(int actionId, int version, boolean male, boolean white) {
        super(actionId, version, false);
        this.male = male;
        this.white = white;
    }

    @Override
    public String getVideoPath() {
        // Lottie content is read straight from the data directory, which is nested as data/data.
        return getDataDirectory();
    }

    @Override
    public File getZipFile() {
        return ActionStorage.INSTANCE.getRelativeFile(getContext(), getActionId() + "/lottie/" + (male ? "men" : "women")
                        + "_" + (white ? "white" : "black") + "/" + getVersion(),
                "data.zip");
    }

    @Override
    public String getDownloadUrl() {
        return getBaseDir() + getActionId() + "/lottie/" + (male ? "men" : "women")
                + "_" + (white ? "white" : "black") + "/" + getVersion() + "/data.zip";
    }

    @Override
    public String getResourceKey() {
        // For example, female and white gives lottie_women_white.
        return "lottie_" + (male ? "men" : "women") + "_" + (white ? "white" : "black");
    }

    public final String getDataDirectory() {
        return ActionConfig.INSTANCE.getActionsDir() + File.separator + getActionId() + "/lottie/" + (male ? "men" : "women")
                + "_" + (white ? "white" : "black") + "/" + getVersion() + "/data/data";
    }
}
