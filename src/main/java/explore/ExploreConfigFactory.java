/*
 * Chooses and builds the explore configuration from two JSON sources, each carrying a "ver"
 * number: one read through ExploreConfigStore and one held as a stored string. UI-test mode skips
 * the choice and reads fixed files under a uitest folder. Otherwise the higher version wins, and
 * ties go to the stored string. The winner's builder runs first, and the other source is the
 * fallback when the result is null or invalid. Each builder tracks a failed step through
 * ExploreTracker.trackCreateError and returns null; on success it sets the global font path as a
 * side effect.
 */
package explore;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

import app.Analytics;
import app.settings.FontManager;
import logging.Logger;
import model.ExploreConfig;

public class ExploreConfigFactory {
    public static ExploreConfig createExploreConfig(Context context) {
        // UI-test mode ignores both version sources entirely and returns whatever that builder
        // gives, null included.
        boolean isUiTest = Analytics.isUiTest(context);
        if (isUiTest) {
            return createConfigFromUiTest(context);
        }
        ExploreConfig result = null;
        JSONObject defaultAssets = null;
        // -1 means absent or unreadable. If the JSON parses but has no "ver", defaultAssets is
        // already set while the version stays -1.
        int llVersionOfDefaultAssetsInAssets = -1;
        try {
            String content = ExploreConfigStore.readConfig(context);
            if (!TextUtils.isEmpty(content)) {
                defaultAssets = new JSONObject(content);
                llVersionOfDefaultAssetsInAssets = defaultAssets.getInt("ver");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject defaultAssetsService = null;
        int versionOfDefaultAssetsFromService = -1;
        try {
            String content = AnalyticsTracker.getString(context, "explore_defaultassets_service_config", "");
            if (TextUtils.isEmpty(content)) {//回退读取 explore_defaultassets_config
                content = AnalyticsTracker.getString(context, "explore_defaultassets_config", "");
            }
            if (!TextUtils.isEmpty(content)) {
                defaultAssetsService = new JSONObject(content);
                versionOfDefaultAssetsFromService = defaultAssetsService.getInt("ver");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //远程版本比本地版本大，读取本地文件
        if (versionOfDefaultAssetsFromService >= llVersionOfDefaultAssetsInAssets
                && versionOfDefaultAssetsFromService > -1) {
            // Example: stored-string ver 7 and local ver 5 land here, and the builder gets 7 with
            // the stored-string JSON; equal versions such as 6 and 6 also land here. The -1 guard
            // keeps two missing versions out, since -1 >= -1 alone would match.
            result = createConfigFromAssets(context, versionOfDefaultAssetsFromService, defaultAssetsService);
            //本地文件读取失败，兜底方案读取网络缓存文件
            if (result == null || !result.isValid()) {
                // When the local version is -1, this fallback returns null, either for a null
                // object or for one without "ver", so the result stays null.
                result = createConfigFromService(context, llVersionOfDefaultAssetsInAssets, defaultAssets);
            }
          //本地版本比远程版本大，优先读取网络缓存文件
        } else if (llVersionOfDefaultAssetsInAssets > -1) {
            // Example: local ver 8 against stored-string ver 7 or -1 lands here, and the builder
            // gets 8 with the local JSON.
            result = createConfigFromService(context, llVersionOfDefaultAssetsInAssets, defaultAssets);
            //网络缓存文件读取失败，兜底方案读取本地文件
            if (result == null || !result.isValid()) {
                // If the stored string had no version, this gets -1 and possibly a null object and
                // returns null.
                result = createConfigFromAssets(context, versionOfDefaultAssetsFromService, defaultAssetsService);
            }
        } else {
            // Neither source had a usable version, so the caller receives null.
            ExploreTracker.trackCreateError(-1, "creatExploreConfig", "no ver");
        }
        return result;
    }

    /**
     * 读取asset文件
     */
    private static ExploreConfig createConfigFromAssets(Context context, int ver, JSONObject allConfigObject) {
        try {
            // The base path comes from the stored "explore_defaultassets" string. The ver argument
            // is used only for error tracking and to be stored in the result, not to find files.
            String oldBasePath = AnalyticsTracker.getString(context, "explore_defaultassets", "");
            if (TextUtils.isEmpty(oldBasePath)) {
                ExploreTracker.trackCreateError(ver, "creatModuleListForAssets", "assetsPath is empty");
                return null;
            }
            if (allConfigObject == null) {
                ExploreTracker.trackCreateError(ver, "creatModuleListForAssets", "allConfigObject is empty");
                return null;
            }
            // The resource strings are chosen per language, while the config text is shared; both
            // must be non-empty to continue.
            String language = AppSettings.getInstance().getLanguage(context);
            String resources = CoverImageLoader.readAssetsResources(context, oldBasePath, language);
            if (TextUtils.isEmpty(resources)) {
                ExploreTracker.trackCreateError(ver, "creatModuleListForAssets", "resources is empty");
                return null;
            }
            String exploreConfig = CoverImageLoader.readAssetsConfig(context, oldBasePath);
            if (TextUtils.isEmpty(exploreConfig)) {
                ExploreTracker.trackCreateError(ver, "creatModuleListForAssets", "exploreConfig is empty");
                return null;
            }

            String baseImagePath = CoverImageLoader.getAssetsImagePath(context, oldBasePath);
            String fontPath = CoverImageLoader.getAssetsFontPath(oldBasePath);
            // Set only after every read has succeeded, so an early return leaves the global font
            // path untouched.
            FontManager.getInstance().setFontPath(fontPath);
            // The whole version JSON is serialized into the config, alongside the section config
            // and the strings.
            return new ExploreConfig(ver, language, allConfigObject.toString(), exploreConfig, resources, baseImagePath);
        } catch (Exception e) {
            ExploreTracker.trackCreateError(ver, "creatModuleListForAssets", "Exception:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Files are located by the object's own "ver", read leniently with 0 as the default, while the
     * ver argument is what gets tracked and stored. When called from createExploreConfig, both
     * come from the same JSON, so they agree whenever "ver" was read successfully.
     */
    private static ExploreConfig createConfigFromService(Context context, int ver, JSONObject allConfigObject) {
        int version = 0;
        try {
            if (allConfigObject == null) {
                ExploreTracker.trackCreateError(ver, "creatModuleListForService", "allConfigObject is empty");
                return null;
            }
            version = allConfigObject.optInt("ver", 0);
            if (version <= 0) {
                ExploreTracker.trackCreateError(ver, "creatModuleListForService", "version < 0");
                return null;
            }

            String language = AppSettings.getInstance().getLanguage(context);
            String resources = CoverImageLoader.readServiceResources(context, version, language);
            // Only null is rejected here and below; an empty string passes, unlike the isEmpty
            // checks in createConfigFromAssets.
            if (resources == null) {
                ExploreTracker.trackCreateError(ver, "creatModuleListForService", "resources is empty");
                return null;
            }
            String exploreConfig = CoverImageLoader.readServiceConfig(context, version);
            if (exploreConfig == null) {
                ExploreTracker.trackCreateError(ver, "creatModuleListForService", "exploreConfig is empty");
                return null;
            }
            String baseImagePath = CoverImageLoader.getServiceImagePath(context, version);
            String fontPath = CoverImageLoader.getServiceFontPath(context, version);
            FontManager.getInstance().setFontPath(fontPath);
            Logger.log("language:" + language + ":::baseImagePath:" + baseImagePath);
            return new ExploreConfig(ver, language, allConfigObject.toString(), exploreConfig, resources, baseImagePath);
        } catch (Exception e) {
            ExploreTracker.trackCreateError(ver, "creatModuleListForService", "Exception:" + e.getMessage());
            e.printStackTrace();

        }
        return null;
    }

    /**
     * 读取 uitest 目录中的配置文件
     */
    private static ExploreConfig createConfigFromUiTest(Context context) {
        try {
            String path = CoverImageLoader.getBaseDir(context);
            path = path + File.separator + "uitest" + File.separator;

            String exploreConfig = CoverImageLoader.readFile(context, path + "remoteconfig.json", false);
            JSONObject allConfign = new JSONObject(exploreConfig);
            // A missing "ver" throws, so the method returns null; failures here are printed, not
            // tracked.
            int ver = allConfign.getInt("ver");
            String lang = AppSettings.getInstance().getLanguage(context);
            String resources = CoverImageLoader.readConfigFile(context,
                    path + "strings" + File.separator + lang + (Analytics.isEncrypted() ? "" : ".json"));
            if (TextUtils.isEmpty(resources)) {
                return null;
            }
            String exploreSections = CoverImageLoader.readConfigFile(context,
                    path + (Analytics.isEncrypted() ? "config" : "config.json"));
            if (TextUtils.isEmpty(exploreSections)) {
                return null;
            }
            String baseImagePath = (Analytics.isEncrypted() ? "encryption_" : "") + "file:///" + path + "images";
            String baseFontPath = (Analytics.isEncrypted() ? "encryption_" : "") + "file:///" + path + "font";
            FontManager.getInstance().setFontPath(baseFontPath);
            return new ExploreConfig(ver, lang, allConfign.toString(), exploreSections, resources, baseImagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
