/*
 * Stores key-value strings in one SQLite table: setValue inserts or replaces a row by key, and
 * getValue reads one back with a default.
 */
package lansavan.cd.sdk.sqlite;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A key-value table in the app's SQLite database, kept across starts.
 */
public class SqliteCenter extends SQLiteOpenHelper {
    private static final String kDbName = "game_kv.db";
    private static final String kTable = "kv";

    private SqliteCenter(Context context) {
        super(context, kDbName, null, 1);
    }

    public static SqliteCenter CreateSqliteCenter(Activity activity) {
        // Built on the application context so the helper does not keep the activity.
        return new SqliteCenter(activity.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key is the primary key, so each key has at most one row.
        db.execSQL("CREATE TABLE " + kTable + " (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void setValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // CONFLICT_REPLACE means setting "a" to "1" and then to "2" leaves one row holding "2".
        getWritableDatabase().insertWithOnConflict(kTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getValue(String key, String defVal) {
        try (Cursor cursor = getReadableDatabase().query(kTable, new String[]{"value"}, "key = ?",
                new String[]{key}, null, null, null)) {
            // A stored null value comes back as null, not defVal; only a missing key gives defVal.
            return cursor.moveToFirst() ? cursor.getString(0) : defVal;
        }
    }
}
