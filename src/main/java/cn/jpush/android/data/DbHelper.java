/*
 * Creates the SQLite database for local notifications. Its one table takes its name (texts[4]) and
 * its column names from MessageStore, so the SQL and the reading code use the same names.
 */
package cn.jpush.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local notification store and creates MessageStore's table from MessageStore's own names.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "push_messages.db";
    /**
     * onUpgrade is empty, so raising this number would keep the existing table as it is.
     */
    private static final int DATABASE_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String[] c = MessageStore.columns;
        // Column 0 is the auto-increment key and column 5 is the only TEXT column; all other
        // columns are INTEGER.
        db.execSQL("CREATE TABLE " + MessageStore.texts[4] + " (" + c[0] + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + c[1] + " INTEGER, " + c[2] + " INTEGER, " + c[3] + " INTEGER, " + c[4] + " INTEGER, "
                + c[5] + " TEXT, " + c[6] + " INTEGER, " + c[7] + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
