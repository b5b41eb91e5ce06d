/*
 * Reads the Play install referrer once per install and reports it to Firebase Analytics. init
 * checks a persisted flag and sets it before connecting, records the start time and opens an
 * InstallReferrerClient. On an OK response the listener passes the referrer to
 * submitReferrerAsync, which moves the work to a background thread. There the referrer is
 * classified, a per-app referrer is queried from content providers, and one event combining both
 * with two elapsed-second counts is logged. SharedPreferences and its editor are cached in this
 * object after first use.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.util.Log
import app.common.StringDecoder
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONObject
import kotlin.concurrent.thread

/**
 * Tracks app-install referrer information and posts an analytics event once.
 */
object InstallReferrerTracker {

    private val facebookAuthority   = StringDecoder.decode("", "")
    private val instagramAuthority  = StringDecoder.decode("", "")
    private val facebookLiteAuthority = StringDecoder.decode("", "")

    private val referrerColumn   = StringDecoder.decode("", "")
    private val clickTimeColumn  = StringDecoder.decode("", "")
    private val installTimeColumn = StringDecoder.decode("", "")

    /**
     * Set in init; it is the base for both elapsed-second values in the event.
     */
    private var startTimeMillis = 0L
    private var debugEnabled = false

    // Cached preferences and editor
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null


