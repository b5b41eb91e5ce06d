/*
 * Saves bitmaps to the device gallery and shares files or plain text through the system chooser,
 * with a cache folder in device-protected storage. The FileProvider authority is built from the
 * package name when the object is first used, so AppContextHolder must already hold a context by
 * then. Save failures end in a toast rather than an exception.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.FileProvider
import analytics.AppContextHolder
import app.common.StringDecoder
import app.music2.ErrorReporter
import java.io.File
import java.io.FileOutputStream
import yoga.beginners.workout.dailyyoga.weightloss.R

object ImageShareHelper {

    @JvmField
    val CONTENT_DISPLAY_NAME_KEY: String = StringDecoder.decode("", "")

    @JvmField
    val SHARE_MIME_TYPE: String = StringDecoder.decode("", "")

    // fileProvider authority
    private var fileProviderAuthority: String = AppContextHolder.getAppContext().getApplicationInfo().packageName + ".xsharelib.fileprovider"

    /**
     * Creates the folder under the device-protected files directory when it is missing, calling
     * mkdirs up to twice; the path is returned even if creation failed.
     */
    fun getImageCacheDir(context: Context): String {
        val dcContext = XShareFileProvider.getDeviceProtectedContext(context)
        val cacheDir = File(dcContext.getFilesDir().getAbsolutePath() + "/xshare_image_cache/")
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
            if (!cacheDir.isDirectory) {
                cacheDir.mkdirs()
            }
        }
        return cacheDir.getAbsolutePath()
    }

    /**
     * The file is named by the current time in milliseconds plus .png. Below Android Q the PNG is
     * written to the public Pictures directory, and a broadcast carrying its file Uri follows;
     * from Q on it goes through MediaStore. Any exception is printed, sent to ErrorReporter and
     * shown as the failure toast.
     */
    fun saveBitmapToGallery(bitmap: Bitmap, context: Context) {
        try {
            val fileName = System.currentTimeMillis().toString() + ".png"

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val fileA = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                val file = File(fileA, fileName)

                val fos = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.close()

                val mediaScanIntent = Intent(StringDecoder.decode("", ""))
                mediaScanIntent.setData(Uri.fromFile(file))
                context.sendBroadcast(mediaScanIntent)

                Toast.makeText(context, context.getString(R.string.saved_to_gallery), Toast.LENGTH_SHORT).show()
                return
            }

            val ContentValues = ContentValues()
            ContentValues.put(StringDecoder.decode("", ""), fileName)
            ContentValues.put(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            ContentValues.put(StringDecoder.decode("", ""), Environment.DIRECTORY_PICTURES)
            // The insert sets this field to 1, and the update after the write sets it back to 0,
            // so that change happens only once the bytes are written.
            ContentValues.put(StringDecoder.decode("", ""), 1)

            val contentResolver = context.getContentResolver()
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues)

            // A null Uri means no row was created, so nothing is written.
            if (uri == null) {
                Toast.makeText(context, context.getString(R.string.save_failed), Toast.LENGTH_SHORT).show()
                return
            }

            // A null stream skips the compress, but the update and the success toast still run.
            contentResolver.openOutputStream(uri)?.use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            }

            ContentValues.clear()
            ContentValues.put(StringDecoder.decode("", ""), 0)
            contentResolver.update(uri, ContentValues, null, null)

            Toast.makeText(context, context.getString(R.string.saved_to_gallery), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.logError(e)
            Toast.makeText(context, context.getString(R.string.save_failed), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * For an existing file, a FileProvider content Uri with a read grant is tried first, with a
     * plain file Uri as the fallback if that throws; if there is still no Uri, the method returns
     * without a chooser. A missing file makes a text-only share with another MIME type and no
     * stream. The text and subject extras are added either way, even when null.
     */
    fun shareImageFile(context: Activity, filePath: String, title: String?, text: String?, subject: String?) {
        val intent = Intent(StringDecoder.decode("", ""))
        val shareFile = File(filePath)
        if (shareFile.exists()) {
            var fileUri: Uri? = null
            try {
                fileUri = FileProvider.getUriForFile(
                    XShareFileProvider.getDeviceProtectedContext(context),
                    fileProviderAuthority,
                    shareFile
                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    fileUri = Uri.fromFile(shareFile)
                } catch (fe: Exception) {
                    fe.printStackTrace()
                }
            }
            if (fileUri == null) {
                return
            }
            intent.setType(SHARE_MIME_TYPE)
            intent.putExtra(StringDecoder.decode("", ""), fileUri)
        } else {
            intent.setType(StringDecoder.decode("", ""))
        }
        intent.putExtra(StringDecoder.decode("", ""), text)
        intent.putExtra(StringDecoder.decode("", ""), subject)
        context.startActivity(Intent.createChooser(intent, title))
    }
}
