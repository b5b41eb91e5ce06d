/*
 * Runs Kotpref initialisation when Android creates this content provider, which happens at process
 * start before Application.onCreate; every data method is an inert stub that returns null or 0.
 */
package android.content.initializer

import com.chibatching.kotpref.Kotpref

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

class KotprefInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // requireNotNull throws IllegalArgumentException if the provider has no context yet.
        Kotpref.init(requireNotNull(context))

        // Returning true reports the provider as loaded successfully.
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<String?>?,
        selection: String?,
        selectionArgs: Array<String?>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String?>?): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String?>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }


}