    /** Starts reading the install referrer unless that was already done. */
    fun init(ctx: Context, fbAppId: String, debug: Boolean) {
        debugEnabled = debug
        try {
            val appCtx = ctx.applicationContext
            // The flag is written before connecting, so a failed or non-OK lookup is not retried
            // on a later launch.
            if (isReferrerSent(appCtx)) return               // already done

            startTimeMillis = System.currentTimeMillis()
            setReferrerSent(appCtx, true)

            val client = InstallReferrerClient.newBuilder(appCtx).build()
            client.startConnection(ReferrerStateListener(client, appCtx, fbAppId))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* ------------------------------------------------------------------ */
    /* Internal – state listener                                          */
    /* ------------------------------------------------------------------ */

    private class ReferrerStateListener(
        private val client: InstallReferrerClient,
        private val context: Context,
        private val appId: String
    ) : InstallReferrerStateListener {

        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            when (responseCode) {
                // Any other response code sends nothing. The connection is closed after setup
                // finishes, whatever the response.
                InstallReferrerClient.InstallReferrerResponse.OK -> try {
                    val referrer = client.installReferrer.installReferrer.orEmpty()
                    submitReferrerAsync(context, referrer, appId)
                } catch (t: Throwable) {
                    t.printStackTrace()
                }

                else -> { /* ignore errors */ }
            }
            client.endConnection()

        }

        override fun onInstallReferrerServiceDisconnected() { /* no-op */ }
    }


    private fun submitReferrerAsync(ctx: Context, referrer: String, appId: String) {
        // Measured on the calling thread before the background work starts, so it covers only the
        // connection; installDiffSec later also includes the provider lookup. Example: a start at
        // 10000 ms and a referrer delivered at 12500 ms give 2.
        val clickDiffSec = (System.currentTimeMillis() - startTimeMillis) / 1000
        thread {
            buildAndSendEvent(ctx, referrer, appId, clickDiffSec)
        }
    }

    private fun buildAndSendEvent(ctx: Context, referrer: String, appId: String, clickDiffSec: Long) {
        try {
            val source = resolveSource(ctx, referrer)
            val fbRef  = queryReferrerProvider(ctx, appId)
            val installDiffSec = (System.currentTimeMillis() - startTimeMillis) / 1000

            if (debugEnabled) Log.e(StringDecoder.decode("", ""),
                (System.currentTimeMillis()-startTimeMillis).toString())

            sendEvent(
                ctx,
                eventName = StringDecoder.decode("", ""),
                params = JSONObject().apply {
                    // Packs the source, the provider referrer, the raw referrer and both second
                    // counts into one pipe-separated string; a null provider result appears as
                    // null.
                    put(StringDecoder.decode("", ""), "$source|$fbRef|$referrer|$clickDiffSec|$installDiffSec")
                    put(StringDecoder.decode("", ""), clickDiffSec)
                    put(StringDecoder.decode("", ""), installDiffSec)
                }
            )
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * The checks run in order and the first match wins, so a referrer matching several patterns
     * takes the earliest branch. The fourth branch also logs a separate event carrying the raw
     * referrer before returning its label.
     */
    private fun resolveSource(ctx: Context, referrer: String): String = when {
        referrer.startsWith(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
        referrer.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
        referrer.contains(StringDecoder.decode("", "")) -> StringDecoder.decode("", "")
        referrer.contains(StringDecoder.decode("", "")) -> {
            if (referrer.contains(StringDecoder.decode("", ""))
                && referrer.contains(StringDecoder.decode("", ""))) {
                sendEvent(ctx, StringDecoder.decode("", ""),
                    JSONObject().apply { put(StringDecoder.decode("", ""), referrer) })
                StringDecoder.decode("", "")
            } else {
                sendEvent(ctx, StringDecoder.decode("", ""),
                    JSONObject().apply { put(StringDecoder.decode("", ""), referrer) })
                StringDecoder.decode("", "")
            }
        }
        else -> StringDecoder.decode("", "")
    }

    /**
     * Queries the first of three authorities whose provider resolves on the device, using this
     * appId; with none installed it returns a fallback without querying. Only the first row's
     * referrer column is read, and a null or empty value also falls back. On an exception the
     * result is the exception message, which may be null. The cursor is closed on every path.
     */
    private fun queryReferrerProvider(ctx: Context, appId: String): String? {
        var cursor: Cursor? = null
        return try {
            val uri = when {
                isProviderInstalled(ctx, facebookAuthority ) ->
                    Uri.parse("content://com.facebook.katana.provider.InstallReferrerProvider/$appId")
                isProviderInstalled(ctx, instagramAuthority) ->
                    Uri.parse("content://com.instagram.contentprovider.InstallReferrerProvider/$appId")
                isProviderInstalled(ctx, facebookLiteAuthority) ->
                    Uri.parse("content://com.facebook.lite.provider.InstallReferrerProvider/$appId")
                else -> return StringDecoder.decode("", "")
            }
            cursor = ctx.contentResolver.query(
                uri,
                arrayOf(referrerColumn, installTimeColumn, clickTimeColumn),
                null,
                null,
                null
            )
            if (cursor != null && cursor.moveToFirst()) {
                val ref = cursor.getString(cursor.getColumnIndex(referrerColumn))
                if (!ref.isNullOrEmpty()) ref else StringDecoder.decode("", "")
            } else StringDecoder.decode("", "")
        } catch (e: Exception) {
            e.printStackTrace()
            e.message
        } finally {
            cursor?.close()
        }
    }

    /**
     * Any exception from the package manager counts as not installed.
     */
    private fun isProviderInstalled(ctx: Context, authority: String): Boolean =
        try {
            ctx.packageManager.resolveContentProvider(authority, 0) != null
        } catch (e: Exception) { false }

    /**
     * Logs an event to Firebase Analytics if the event name is not empty.
     *
     * @param ctx       Context used to get the analytics instance.
     * @param eventName The name of the event to log.
     * @param params    A JSON object containing the event parameters.
     */
    private fun sendEvent(ctx: Context, eventName: String, params: JSONObject) {
        try {
            val bundle = Bundle()
            // Only String, Int, Long, Double and Boolean values are copied; values of other types
            // are dropped without notice.
            params.keys().forEach { key ->
                val value = params.opt(key) // Use opt() to get nullable value
                when (value) {
                    is String -> bundle.putString(key, value)
                    is Int -> bundle.putInt(key, value)
                    is Long -> bundle.putLong(key, value)
                    is Double -> bundle.putDouble(key, value)
                    is Boolean -> bundle.putBoolean(key, value)
                    else -> {
                    }
                }
            }

            // An empty event name skips logging, though the bundle has already been built.
            if (eventName.isNotEmpty()) {
                FirebaseAnalytics.getInstance(ctx).logEvent(eventName, bundle)
                if (debugEnabled) Log.e(
                    StringDecoder.decode("", ""),
                    "sendEvent: $eventName, $bundle"
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isReferrerSent(ctx: Context): Boolean =
        getPrefs(ctx).getBoolean(StringDecoder.decode("", ""), false)

    private fun setReferrerSent(ctx: Context, sent: Boolean) {
        getEditor(ctx).putBoolean(StringDecoder.decode("", ""), sent).apply()
    }

    /**
     * The editor is created once and reused for every later write.
     */
    private fun getEditor(ctx: Context): SharedPreferences.Editor {
        if (prefsEditor == null) {
            prefsEditor = getPrefs(ctx).edit()
        }
        return prefsEditor!!
    }

    private fun getPrefs(ctx: Context): SharedPreferences {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences(StringDecoder.decode("", ""), Context.MODE_PRIVATE)
        }
        return prefs!!
    }

}
