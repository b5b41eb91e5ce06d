/*
 * Opens an SQLite database at schema version 1 through SQLiteOpenHelper. The first time the
 * database file is made, SQLiteOpenHelper calls onCreate, which builds the table from
 * createTableSql. The public string constants are decoded once, when the class loads.
 */
package app.state;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.common.StringDecoder;

public class WorkoutDbHelper extends SQLiteOpenHelper {

    /**
     * Each constant is computed by StringDecoder during class initialization, so every reader gets
     * the same instance.
     */
    public static final String VALUE_B = StringDecoder.decode("", "");
    public static final String VALUE_C = StringDecoder.decode("", "");
    public static final String VALUE_D = StringDecoder.decode("", "");
    public static final String VALUE_E = StringDecoder.decode("", "");
    public static final String VALUE_F = StringDecoder.decode("", "");
    public static final String VALUE_O = StringDecoder.decode("", "");
    public static final String VALUE_P = StringDecoder.decode("", "");
    public static final String VALUE_Q = StringDecoder.decode("", "");

    public static final String VALUE_R = StringDecoder.decode("", "");
    public static final String VALUE_S = StringDecoder.decode("", "");
    public static final String VALUE_T = StringDecoder.decode("", "");
    public static final String VALUE_U = StringDecoder.decode("", "");
    public static final String VALUE_V = StringDecoder.decode("", "");
    public static final String VALUE_W = StringDecoder.decode("", "");
    public static final String VALUE_X = StringDecoder.decode("", "");
    public static final String VALUE_Y = StringDecoder.decode("", "");
    public static final String VALUE_Z = StringDecoder.decode("", "");


    public static final String VALUE_A_UPPER = StringDecoder.decode("", "");
    public static final String VALUE_B_UPPER = StringDecoder.decode("", "");
    public static final String VALUE_C_UPPER = StringDecoder.decode("", "");
    public static final String VALUE_D_UPPER = StringDecoder.decode("", "");
    public static final String VALUE_E_UPPER = StringDecoder.decode("", "");
    public static final String VALUE_F_UPPER = StringDecoder.decode("", "");




    /**
     * Runs only from onCreate, so editing it affects newly created databases but not one that
     * already exists on the device.
     */
    private final String createTableSql = StringDecoder.decode("",
            "");
    /**
     * The database name comes from StringDecoder, and null selects the default cursor factory.
     * SQLiteOpenHelper does not open or create the file until a readable or writable database is
     * requested.
     */
    public WorkoutDbHelper(Context context){
        super(context, StringDecoder.decode("", ""),
                null,1);
    }
    /**
     * SQLiteOpenHelper calls this once, when the database file is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createTableSql);
    }

    /**
     * SQLiteOpenHelper calls this only when the constructor's version is higher than the stored
     * one. With this body, such a bump leaves the existing schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
