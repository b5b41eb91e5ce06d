/*
 * Persists server-supplied settings in one private SharedPreferences file named "ServerConfig",
 * using one setter and getter pair per key. The getBoolean and getInt2 lookups combine two
 * sources. They try a JSON object from RemoteConfigManager first, then the locally stored
 * extends_data JSON, then the caller's default. The use_remote_config flag inside extends_data can
 * switch the remote step off. getNextPostTime pairs the stored post timestamp with the update
 * interval to give a due time. Also resolves a private directory under the app's files dir.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

public class ServerConfig{

	/**
	 * Empty URLs are ignored, so the stored value survives; url must be non-null because equals is
	 * called on it.
	 */
	public static void setServerUrl(Context context, String url){
		if (!url.equals(""))
			getPrefs(context).edit().putString("server_url", url).apply();
	}

	public static void setVersion(Context context, int version){
		getPrefs(context).edit().putInt("version", version).apply();
	}
	
	public static void setRequestVersion(Context context, int version){
		getPrefs(context).edit().putInt("request_version", version).apply();
		
	}

	public static void setTextAdCode(Context context, String text){
		if (!text.equals("")) {
			getPrefs(context).edit().putString("textadCode", text).apply();
		}
	}

	public static void setUpdateInfoCode(Context context, String text){
		if (!text.equals("")) {
			getPrefs(context).edit().putString("updateinfoCode", text).apply();
		}
	}
	
	public static void setUpdateInterval(Context context, int seconds){
		getPrefs(context).edit().putInt("update_interval", seconds).apply();
	}
	
	public static void setUpdateInfonCount(Context context, int count){
		getPrefs(context).edit().putInt("update_later_count", count).apply();
	}
	
	public static void setUpdateVersion(Context context, int version){
		getPrefs(context).edit().putInt("update_version", version).apply();
	}
	
	public static void setSelfSpread(Context context, String text){
		getPrefs(context).edit().putString("self_spread", text).apply();
	}
	
	public static void setSelfAds(Context context, String text){
		getPrefs(context).edit().putString("self_ads", text).apply();
	}
	
	public static void setLastPostTime(Context context){
		// Stores the current wall-clock time, which getNextPostTime uses as its base.
		getPrefs(context).edit().putLong("last_post_time", System.currentTimeMillis()).apply();
	}
	
	public static String getServerUrl(Context context){
		return getPrefs(context).getString("server_url", "");
	}
	
	public static int getVersion(Context context){
		return getPrefs(context).getInt("version", 0);
	}
	
	public static int getRequestVersion(Context context){
		// Falls back to 2 when no request version has been stored.
		return getPrefs(context).getInt("request_version", 2);
	}

	public static String getUpdateInfoCode(Context context){
		return getPrefs(context).getString("updateinfoCode", "");
	}

	
	public static int getUpdateInterval(Context context){
		// Falls back to 5; getNextPostTime counts this value in days.
		return getPrefs(context).getInt("update_interval", 5);
	}
	
	public static int getUpdateLaterCount(Context context){
		return getPrefs(context).getInt("update_later_count", 0);
	}

	public static int getUpdateVersion(Context context){
		return getPrefs(context).getInt("update_version", 0);
	}
	
	public static String getSelfSpread(Context context){
		return getPrefs(context).getString("self_spread", "");
	}

	public static String getSelfAds(Context context){
		return getPrefs(context).getString("self_ads", "");
	}
	
	public static long getNextPostTime(Context context){
		// Example: last post at t with interval 5 gives t + 432,000,000 ms. If nothing was ever
		// stored the base is 0, so the result is already in the past. The long literal keeps the
		// multiplication in long arithmetic.
		return getPrefs(context).getLong("last_post_time", 0) + getUpdateInterval(context) * 86400000L;
	}
	
	//extends_data json对象
	//读取扩展数据 
	public static String getExtendsData(Context context){
		return getPrefs(context).getString("extends_data", "");
	}
	
	public static void setExtendsData(Context context, String text){
		// Text stored here is parsed as JSON by isRemoteConfigEnabled, getBoolean and getInt2;
		// malformed text is only logged there.
		getPrefs(context).edit().putString("extends_data", text).apply();
	}
	
	
	public static String getExtendsRequestData(Context context){
		return getPrefs(context).getString("extends_request_data", "");
	}
	
	public static void setExtendsRequestData(Context context, String text){
		getPrefs(context).edit().putString("extends_request_data", text).apply();
	}
	
	
	public static String getExitAdCode(Context context){
		return getPrefs(context).getString("exitadCode", "");
	}
	
	public static void setExitAdCode(Context context, String exitAdCode){
		if (!exitAdCode.equals("")) {
			getPrefs(context).edit().putString("exitadCode", exitAdCode).apply();
		}
	}
	
	
	/**
	 * Every accessor in this class reads and writes this one file.
	 */
	public static SharedPreferences getPrefs(Context context){
		try {
			return context.getSharedPreferences("ServerConfig", Context.MODE_PRIVATE);
		}catch (NullPointerException e){
			e.printStackTrace();
			return context.getSharedPreferences("ServerConfig", Context.MODE_PRIVATE);
		}
	}

	public static String getLibPromoteAdDir(Context context){
		try{
			File dir = context.getFilesDir();
			if (dir.exists()) {
				// Only a single mkdir is attempted, so the files dir must already exist; any
				// failure or exception returns an empty string instead of a path.
				File adDir = new File(dir.getAbsolutePath() + File.separator + "lib_promote_ad");
				if (adDir.exists()) {
					return adDir.getAbsolutePath();
				} else {
					if (adDir.mkdir()) {
						return adDir.getAbsolutePath();
					} else {
						return "";
					}
				}
			} else {
				return "";
			}
		}catch (Throwable t){
			t.printStackTrace();
		}

		return "";
	}

	public static void setAppVersionCode(Context context, int vc) {
		getPrefs(context).edit().putInt("app_version_code", vc).apply();
	}

	public static int getAppVersionCode(Context context) {
		return getPrefs(context).getInt("app_version_code", 0);
	}

	public static boolean isRemoteConfigEnabled(Context context){
		String value = getExtendsData(context);
		// Remote lookups stay on when extends_data is empty or malformed, or when it lacks
		// use_remote_config; they go off only when that key holds a value other than 1.
		if (!TextUtils.isEmpty(value)){
			try {
				JSONObject jsonObject = new JSONObject(value);
				if (jsonObject.has("use_remote_config")){
					return jsonObject.optInt("use_remote_config", 1) == 1;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Lookup order: the remote JSON under key, then the extends_data JSON, then defaultValue.
	 * notFound records whether the remote step produced an answer.
	 */
	public static boolean getBoolean(Context context, String key, String subName, boolean defaultValue){
		boolean notFound = true;
		boolean result = defaultValue;
		if (isRemoteConfigEnabled(context)){
			try {
				// A null or empty key selects the shared common_config entry.
				String remoteKey = TextUtils.isEmpty(key) ? "common_config" : key;
				// On first use this also creates the manager, which starts a fetch; the value read
				// here is whatever is activated at this moment.
				String value = RemoteConfigManager.getInstance(null).getString(remoteKey, "");
				if (!TextUtils.isEmpty(value)){
					JSONObject jsonObject = new JSONObject(value);
					if (jsonObject != null){
						if (jsonObject.has(subName)){
							// Example: a remote value of {"a":true} makes subName "a" return true;
							// if the remote JSON lacks subName, extends_data is tried next.
							result = jsonObject.optBoolean(subName, defaultValue);
							notFound = false;
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		// Also reached when remote lookups are disabled, when the remote value is empty, or when
		// parsing it threw.
		if(notFound) {
			String value = ServerConfig.getExtendsData(context);
			if (!value.equals("")){
				try {
					JSONObject jsonObject = new JSONObject(value);
					if (jsonObject != null){
						if (jsonObject.has(subName)){
							return jsonObject.optBoolean(subName, defaultValue);
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	public static boolean getBooleanGlobal(Context context, String subName, boolean defaultValue){
		return getBoolean(context, null, subName, defaultValue);
	}

	/**
	 * Follows the same order and fallbacks as getBoolean, but reads the entry with optInt.
	 */
	public static int getInt2(Context context, String key, String subName, int defaultValue) {
		boolean notFound = true;
		int result = defaultValue;
		if (isRemoteConfigEnabled(context)) {
			try {
				String remoteKey = TextUtils.isEmpty(key) ? "common_config" : key;
				String value = RemoteConfigManager.getInstance(null).getString(remoteKey, "");
				if (!TextUtils.isEmpty(value)) {
					JSONObject jsonObject = new JSONObject(value);
					if (jsonObject != null) {
						if (jsonObject.has(subName)) {
							result = jsonObject.optInt(subName, defaultValue);
							notFound = false;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		if(notFound) {
			String value = getExtendsData(context);
			if (!value.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(value);
					if (jsonObject != null) {
						if (jsonObject.has(subName)) {
							return jsonObject.optInt(subName, defaultValue);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	public static int getIntGlobal(Context context, String subName, int defaultValue) {
		return getInt2(context, null, subName, defaultValue);
	}

	/**
	 * Unlike getBoolean and getInt2, this ignores use_remote_config and parses no JSON: the raw
	 * remote string is returned when non-empty.
	 */
	public static String getRemoteString(Context context, String key, String defaultValue) {
		String result = defaultValue;
		try {
			String value = RemoteConfigManager.getInstance(null).getString(key, "");
			if (!TextUtils.isEmpty(value)) {
				result = value;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	public static void setMuteVoice(Context context, boolean mute){
		// No getter in this class reads mute_voice back.
		getPrefs(context).edit().putBoolean("mute_voice", mute).apply();
	}

}
