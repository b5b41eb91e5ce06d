package device

import android.content.Context
import android.os.Build
import org.json.JSONObject
import java.util.Locale

/** Puts what the reports say of this device into a JSON object. */
object DeviceJsonFiller {

    @JvmStatic
    fun fill(json: JSONObject, context: Context) {
        json.put("brand", Build.BRAND)
        json.put("model", Build.MODEL)
        json.put("os_version", Build.VERSION.RELEASE)
        json.put("sdk_int", Build.VERSION.SDK_INT)
        json.put("language", Locale.getDefault().language)
        json.put("package", context.packageName)
    }
}
