package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The response cache UrlCacheManager reads and writes: one row of text per cache key.
 */
public class UrlCacheDatabase extends SQLiteOpenHelper {

    private static UrlCacheDatabase instance;

    private UrlCacheDatabase(Context context) {
        super(context, "urlcache.db", null, 1);
    }

    public static synchronized UrlCacheDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new UrlCacheDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE urlcache (url TEXT PRIMARY KEY, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized String getString(String url) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM urlcache WHERE url = ?", new String[]{url})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public synchronized void putString(String url, String data) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("data", data);
        getWritableDatabase().insertWithOnConflict("urlcache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void remove(String url) {
        getWritableDatabase().delete("urlcache", "url = ?", new String[]{url});
    }
}
