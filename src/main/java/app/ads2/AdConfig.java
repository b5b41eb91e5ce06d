/*
 * Decides whether ads are enabled from a JSON object nested in the server config's extends data,
 * and caches three integers from it in instance fields. isAdEnabled calls loadConfig while adFlag
 * is still -1. loadConfig reads the numbers from the text that loadConfigJson extracts.
 */
package app.ads2;

import android.content.Context;
import android.text.TextUtils;

import app.common.StringDecoder;
import app.config.ServerConfig;

import org.json.JSONObject;

public class AdConfig {

    public static final String configKey = StringDecoder.decode("", "");

    private int maxShows = -1;
    private int timeoutMillis = 0;
    private int adFlag = -1;

    private String loadConfigJson(final Context context) {
        final String extendsData = ServerConfig.getExtendsData(context);
        if (!extendsData.equals("")) {
            try {
                // getJSONObject throws when the nested key is missing or is not an object, so the
                // catch runs and the method returns the empty string.
                return new JSONObject(extendsData)
                    .getJSONObject(StringDecoder.decode("", ""))
                    .toString();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private void loadConfig(final Context context) {
        try {
            // Set before parsing so that timeoutMillis holds 3500 even when the config is empty or
            // fails to parse.
            timeoutMillis = 3500;
            final String json = loadConfigJson(context);
            if (!TextUtils.isEmpty(json)) {
                final JSONObject data = new JSONObject(json);
                timeoutMillis = data.optInt(StringDecoder.decode("", ""), 3500);
                maxShows = data.optInt(StringDecoder.decode("", ""), 0);
                adFlag = data.optInt(StringDecoder.decode("", ""), 0);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAdEnabled(final Context context) {
        // An empty or failed load leaves adFlag at -1, so ads count as enabled and the next call
        // parses again; a missing key stores 0, and only a stored 1 disables ads.
        if (adFlag == -1) {
            loadConfig(context);
        }
        return adFlag != 1;
    }

}
