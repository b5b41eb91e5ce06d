/*
 * Manages the action_mapping table, which holds one JSON string per action_id. Reads and clears
 * open their own database and close it in finally, while insertAll writes a batch inside a single
 * transaction and calls insertRow for each item. Failures are printed and swallowed, giving an
 * empty list or a lower count instead of an exception. Every public method is synchronized on this
 * object.
 */
package actiondb

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import analytics.AppContextHolder
import com.google.alpha.actionresource.db.ActionJson

object ActionJsonDao {
    private fun closeDatabase(database: SQLiteDatabase?) {
        if ((database != null) && database.isOpen) {
            database.close()
        }
    }

    /**
     * A null action_json makes !! throw, so that row is logged and left out.
     */
    private fun parseCursor(cursor: Cursor?): List<ActionJson> {
        val result: MutableList<ActionJson> = ArrayList()
        if (cursor != null) {
            val actionIdIndex = cursor.getColumnIndex("action_id")
            val actionJsonIndex = cursor.getColumnIndex("action_json")
            while (cursor.moveToNext()) {
                try {
                    result.add(ActionJson(cursor.getInt(actionIdIndex), cursor.getString(actionJsonIndex)!!))
                } catch (th: Throwable) {
                    th.printStackTrace()
                }
            }
        }
        return result
    }

    /**
     * Uses an already open database and never closes it. The 1 or 0 it returns is summed by
     * insertAll as the count of written rows.
     */
    private fun insertRow(database: SQLiteDatabase?, actionJson: ActionJson): Int {
        try {
            val values = actionJson.toContentValues()
            database!!.insertWithOnConflict(
                "action_mapping",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
            )
            return  1
        } catch (error: Throwable) {
            error.printStackTrace()
        }
        return 0
    }

    @Synchronized
    fun clearAll() {
        var database: SQLiteDatabase? = null
        try {
            database = ActionDatabaseHelper.DatabaseProvider.openWritable(AppContextHolder.getContext())
            // A null where clause deletes every row of action_mapping and leaves action_download
            // untouched.
            database.delete("action_mapping", null, null)
        } catch (th: Throwable) {
            th.printStackTrace()
        } finally {
            closeDatabase(database)
        }
    }

    @Synchronized
    fun getAll(): List<ActionJson> {
        var result: List<ActionJson> = ArrayList()
        var database: SQLiteDatabase? = null
        var cursor: Cursor? = null
        try {
            database = ActionDatabaseHelper.DatabaseProvider.openReadable(AppContextHolder.getContext())
            cursor = database.query("action_mapping", arrayOf("action_id", "action_json"), null, null, null, null, null, null)
            result = parseCursor(cursor)
        } catch (th: Throwable) {
            th.printStackTrace()
        } finally {
            cursor?.close()
            closeDatabase(database)
        }
        return result
    }

    @Synchronized
    fun insertAll(actionJsonList: List<ActionJson>): Int {
        var inserted = 0
        var db: SQLiteDatabase? = null
        try {
            db = ActionDatabaseHelper.DatabaseProvider.openWritable(AppContextHolder.getContext())
            db.beginTransaction()
            val size = actionJsonList.size
            for (i in 0 until size) {
                inserted += insertRow(db, actionJsonList[i])
            }
            // insertRow catches its own errors, so this is reached even when some rows failed, and
            // the rows that did insert are committed. For example, 3 items with one failing commit
            // 2 rows and return 2.
            db.setTransactionSuccessful()
        } catch (th: Throwable) {
            th.printStackTrace()
        } finally {
            // Commits if the transaction was marked successful above, otherwise rolls the batch
            // back.
            db!!.endTransaction()
            closeDatabase(db)
        }
        return inserted
    }
}
