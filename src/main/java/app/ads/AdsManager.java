/*
 * Sets up the ad layer in two stages that share static state. In the Application, init,
 * initWithFlag or initWithCallback store the enable flag in ConfigSettings and create the
 * RemoteConfigManager kept in config, starting analytics when FirebaseRemoteConfig reports the
 * checked fetch state. Later, initialize(Activity, AdsConfig) copies the AdsConfig into static
 * fields and ServerConfig preferences, starts the service from ServiceIntents when one is due,
 * checks a required integer resource and then hands the Activity to a new AdLoader.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import app.config.ConfigSettings;
import app.config.RemoteConfigManager;
import app.config.ServerConfig;

import adevents.AdListener;

import adloader.AdLoader;

import adanalytics.Analytics;

import build.BuildInfo;

import adservice.ServiceIntents;

public class AdsManager {

    /**
     * Overwritten from AdsConfig.testMode on every initialize call.
     */
    public static boolean testMode;
    public static int buildVersion;
    private static boolean autoRefresh;
    private static RemoteConfigManager config;
    private static AdListener listener;

    public static void setListener(AdListener l) {
        listener = l;
    }


    /**
     * Ad SDK Initialization.<br>
     * init(Application) must have been called in the App class before this method.
     *
     * @param activity    Host Activity
     * @param adConfig config
     */
    public static void initialize(Activity activity,
                                  final AdsConfig adConfig) {
        // The application context is used for preferences, resources and startService; the
        // Activity itself is only used for the toast, BuildInfo.isRelease and AdLoader.
        final Context context = activity.getApplicationContext();
        // Becomes true when the stored app version differs from versionCode, which forces the
        // service to start below.
        boolean update = false;
        testMode = adConfig.testMode;
        if (testMode || !BuildInfo.isRelease(activity)) {
            Toast.makeText(activity, "Test Ads Version", Toast.LENGTH_SHORT).show();
        }
        // The check only runs when testMode is true, so the init-before-initialize order is only
        // enforced for test configurations.
        if(config == null && testMode) {
            throw new IllegalStateException("Please call initData(Application)/initData(Application, FetchCallback) in your App class");
        }
        try {
            // Analytics starts here only while ServerConfig preferences hold no "server_url"
            // entry; any exception is printed and initialization continues.
            if (!ServerConfig.getPrefs(context).contains("server_url")) {
                Analytics.initAnalytics(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        buildVersion = adConfig.versionCode;
        ServerConfig.setServerUrl(context, adConfig.apiKey);
        // retryCount is 2 unless the caller changed it.
        ServerConfig.setRequestVersion(context, adConfig.retryCount);
        ServerConfig.setExtendsRequestData(context, adConfig.appId);
        // analyticsEnabled is a boxed Boolean, so null leaves the stored setting as it is, and
        // unboxing only happens after the null check.
        if (adConfig.analyticsEnabled != null) {
            ServerConfig.setMuteVoice(context, adConfig.analyticsEnabled);
        }
        autoRefresh = adConfig.debugEnabled;
        try {
            // Example: a stored version of 12 with a versionCode of 13 stores 13 and sets update;
            // if this throws, update stays false.
            if (ServerConfig.getAppVersionCode(context) != buildVersion) {
                ServerConfig.setAppVersionCode(context, buildVersion);
                update = true;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        try {
            // The service starts when the current time has passed getNextPostTime, in test mode,
            // or after a version change; a future post time with an unchanged version and testMode
            // off starts nothing.
            if (System.currentTimeMillis() - ServerConfig.getNextPostTime(context) > 0 || adConfig.testMode || update) {
                context.startService(ServiceIntents.create(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This check runs after the service may already have been started, so a zero value throws
        // only after that side effect.
        if (context.getResources().getInteger(AdLayoutIds.adLayout) == 0) {
            throw new IllegalArgumentException("Please set build_time in app build.gradle.");
        }
        // autoRefresh, copied from debugEnabled, is passed to AdLoader.load.
        new AdLoader().load(activity, autoRefresh);
    }

    public static void init(Application application) {
        initWithFlag(application, true);
    }

    // 传入布尔值
    public static void initWithFlag(Application application, boolean enable) {
        initWithCallback(application, enable, null);
    }

    // 传入布尔值和回调
    public static void initWithCallback(Application application, boolean enable, RemoteConfigManager.FetchCallback callback) {
        // The enable flag is stored before the remote config is read, whatever the later steps do.
        ConfigSettings.get().setEnabled(enable);
        boolean mustUpdate = false;
        try {
            // mustUpdate becomes true when either FirebaseRemoteConfig value matches the literal
            // it is compared with; a Throwable here leaves mustUpdate false.
            if (com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getInfo().getFetchTimeMillis() == -1L ||
                    com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getInfo().getLastFetchStatus() == 0) {
                mustUpdate = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Each call replaces config, which initialize later checks for null.
        config = RemoteConfigManager.getInstance(callback);
        if (mustUpdate) {
            Analytics.initAnalytics(application);
        }
    }

    /**
     * AdConfig settings
     */
    public static class AdsConfig {
        public boolean testMode;
        public boolean debugEnabled;
        public String apiKey;
        public int retryCount = 2;
        public String appId;
        public int versionCode;
        public Boolean analyticsEnabled;
    }
}
