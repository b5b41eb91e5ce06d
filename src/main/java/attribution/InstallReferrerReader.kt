/*
 * Looks up an install referrer string from one of three content providers and returns it, or a
 * short code string when no provider, no row or no referrer is found. getInstallReferrer first
 * returns a non-empty override from FeatureFlags. Otherwise it probes the authorities in a fixed
 * order through isProviderInstalled and queries the first one present, using the app id as the
 * path. It reads the referrer column of the first row, returns any exception's message, and closes
 * the cursor in the finally block whenever one was opened.
 */
package attribution

import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Reads the Facebook / Instagram / Facebook Lite install referrer via their content providers.
 */
class InstallReferrerReader {

    /**
     * The authorities are probed in declaration order, and the first one that resolves is used, so
     * this order sets priority.
     */
    private val facebookProvider = "com.facebook.katana.provider.InstallReferrerProvider"
    private val instagramProvider = "com.instagram.contentprovider.InstallReferrerProvider"
    private val liteProvider = "com.facebook.lite.provider.InstallReferrerProvider"

    private val referrerColumn = "install_referrer"
    private val isCtColumn = "is_ct"
    private val timestampColumn = "actual_timestamp"

    private var cachedReferrer: String = ""

    private fun isNonEmpty(s: String?): Boolean {
        return s != null && s.isNotEmpty()
    }

    /**
     * Returns false both when resolveContentProvider finds nothing and when it throws, so a failed
     * lookup just moves on to the next authority.
     */
    private fun isProviderInstalled(context: Context, authority: String): Boolean {
        return try {
            val info = context.packageManager.resolveContentProvider(authority, 0)
            info != null
        } catch (e: Exception) {
            false
        }
    }

    fun getInstallReferrer(context: Context, fbAppId: String): String? {
        if (FeatureFlags.getReferrerOverride().isNotEmpty()) {
            return FeatureFlags.getReferrerOverride()
        }

        var cursor: Cursor? = null
        try {
            var targetUri: Uri? = null
            when {
                isProviderInstalled(context, facebookProvider) ->
                    targetUri = Uri.parse("content://" + facebookProvider + "/" + fbAppId)
                isProviderInstalled(context, instagramProvider) ->
                    targetUri = Uri.parse("content://" + instagramProvider + "/" + fbAppId)
                isProviderInstalled(context, liteProvider) ->
                    targetUri = Uri.parse("content://" + liteProvider + "/" + fbAppId)
                else -> return "FTFMIRCP"
            }

            cursor = context.contentResolver.query(
                targetUri!!,
                arrayOf(referrerColumn, isCtColumn, timestampColumn),
                null, null, null
            )

            if (cursor != null && cursor.moveToFirst()) {
                val referrer = cursor.getString(cursor.getColumnIndex(referrerColumn))
                if (isNonEmpty(referrer)) {
                    return referrer
                }
                return "IMIR"
            }
            return "FTRMIRFFBAI"
        } catch (e: Exception) {
            e.printStackTrace()
            return e.message
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
    }
}
