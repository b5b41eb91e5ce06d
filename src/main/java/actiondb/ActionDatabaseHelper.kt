/*
 * Creates the SQLite schema for action data: action_mapping stores JSON text per action_id and
 * action_download stores a version value per action_id, each with spare text, integer and real
 * columns. The companion builds a new helper on every call and hands back its database, so each
 * caller owns what it gets and must close it.
 */
package actiondb

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class ActionDatabaseHelper(context: Context?, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) : SQLiteOpenHelper(context, name, factory, version) {
    /**
     * Supplies the file name action_mapping.db, version 1 and no cursor factory, so the companion
     * can open the database from a context alone.
     */
    constructor(context: Context?, name: String? = "action_mapping.db", version: Int = 1) : this(context, name, null, version)

    companion object DatabaseProvider {
        fun openReadable(context: Context?): SQLiteDatabase {
            return ActionDatabaseHelper(context).readableDatabase
        }

        fun openWritable(context: Context?): SQLiteDatabase {
            return ActionDatabaseHelper(context).writableDatabase
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE action_mapping(" +
                "action_id INTEGER PRIMARY KEY," +
                "action_json TEXT," +
                "extra_text TEXT," +
                "extra_long INTEGER," +
                "extra_float REAL);"
        )
        db.execSQL(
            "CREATE TABLE action_download(" +
                "action_id INTEGER PRIMARY KEY," +
                "version_json INTEGER NOT NULL," +
                "extra_text TEXT," +
                "extra_long INTEGER," +
                "extra_float REAL);"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
