/*
 * Locates the text resource pack of one action version. Its zip is at
 * actionId/text/version/data.zip both locally and under the download base, and its content unpacks
 * to a data folder in the actions directory.
 */
package resourcepack;

import action.resource.ActionStorage;
import app.action2.ActionConfig;

import java.io.File;

public final class TextPack extends VideoPack {
    public TextPack(int actionId, int version) {
        super(actionId, version, false);
    }

    @Override
    public String getVideoPath() {
        // The video path resolves to the en subfolder of the data directory.
        return getDataDirectory() + "/en";
    }

    @Override
    public File getZipFile() {
        return ActionStorage.INSTANCE.getRelativeFile(getContext(), getActionId() + "/text/" + getVersion(),
                "data.zip");
    }

    @Override
    public String getDownloadUrl() {
        return getBaseDir() + getActionId() + "/text/" + getVersion() + "/data.zip";
    }

    @Override
    public String getResourceKey() {
        return "text";
    }

    public String getDataDirectory() {
        return ActionConfig.INSTANCE.getActionsDir() + File.separator + getActionId() + "/text/" + getVersion()
                + "/data";
    }
}
