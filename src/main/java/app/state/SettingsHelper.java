/*
 * Reads an integer flag from the JSON extension data held by ServerConfig and returns true only
 * when it equals 1. Empty data, a missing field or a parse error all give true.
 */
package app.state;

import android.content.Context;

import app.config.ServerConfig;

import org.json.JSONObject;

import app.common.StringDecoder;

public class SettingsHelper extends ServerConfig {


    public static boolean isTtsEnabled(Context context) {
        String data = ServerConfig.getExtendsData(context);
        if (!data.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has(StringDecoder.decode("", ""))) {
                    int value = jsonObject.getInt(StringDecoder.decode("", ""));
                    return value == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

}
