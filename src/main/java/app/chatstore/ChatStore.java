/*
 * Stores and queries the app's local SQLite data through ChatDbHelper's database handles: chat
 * messages, file mappings, loader animations and popup records. One shared instance is reached
 * through getInstance. Message queries are limited to rows whose mobile_num equals the current
 * AppUtils.getMsisdn value, and saveMessage stamps that value on each message it writes. The four
 * save methods share one pattern: give the record a time-based id when it has none, insert while
 * ignoring conflicts, then update the existing row when the insert did not produce a row with that
 * id.
 */
package app.chatstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.ArrayList;

public class ChatStore {
    /**
     * Created on the first getInstance call; the context from that call is kept for the whole life
     * of the instance.
     */
    private static ChatStore instance;

    private final Context context;

    private ChatStore(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the same instance and ignore their context argument.
     */
    public static ChatStore getInstance(Context context) {
        if (instance == null) {
            instance = new ChatStore(context);
        }
        return instance;
    }

    /**
     * Matches uniqueid exactly, unlike the LIKE search in getFileMapping. Exceptions are logged
     * and swallowed, so the caller is not told when the delete fails.
     */
    public synchronized void deleteFileMapping(FileMapping fileMapping) {
        try {
            SQLiteDatabase writable = ChatDbHelper.getInstance(context).getWritableDatabase();
            writable.delete("filemappings", "uniqueid = ?", new String[]{String.valueOf(fileMapping.getUniqueId())});
            notifyChanged();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Removes every loader row, with no condition.
     */
    public synchronized void deleteLoaders() {
        try {
            SQLiteDatabase writable = ChatDbHelper.getInstance(context).getWritableDatabase();
            writable.delete("loaders", null, null);
            notifyChanged();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Removes only popups whose popup_id is NUDGE1 or NUDGE2, while deleteNonNudgePopups removes
     * the rest. Under SQL comparison rules, rows with a NULL popup_id match neither condition, so
     * neither method deletes them.
     */
    public synchronized void deleteNudgePopups() {
        try {
            SQLiteDatabase writable = ChatDbHelper.getInstance(context).getWritableDatabase();
            writable.delete("popups", "popup_id = 'NUDGE1' OR popup_id = 'NUDGE2'", null);
            notifyChanged();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public synchronized void deleteNonNudgePopups() {
        try {
            SQLiteDatabase writable = ChatDbHelper.getInstance(context).getWritableDatabase();
            writable.delete("popups", "popup_id <> 'NUDGE1' AND popup_id <> 'NUDGE2'", null);
            notifyChanged();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * The body is empty, so the calls made after writes have no effect within this class.
     */
    public void notifyChanged() {
    }

    /** A moved asset folder's mapping has been applied: it is no longer pending. */
    public void applyFileMapping(FileMapping fileMapping) {
        deleteFileMapping(fileMapping);
    }

    /**
     * Each PROJECTION's order is what the matching readFromCursor reads by index, so reordering a
     * list means changing that reader too.
     */
    static final class MessageColumns {
        static final String[] PROJECTION = {"_id", "msg_id", "msg_type", "create_time", "nick_name", "source",
                "main_info", "mobile_num", "send_status", "session_state"};
    }

    static final class FileMappingColumns {
        static final String[] PROJECTION = {"_id", "uniqueid", "main_dir", "tmp_dir", "main_path", "tmp_path"};
    }

    static final class LoaderColumns {
        static final String[] PROJECTION = {"_id", "animid", "type", "bgcolor", "image1", "image2"};
    }

    static final class PopupColumns {
        static final String[] PROJECTION = {"_id", "popup_id", "popup_cid", "user_status", "date", "extra"};
    }

    /**
     * Returns ChatMessage objects for the current number, oldest _id first. The main_info
     * conditions drop rows holding the literal text 'null' or an empty string. They also drop SQL
     * NULL, since a comparison with NULL is never true. The cursor is closed in finally even if
     * reading throws.
     */
    public ArrayList getMessages() {
        SQLiteDatabase readable = ChatDbHelper.getInstance(context).getReadableDatabase();
        ArrayList list = new ArrayList<>();
        Cursor query = null;
        try {
            query = readable.query("wct_messages", MessageColumns.PROJECTION,
                    "main_info!='null' AND main_info!='' AND mobile_num=?",
                    new String[]{String.valueOf(AppUtils.getMsisdn(context))}, null, null,
                    "_id ASC");
            while (query.moveToNext()) {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.readFromCursor(query);
                list.add(chatMessage);
            }
            return list;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * The % on both sides makes this a substring match: "abc" also finds a stored "xabcx", and any
     * % or _ inside uniqueId acts as a wildcard. Only the first row is returned, with no ORDER BY
     * deciding which one; the result is null when nothing matches.
     */
    public FileMapping getFileMapping(String uniqueId) {
        SQLiteDatabase readable = ChatDbHelper.getInstance(context).getReadableDatabase();
        String selection = "uniqueid LIKE ?";
        Cursor cursor = null;
        try {
            cursor = readable.query("filemappings", FileMappingColumns.PROJECTION, selection,
                    new String[]{"%" + uniqueId + "%"}, null, null, null);
            if (cursor.moveToNext()) {
                FileMapping fileMapping = new FileMapping();
                fileMapping.readFromCursor(cursor);
                return fileMapping;
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Never returns null: when nothing matches, the result is a blank ChatMessage with a null id
     * and sendStatus -1. The loop refills the same object for each row, so with several matches in
     * ascending _id order the row with the highest _id wins. String.valueOf turns a null
     * userMessage into the text "null", which the first condition then excludes.
     */
    public ChatMessage findMessageByInfo(String userMessage) {
        SQLiteDatabase readable = ChatDbHelper.getInstance(context).getReadableDatabase();
        ChatMessage resultMessage = new ChatMessage();
        Cursor cursor = null;
        try {
            cursor = readable.query("wct_messages", MessageColumns.PROJECTION,
                    "main_info!='null' AND main_info=? AND mobile_num=?",
                    new String[]{String.valueOf(userMessage), String.valueOf(AppUtils.getMsisdn(context))}, null, null,
                    "_id ASC");
            while (cursor.moveToNext()) {
                resultMessage.readFromCursor(cursor);
            }
            return resultMessage;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Gives the create_time of the first row when source '1' rows for the current number are
     * sorted by create_time descending, or "" when there are none.
     */
    public String getLatestCreateTime() {
        SQLiteDatabase readable = ChatDbHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = readable.rawQuery("SELECT create_time FROM wct_messages WHERE source = '1' AND mobile_num=? ORDER BY create_time DESC LIMIT 1",
                new String[]{String.valueOf(AppUtils.getMsisdn(context))});
        try {
            if (cursor.moveToNext()) {
                return cursor.getString(0);
            }
            return "";
        } finally {
            cursor.close();
        }
    }

    /**
     * A null or empty animId returns null without querying. The "1" limit fetches at most one row.
     */
    public AnimationConfig getLoader(String animId) {
        AnimationConfig animationConfig;
        if (TextUtils.isEmpty(animId)) {
            return null;
        }
        SQLiteDatabase readable = ChatDbHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = readable.query("loaders", LoaderColumns.PROJECTION, "animid = ?", new String[]{animId}, null, null, null, "1");
            if (cursor.moveToNext()) {
                animationConfig = new AnimationConfig();
                animationConfig.readFromCursor(cursor);
            } else {
                animationConfig = null;
            }
            return animationConfig;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Newest first by _id. It selects send_status '3', the same value markDelivered stores.
     */
    public ArrayList<ChatMessage> getFailedMessages() {
        SQLiteDatabase readable = ChatDbHelper.getInstance(context).getReadableDatabase();
        ArrayList<ChatMessage> list = new ArrayList<>();
        Cursor query = null;
        try {
            query = readable.query("wct_messages", MessageColumns.PROJECTION,
                    "main_info!='null' AND send_status='3' AND mobile_num=?",
                    new String[]{String.valueOf(AppUtils.getMsisdn(context))}, null,
                    null, "_id DESC");
            while (query.moveToNext()) {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.readFromCursor(query);
                list.add(chatMessage);
            }
            return list;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Both date bounds are inclusive. String.valueOf turns a null argument into the text "null",
     * which then matches only that literal stored value. A COUNT query always yields one row, so
     * the 0 fallback is only a guard.
     */
    public int countPopupsByStatus(String popupId, String popupCid, String userStatuses, String fromDate, String toDate) {
        SQLiteDatabase readable = ChatDbHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        try {
            // userStatuses is an SQL list fragment and is inserted as given
            cursor = readable
                    .rawQuery("SELECT COUNT(*) FROM popups WHERE popup_id = ? AND popup_cid = ? AND user_status IN(" + userStatuses + ") AND date>=? AND date<=?",
                            new String[]{String.valueOf(popupId), String.valueOf(popupCid), String.valueOf(fromDate), String.valueOf(toDate)});
            if (cursor.moveToNext()) {
                int i = cursor.getInt(0);
                return i;
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same count as countPopupsByStatus but with no user_status filter.
     */
    public int countPopups(String popupId, String popupCid, String fromDate, String toDate) {
        SQLiteDatabase readable = ChatDbHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = readable.rawQuery("SELECT COUNT(*) FROM popups WHERE popup_id = ? AND popup_cid = ? AND date>=? AND date<=?",
                    new String[]{String.valueOf(popupId), String.valueOf(popupCid), String.valueOf(fromDate), String.valueOf(toDate)});
            if (cursor.moveToNext()) {
                int i = cursor.getInt(0);
                return i;
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns every mapping in no set order, with no filter.
     */
    public ArrayList getAllFileMappings() {
        SQLiteDatabase readable = ChatDbHelper.getInstance(context).getReadableDatabase();
        ArrayList list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = readable.query("filemappings", FileMappingColumns.PROJECTION, null, null, null, null, null);
            while (cursor.moveToNext()) {
                FileMapping fileMapping = new FileMapping();
                fileMapping.readFromCursor(cursor);
                list.add(fileMapping);
            }
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * queryNumEntries counts rows directly. The result is true as soon as one source '1' row with
     * non-empty main_info exists for the current number.
     */
    public boolean hasIncomingMessages() {
        SQLiteDatabase readableDatabase = ChatDbHelper.getInstance(context).getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(readableDatabase, "wct_messages",
                "main_info!='null' AND main_info!='' AND source='1' AND mobile_num=?",
                new String[]{String.valueOf(AppUtils.getMsisdn(context))});
        return count > 0;
    }

    /**
     * Uses getLatestCreateTime as a lower bound, or "" when no source '1' row exists. It counts
     * source '2', msg_type '98' rows at or after that time whose main_info ends with the resource
     * string: LIKE with a leading % gives a suffix match. COUNT(*) returns a single row, so ORDER
     * BY and LIMIT do not change the result; true means the count is non-zero.
     */
    public boolean hasNewMessageSinceLatest() {
        SQLiteDatabase readable = ChatDbHelper.getInstance(context).getReadableDatabase();
        String latestCreateTime = getLatestCreateTime();
        Cursor cursor = readable.rawQuery(
                "SELECT COUNT(*) FROM wct_messages WHERE source = '2' AND main_info!='null' AND msg_type='98' AND main_info LIKE ?" +
                        " AND create_time >= ? AND mobile_num=? ORDER BY create_time DESC LIMIT 1",
                new String[]{"%" + context.getString(2131951839), String.valueOf(latestCreateTime),
                        String.valueOf(AppUtils.getMsisdn(context))});
        try {
            if (!cursor.moveToNext() || cursor.getInt(0) == 0) {
                return false;
            }
            return true;
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes popups matching both ids. Unlike the other deletes, it calls no notifyChanged and
     * does not catch exceptions.
     */
    public void deletePopup(String popupId, String popupCid) {
        SQLiteDatabase writable = ChatDbHelper.getInstance(context).getWritableDatabase();
        writable.delete("popups", "popup_id = ? AND popup_cid = ?",
                new String[]{String.valueOf(popupId), String.valueOf(popupCid)});
    }

    /**
     * A null database argument falls back to the helper's writable database; a supplied handle is
     * used as is. Flag 4 is SQLiteDatabase.CONFLICT_IGNORE, so on a constraint clash the insert
     * changes nothing and returns -1.
     */
    public synchronized void saveFileMapping(FileMapping fileMapping, SQLiteDatabase database) {
        if (fileMapping.getId() == null) {
            fileMapping.setId(System.currentTimeMillis());
        }
        if (database == null) {
            database = ChatDbHelper.getInstance(context).getWritableDatabase();
        }
        ContentValues values = fileMapping.toContentValues(null);
        long rowId = database.insertWithOnConflict("filemappings", null, values, 4);
        // The update runs when the insert was ignored, or when it created a row whose rowid
        // differs from the id. It is keyed on uniqueid, so an existing mapping with the same
        // uniqueid takes the new values. notifyChanged is reached only on this path, not after a
        // plain insert.
        if (rowId == -1 || (fileMapping.getId() != null && !AppUtils.longsEqual(fileMapping.getId(), rowId))) {
            database.update("filemappings", values, "uniqueid = ?", new String[]{String.valueOf(fileMapping.getUniqueId())});
            notifyChanged();
        }
    }

    /**
     * Same insert-then-update pattern as saveFileMapping, but the fallback update is keyed on _id
     * rather than a unique key.
     */
    public synchronized void saveLoader(AnimationConfig animationConfig, SQLiteDatabase writable) {
        if (animationConfig.getId() == null) {
            animationConfig.setId(System.currentTimeMillis());
        }
        if (writable == null) {
            writable = ChatDbHelper.getInstance(context).getWritableDatabase();
        }
        ContentValues values = animationConfig.toContentValues(null);
        long rowId = writable.insertWithOnConflict("loaders", null, values, 4);
        if (rowId == -1 || (animationConfig.getId() != null && !AppUtils.longsEqual(animationConfig.getId(), rowId))) {
            writable.update("loaders", values, "_id = " + animationConfig.getId(), null);
            notifyChanged();
        }
    }

    /**
     * Writes an AnalyticsEvent into the popups table with the same pattern. These rows are the
     * ones the countPopups methods and the popup deletes work on.
     */
    public synchronized void recordEvent(AnalyticsEvent analyticsEvent, SQLiteDatabase database) {
        if (analyticsEvent.getId() == null) {
            analyticsEvent.setId(System.currentTimeMillis());
        }
        if (database == null) {
            database = ChatDbHelper.getInstance(context).getWritableDatabase();
        }
        ContentValues values = analyticsEvent.toContentValues(null);
        long rowId = database.insertWithOnConflict("popups", null, values, 4);
        if (rowId == -1 || (analyticsEvent.getId() != null && !AppUtils.longsEqual(analyticsEvent.getId(), rowId))) {
            database.update("popups", values, "_id = " + analyticsEvent.getId(), null);
            notifyChanged();
        }
    }

    /**
     * For example, a new message with a null id gets id = current millis and is inserted. If the
     * insert is ignored, rowId is -1 and the row with that _id is updated instead. Setting the
     * mobile number first keeps the row visible to the number-filtered queries.
     */
    public synchronized void saveMessage(ChatMessage chatMessage, SQLiteDatabase database) {
        if (chatMessage.getId() == null) {
            chatMessage.setId(System.currentTimeMillis());
        }
        chatMessage.setMobileNumber(AppUtils.getMsisdn(context));
        if (database == null) {
            database = ChatDbHelper.getInstance(context).getWritableDatabase();
        }
        ContentValues values = chatMessage.toContentValues(null);
        long rowId = database.insertWithOnConflict("wct_messages", null, values, 4);
        if (rowId == -1 || (chatMessage.getId() != null && !AppUtils.longsEqual(chatMessage.getId(), rowId))) {
            database.update("wct_messages", values, "_id = ?", new String[]{String.valueOf(chatMessage.getId())});
            notifyChanged();
        }
    }

    /**
     * Sets send_status to "2" on the row with this message's _id and returns true when a row
     * changed. The object's own sendStatus field is left as it was.
     */
    public boolean markSent(ChatMessage chatMessage) {
        SQLiteDatabase readable = ChatDbHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("send_status", "2");
        return readable.update("wct_messages", values, "_id = ?", new String[]{String.valueOf(chatMessage.getId())}) > 0;
    }

    /**
     * Same as markSent but stores "3", the value getFailedMessages selects on.
     */
    public boolean markDelivered(ChatMessage chatMessage) {
        SQLiteDatabase readable = ChatDbHelper.getInstance(context).getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("send_status", "3");
        return readable.update("wct_messages", values, "_id = ?", new String[]{String.valueOf(chatMessage.getId())}) > 0;
    }
}
