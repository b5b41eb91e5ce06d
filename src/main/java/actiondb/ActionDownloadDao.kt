/*
 * Reads and writes the action_download table, which holds one row per action_id with a JSON string
 * of named version numbers. Every public method opens its own database through
 * ActionDatabaseHelper and closes the cursor and database before returning. Errors are printed and
 * swallowed, never thrown. All public methods are synchronized on this object, so setVersionValue
 * can call getById and then insert as one read-modify-write step that no other thread can
 * interleave.
 */
package actiondb

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import analytics.AppContextHolder
import com.google.alpha.actionresource.db.ActionDownload
import org.json.JSONObject

object ActionDownloadDao {
    private fun closeDatabase(database: SQLiteDatabase?) {
        if (database != null && database.isOpen) {
            database.close()
        }
    }

    /**
     * Column indexes are looked up once. A row that fails to convert is logged and skipped, so the
     * list can be shorter than the cursor.
     */
    private fun parseCursor(cursor: Cursor?): List<ActionDownload> {
        val arrayList: MutableList<ActionDownload> = ArrayList()
        if (cursor != null) {
            val actionIdIndex = cursor.getColumnIndex("action_id")
            val versionJsonIndex = cursor.getColumnIndex("version_json")
            while (cursor.moveToNext()) {
                try {
                    arrayList.add(ActionDownload(cursor.getInt(actionIdIndex), cursor.getString(versionJsonIndex)))
                } catch (th: Throwable) {
                    th.printStackTrace()
                }
            }
        }
        return arrayList
    }

    @Synchronized
    fun getById(actId: Int): ActionDownload? {
        var readableDatabase: SQLiteDatabase? = null
        var cursor: Cursor? = null
        try {
            readableDatabase = ActionDatabaseHelper.DatabaseProvider.openReadable(AppContextHolder.getContext())
            // The Int id goes straight into the where clause, and the limit of "1" keeps at most
            // one row.
            cursor = readableDatabase.query("action_download", arrayOf("action_id", "version_json"), "action_id = $actId", null, null, null, null, "1")
            val actionDownloads = parseCursor(cursor)
            if (actionDownloads.size > 0) {
                return actionDownloads[0]
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        } finally {
            cursor?.close()
            closeDatabase(readableDatabase)
        }
        // Reached when no row matches or the query failed.
        return null
    }

    @Synchronized
    fun getAll(): List<ActionDownload> {
        var arrayList: List<ActionDownload> = ArrayList()
        var database: SQLiteDatabase? = null
        var cursor: Cursor? = null
        try {
            database = ActionDatabaseHelper.DatabaseProvider.openReadable(AppContextHolder.getContext())
            cursor = database.query("action_download", arrayOf("action_id", "version_json"), null, null, null, null, null, null)
            val actionDownloads = parseCursor(cursor)
            arrayList = actionDownloads
        } catch (th: Throwable) {
            th.printStackTrace()
        } finally {
            cursor?.close()
            closeDatabase(database)
        }
        return arrayList
    }

    /**
     * Returns 1 when the call completes and 0 when it throws. Replacing on conflict means an
     * existing row with the same action_id is overwritten rather than rejected.
     */
    @Synchronized
    fun insert(actionDownload: ActionDownload): Int {
        var database: SQLiteDatabase? = null
        return try {
            database = ActionDatabaseHelper.DatabaseProvider.openWritable(AppContextHolder.getContext())
            // 5 = SQLiteDatabase.CONFLICT_REPLACE
            database.insertWithOnConflict("action_download", null, actionDownload.toContentValues(), 5)
            1
        } catch (th: Throwable) {
            th.printStackTrace()
            0
        } finally {
            closeDatabase(database)
        }
    }

    @Synchronized
    fun setVersionValue(actionId: Int, key: String, value: Int) {
        try {
            val currentData = getById(actionId)
            // Example: with {"a":1} stored, setVersionValue(7, "b", 2) writes {"a":1,"b":2}; with
            // no row or an empty string it writes {"b":2}. A null versionJson matches neither
            // case: the else branch yields null and !! throws into the catch, so nothing is
            // written.
            val dataToInsert: ActionDownload = if (currentData == null || currentData.versionJson?.length == 0) {
                JSONObject().apply { put(key, value) }.let { json ->
                    ActionDownload(actionId, json.toString())
                }
            } else {
                currentData.versionJson?.let { JSONObject(it) }?.let { json ->
                    json.put(key, value)
                    ActionDownload(actionId, json.toString())
                }
            }!!
            insert(dataToInsert)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
