/*
 * Finds an upper-case country code from the first non-empty source in a fixed order. The order is
 * the remote config value under "ad_country_code", then the SIM country, then the device's system
 * locale, then the default Locale. A non-empty cachedCountry is returned before any lookup;
 * otherwise every call repeats the detection. When no source yields a country the result is "".
 */
package locale.country;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import app.config.ServerConfig;

import java.util.Locale;

public class CountryCodeUtil {

    private static String cachedCountry;

    /**
     * 获取国家码<br>
     * 依次使用远程配置返回的国家、sim卡对应的国家、系统语言的国家、默认 Locale 的国家
     *
     * @param context 上下文
     * @return 返回大写的国家码, 非法值：empty
     */
    public static String getCountryCode(Context context) {
        return resolveCountryCode(context, false);
    }


    /**
     * @param context 上下文
     * @param skipRemote 为 true 时不读取远程配置的国家码
     * @return 返回大写的国家码, 非法值：empty
     */
    public static String resolveCountryCode(Context context, boolean skipRemote) {
        // A null or empty cache falls through to detection, and a cached value is returned as
        // stored, without upper-casing.
        if (cachedCountry != null && !cachedCountry.isEmpty()) {
            Log.e("country_code", cachedCountry + ", debug");
            return cachedCountry;
        }

        String country = detectCountryCode(context, skipRemote);
        if (TextUtils.isEmpty(country)) {
            return "";
        }

        // Sources differ in case, so a SIM ISO code such as "us" becomes "US".
        country = country.toUpperCase();

        return country;
    }


    /**
     * Earlier sources win, and skipRemote removes only the remote step.
     */
    private static String detectCountryCode(Context context, boolean skipRemote) {
        String firebaseCountry = getFirebaseCountry(context, skipRemote);
        if (!TextUtils.isEmpty(firebaseCountry)) {
            Log.e("country_code", firebaseCountry + ", firebase");
            return firebaseCountry;
        }

        String simCountry = getSimCountry(context);
        if (!TextUtils.isEmpty(simCountry)) {
            Log.e("country_code", simCountry + ", sim");
            return simCountry;
        }

        String systemCountry = getSystemLocaleCountry();

        if (!TextUtils.isEmpty(systemCountry)) {
            Log.e("country_code", systemCountry + ", sysLocal");
            return systemCountry;
        }

        String localeCountry = getLocaleCountry();

        // This is the last resort, and it may still be empty.
        Log.e("country_code", localeCountry + ", local");
        return localeCountry;
    }

    private static String getFirebaseCountry(Context context, boolean skipRemote) {

        if (skipRemote) {
            return "";
        }

        // Reads the remote string with "" as the default, so a missing key counts as no value.
        String firebaseCountry = ServerConfig.getRemoteString(context, "ad_country_code", "");

        if (!TextUtils.isEmpty(firebaseCountry)) {
            return firebaseCountry;
        }

        return "";
    }


    private static String getLocaleCountry() {
        Locale locale = Locale.getDefault();
        if (locale != null) {
            String country = locale.getCountry();
            if (!TextUtils.isEmpty(country)) {
                return country;
            }
        }
        return "";
    }

    private static String getSimCountry(Context context) {
        try {
            // Any exception here, such as a missing telephony service, is printed and turned into
            // "" so detection moves on.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String simCountry = tm.getSimCountryIso();
                if (!TextUtils.isEmpty(simCountry)) {
                    return simCountry;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 获取设备系统语言（而非app语言）的国家
     */
    private static String getSystemLocaleCountry() {
        try {
            // 系统 locale 列表
            LocaleListCompat list = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
            if (list != null && list.size() > 0) {
                Locale locale = list.get(0);
                String country = locale.getCountry();
                if (!TextUtils.isEmpty(country)) {
                    return country;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
