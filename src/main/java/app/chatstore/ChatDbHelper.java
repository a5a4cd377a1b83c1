package app.chatstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database behind ChatStore: chat messages, downloaded-asset folder mappings,
 * loader animations and the record of popups shown. One instance per process.
 */
public class ChatDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "pelnora_store.db";
    private static final int DB_VERSION = 1;
    private static ChatDbHelper instance;

    private ChatDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized ChatDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ChatDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTable("wct_messages", ChatStore.MessageColumns.PROJECTION));
        db.execSQL(createTable("filemappings", ChatStore.FileMappingColumns.PROJECTION));
        db.execSQL(createTable("loaders", ChatStore.LoaderColumns.PROJECTION));
        db.execSQL(createTable("popups", ChatStore.PopupColumns.PROJECTION));
    }

    /** First column is the integer row id; send_status is an integer, every other column text. */
    private static String createTable(String table, String[] columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (").append(columns[0]).append(" INTEGER PRIMARY KEY");
        for (int i = 1; i < columns.length; i++) {
            sql.append(", ").append(columns[i]).append("send_status".equals(columns[i]) ? " INTEGER" : " TEXT");
        }
        return sql.append(")").toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
