package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitanix.dimelosdk.main.ChatSdk;

/**
 * The chat's local store: message pages (JSON text), the page count, drafts and small values, in
 * one preference file per account, named after the api key and the server host.
 */
public class MessageStorage {
    private static final String PAGE_COUNT = "message_page_number";
    private static final String DEVICE_TOKEN = "device_token";
    private static final String DRAFT = "local_draft_text";

    private final Context context;
    private SharedPreferences preferences;

    public MessageStorage(Context context) {
        this.context = context;
        open();
    }

    private void open() {
        ChatSdk sdk = ChatSdk.getInstance();
        String name = sdk.getApiKey() != null ? sdk.getApiKey() : "";
        if (name.length() > 150) {
            name = name.substring(0, 150);
        }
        if (sdk.getHostName() != null) {
            name += sdk.getHostName();
        } else if (sdk.getDomainName() != null) {
            name += sdk.getDomainName() + ".messaging.mitanix.com";
        }
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Switches to the file of the current account and empties it. */
    public void clear() {
        open();
        preferences.edit().clear().apply();
    }

    public int getPageCount() {
        return preferences.getInt(PAGE_COUNT, 1);
    }

    public void setPageCount(int count) {
        preferences.edit().putInt(PAGE_COUNT, count).apply();
    }

    public String readPage(int index) {
        return preferences.getString("page_" + index, "");
    }

    public void writePage(String content, int index) {
        preferences.edit().putString("page_" + index, content).apply();
    }

    /** The device token kept for this account, "" when none. */
    public String getDeviceToken() {
        return preferences.getString(DEVICE_TOKEN, "");
    }

    public String readValue(String key) {
        return preferences.getString(key == null ? DRAFT : DRAFT + key, null);
    }

    public void writeValue(String key, String value) {
        preferences.edit().putString(key == null ? DRAFT : DRAFT + key, value).apply();
    }

    public void removeValue(String key) {
        preferences.edit().remove(key == null ? DRAFT : DRAFT + key).apply();
    }
}
