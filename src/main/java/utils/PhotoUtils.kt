package utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File

/** Helpers of the feedback screen: the device's shape, the keyboard, permissions and the photo files. */
object PhotoUtils {

    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    /** Whether the screen is taller than wide. */
    fun isHighDevice(context: Context): Boolean =
        context.resources.displayMetrics.let { it.heightPixels > it.widthPixels }

    fun hideKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Whether [uris] and [uri] together take at most [maxBytes]. */
    fun checkTotalSize(context: Context, uris: List<Uri>, uri: Uri, maxBytes: Int): Boolean {
        var total = sizeOf(context, uri)
        for (u in uris) total += sizeOf(context, u)
        return total <= maxBytes
    }

    private fun sizeOf(context: Context, uri: Uri): Long = try {
        context.contentResolver.openInputStream(uri)?.use { input ->
            val buffer = ByteArray(8 * 1024)
            var size = 0L
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                size += n
            }
            size
        } ?: 0L
    } catch (e: Exception) {
        e.printStackTrace()
        0L
    }

    /** Asks for [permission] unless it is granted; true when it was asked for (the answer comes later). */
    fun requestPermission(activity: Activity, permission: String, requestCode: Int): Boolean {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) return false
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        return true
    }

    /** The folder the camera writes the feedback photos to. */
    fun getPhotoDir(context: Context): File = File(context.cacheDir, "feedback_photos").apply { mkdirs() }

    fun getUriForFile(context: Context, authority: String, file: File): Uri =
        FileProvider.getUriForFile(context, authority, file)

    fun openAppSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
