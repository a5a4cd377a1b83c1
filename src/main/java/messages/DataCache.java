/*
 * Holds the welcome message in memory, loaded from MessageStorage when constructed. update reads
 * it from a server JSON object, saves it and notifies listeners, but only when it really changes.
 * clear empties only the in-memory copy and leaves the stored value alone.
 */
package messages;

import com.mitanix.dimelosdk.main.ChatSdk;

import java.util.ArrayList;

import org.json.JSONObject;

import storage.MessageStorage;

/**
 * The source's settings from the server (the welcome message), kept in storage; listeners hear
 * of each change.
 */
public class DataCache {
    private static final String WELCOME_MESSAGE = "welcome_message";

    private final MessageStorage storage;
    private final ArrayList<Listener> listeners = new ArrayList<>();
    private String welcomeMessage;

    public interface Listener {
        void onChanged(String welcomeMessage);
    }

    public DataCache(MessageStorage storage) {
        this.storage = storage;
        welcomeMessage = storage.readValue(WELCOME_MESSAGE);
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public String getUserId() {
        return ChatSdk.getInstance().getUserId();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** A missing key leaves the message as it is; an explicit null clears it. */
    public void update(JSONObject sourceInfo) {
        if (!sourceInfo.has("welcomeMessage")) {
            return;
        }
        // The isNull check turns an explicit JSON null into a Java null instead of reading it as
        // text.
        String value = sourceInfo.isNull("welcomeMessage") ? null : sourceInfo.optString("welcomeMessage");
        // Null-safe comparison: an unchanged value, including null against null, stops here, so
        // nothing is written and no listener is called.
        if (value == null ? welcomeMessage == null : value.equals(welcomeMessage)) {
            return;
        }
        welcomeMessage = value;
        storage.writeValue(WELCOME_MESSAGE, value);
        // Loops over a copy, so a listener can add or remove listeners during its callback without
        // breaking the loop.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onChanged(value);
        }
    }

    public void clear() {
        welcomeMessage = null;
    }
}
