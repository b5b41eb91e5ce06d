package model;

import android.text.TextUtils;

/**
 * One built explore config: its version and language, the whole remote config, the section config,
 * the strings of the language and where its images lie.
 */
public class ExploreConfig {
    public final int ver;
    public final String language;
    public final String allConfig;
    public final String exploreConfig;
    public final String resources;
    public final String baseImagePath;

    public ExploreConfig(int ver, String language, String allConfig, String exploreConfig, String resources,
                         String baseImagePath) {
        this.ver = ver;
        this.language = language;
        this.allConfig = allConfig;
        this.exploreConfig = exploreConfig;
        this.resources = resources;
        this.baseImagePath = baseImagePath;
    }

    /** Usable only with both a section config and the strings to show it with. */
    public boolean isValid() {
        return !TextUtils.isEmpty(exploreConfig) && !TextUtils.isEmpty(resources);
    }
}
