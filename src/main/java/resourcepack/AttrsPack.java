/*
 * Locates the attrs resource pack of one action version. Its zip sits at
 * actionId/attrs/version/data.zip, both in local storage and under the download base. The unpacked
 * content is read from a nested data/data folder in the actions directory.
 */
package resourcepack;

import action.resource.ActionStorage;
import app.action2.ActionConfig;

import java.io.File;

public final class AttrsPack extends VideoPack {
    public AttrsPack(int actionId, int version) {
        super(actionId, version, false);
    }

    @Override
    public String getVideoPath() {
        // The video path is the data directory itself, with no further subfolder.
        return getDataDirectory();
    }

    @Override
    public File getZipFile() {
        return ActionStorage.INSTANCE.getRelativeFile(getContext(), getActionId() + "/attrs/" + getVersion(),
                "data.zip");
    }

    @Override
    public String getDownloadUrl() {
        return getBaseDir() + getActionId() + "/attrs/" + getVersion() + "/data.zip";
    }

    @Override
    public String getResourceKey() {
        return "attrs";
    }

    public final String getDataDirectory() {
        return ActionConfig.INSTANCE.getActionsDir() + File.separator + getActionId() + "/attrs/" + getVersion()
                + "/data/data";
    }
}
