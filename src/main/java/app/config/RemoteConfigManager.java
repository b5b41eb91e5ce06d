/*
 * Wraps Firebase Remote Config in a lazily created singleton whose constructor starts a fetch at
 * once. fetchConfig skips the network while a previous success is less than twelve hours old or
 * while another fetch is still running. Otherwise it applies fetch settings, calls
 * fetchAndActivate and reports the outcome through FetchCallback. getString reads whatever values
 * are currently activated and falls back to the caller's default. The static timestamp and the
 * isFetching flag are the shared state that throttles fetches.
 */
package app.config;

import app.ads.AdsManager;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

public class RemoteConfigManager {
    private static RemoteConfigManager instance;
    /**
     * -1 means no successful fetch is recorded, so now minus -1 always exceeds the window and the
     * first call fetches; only the success listener stores a real time.
     */
    private static long lastFetchTimeMillis = -1;
    /**
     * 12 * 3600 * 1000 = 43,200,000 ms, which is twelve hours; the product fits in an int before
     * it is widened to long.
     */
    private static long cacheExpirationMillis =  12 * 3600 * 1000;
    private com.google.firebase.remoteconfig.FirebaseRemoteConfig firebaseConfig;
    /**
     * Set when a fetch starts and cleared by either listener or by the catch block, so overlapping
     * calls are turned away instead of stacking up requests.
     */
    private boolean isFetching = false;

    /**
     * 回调接口
     */
    public interface FetchCallback {
        void onResult(boolean isSuccess);
    }

    /**
     * The first caller's callback receives the result of this initial fetch.
     */
    private RemoteConfigManager(FetchCallback callback) {
        fetchConfig(callback);
    }

    /**
     * 获得远程配置实例
     */
    public static synchronized RemoteConfigManager getInstance(FetchCallback callback){
        // The callback is used only by the call that creates the instance; later callers'
        // callbacks are never invoked.
        if (instance == null) {
            instance = new RemoteConfigManager(callback);
        }
        return instance;
    }

    /**
     * 读取远程配置字符串
     */
    public String getString(String key, String defaultValue) {
        try {
            // Obtained lazily here in case a read happens before fetchConfig has assigned the
            // Firebase instance.
            if (firebaseConfig == null) {
                firebaseConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
            }
            if (!TextUtils.isEmpty(key)) {
                FirebaseRemoteConfigValue remoteResult = firebaseConfig.getValue(key);
                if (remoteResult != null) {
                    String remoteValue = remoteResult.asString();
                    // An empty remote value, including a key the server never set, cannot override
                    // the default.
                    if (remoteValue != null && !remoteValue.isEmpty()) {
                        return remoteValue;
                    }
                }
            }
            return defaultValue;
        } catch (Throwable t) {
            t.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * 获取远程配置
     */
    public synchronized void fetchConfig(FetchCallback callback) {
        try {
            // Example: success at time T; a call at T+1h gives 3,600,000 <= 43,200,000, so the
            // callback gets false with no network use, while at T+13h the fetch proceeds.
            if (System.currentTimeMillis() - lastFetchTimeMillis <= cacheExpirationMillis) {
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
            lastFetchTimeMillis = -1;

            // 避免重复获取配置
            if (isFetching) {
                if (callback != null) {
                    callback.onResult(false);
                }
                return;
            }
            isFetching = true;

            // 成功监听器
            OnSuccessListener successListener = new OnSuccessListener<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    // 记录时间戳
                    lastFetchTimeMillis = System.currentTimeMillis();
                    isFetching = false;
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            };

            // 失败监听器
            OnFailureListener failureListener = new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    isFetching = false;
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            };

            // Test mode lets Firebase refetch after 5 seconds, against 3600 seconds otherwise;
            // both use a 60-second timeout.
            if (AdsManager.testMode) {
                FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(5)
                        .setFetchTimeoutInSeconds(60)
                        .build();
                firebaseConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
                firebaseConfig.setConfigSettingsAsync(remoteConfigSettings);
                // The Boolean passed to onSuccess is ignored, so callers get true even when no new
                // values were activated.
                firebaseConfig.fetchAndActivate().addOnSuccessListener(successListener).addOnFailureListener(failureListener);
            } else {
                FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600)
                        .setFetchTimeoutInSeconds(60)
                        .build();
                firebaseConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
                firebaseConfig.setConfigSettingsAsync(remoteConfigSettings);
                firebaseConfig.fetchAndActivate().addOnSuccessListener(successListener).addOnFailureListener(failureListener);
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
            // A synchronous failure is reported as false and the flag is cleared so a later call
            // can retry.
            if (callback != null) {
                callback.onResult(false);
            }
            isFetching = false;
        }

    }
}
