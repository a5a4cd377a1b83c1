/*
 * Keeps the unread count in memory, taken from server payloads, and notifies a listener only when
 * the count changes. It also keeps drafts in MessageStorage, either without a key or keyed by
 * thread, and writes each ChatSdk account setting into the same storage when it changes.
 */
package messages;

import com.mitanix.dimelosdk.main.ChatSdk;

import org.json.JSONObject;

import storage.MessageStorage;

/**
 * The user's state kept beside the messages: the unread count read from the server's answers
 * (in memory only), drafts per thread, and the account settings, saved as they change.
 */
public class MessageParser {
    private final MessageStorage storage;
    private int unreadCount;

    public interface UnreadCountListener {
        void onUnreadCountChanged(int count);
    }

    public MessageParser(MessageStorage storage) {
        this.storage = storage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /** Payloads carry the count as "unreadCount" or under the short key "n". */
    public void update(JSONObject response, UnreadCountListener listener) {
        int previous = unreadCount;
        // "unreadCount" is used when both keys are present. If the value cannot be read as an int,
        // the current count is kept; for example {"n": 3} with a count of 1 gives 3.
        if (response.has("unreadCount")) {
            unreadCount = response.optInt("unreadCount", unreadCount);
        } else if (response.has("n")) {
            unreadCount = response.optInt("n", unreadCount);
        }
        // The listener may be null. It is called only on a real change, so sending the same count
        // twice notifies once.
        if (listener != null && previous != unreadCount) {
            listener.onUnreadCountChanged(unreadCount);
        }
    }

    /**
     * Resets the count without calling any listener.
     */
    public void clear() {
        unreadCount = 0;
    }

    /**
     * Without a thread key, storage uses its bare draft key.
     */
    public String getDraft() {
        return storage.readValue(null);
    }

    public String getDraft(String threadKey) {
        return storage.readValue(threadKey);
    }

    public void saveDraft(String text) {
        storage.writeValue(null, text);
    }

    public void saveDraft(String text, String threadKey) {
        storage.writeValue(threadKey, text);
    }

    public void clearDraft() {
        storage.removeValue(null);
    }

    public void clearDraft(String threadKey) {
        storage.removeValue(threadKey);
    }

    /**
     * The setting name gets a "_" prefix and goes through writeValue, which adds the storage
     * prefix. A null value is stored as null, which SharedPreferences treats as a removal.
     */
    private void save(String key, Object value) {
        storage.writeValue("_" + key, value == null ? null : value.toString());
    }

    public void onDomainNameChanged(ChatSdk sdk) {
        save("domainName", sdk.getDomainName());
    }

    public void onHostNameChanged(ChatSdk sdk) {
        save("hostName", sdk.getHostName());
    }

    public void onApiKeyChanged(ChatSdk sdk) {
        save("apiKey", sdk.getApiKey());
    }

    public void onApiSecretChanged(ChatSdk sdk) {
        save("apiSecret", sdk.getApiSecret());
    }

    public void onUserIdChanged(ChatSdk sdk) {
        save("userId", sdk.getUserId());
    }

    public void onUserNameChanged(ChatSdk sdk) {
        save("userName", sdk.getUserName());
    }

    public void onAuthenticationInfoChanged(ChatSdk sdk) {
        save("authenticationInfo", sdk.getAuthenticationInfo());
    }

    public void onMessageContextInfoChanged(ChatSdk sdk) {
        save("messageContextInfo", sdk.getMessageContextInfo());
    }

    public void onPushEnabledChanged(ChatSdk sdk) {
        // The boolean is stored as the text "true" or "false".
        save("pushEnabled", sdk.isPushEnabled());
    }

    public void onPushTokenChanged(ChatSdk sdk) {
        save("pushToken", sdk.getPushToken());
    }
}
