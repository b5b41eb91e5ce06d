package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import androidx.core.content.FileProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareProvidersTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun sharedImageIsServedByTheManifestFileProviderFromDeviceProtectedStorage() {
        val storage = XShareFileProvider.getDeviceProtectedContext(app)
        val image = File(storage.filesDir, "xshare_image_cache/medal.png").apply {
            parentFile!!.mkdirs()
            writeBytes(byteArrayOf(1, 2, 3, 4))
        }
        val uri = FileProvider.getUriForFile(storage, "${app.packageName}.xsharelib.fileprovider", image)

        app.contentResolver.query(uri, null, null, null, null)!!.use { cursor ->
            cursor.moveToFirst()
            assertEquals("medal.png", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
            assertEquals(4L, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)))
        }
        assertEquals("image/png", app.contentResolver.getType(uri))
    }

    @Test
    fun shareProviderNamesAndDeletesTheFileItsUriEncodes() {
        val file = File(app.cacheDir, "report.txt").apply { writeText("done") }
        val encoded = Base64.encodeToString(file.absolutePath.toByteArray(), Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
        val uri = Uri.parse("content://${app.packageName}.shareprovider/$encoded")

        app.contentResolver.query(uri, null, null, null, null)!!.use { cursor ->
            cursor.moveToFirst()
            assertEquals("report.txt", cursor.getString(0))
        }
        assertEquals(1, app.contentResolver.delete(uri, null, null))
        assertFalse(file.exists())
    }
}
