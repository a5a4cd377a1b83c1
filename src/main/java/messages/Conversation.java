package messages;

import org.json.JSONObject;

public class Conversation {

    public String sender;
    public String uuid;
    public String text;
    public int unreadCount;
    public Long lastMessageAt;
    public boolean closed;
    public String agentName;

    public Conversation(JSONObject json) {
        Parse(json);
    }

    private void Parse(JSONObject json) {
        this.uuid = json.optString("uuid");

        // Without a last_message object, sender and text stay null; a JSON null text becomes an
        // empty string.
        if (json.has("last_message")) {
            JSONObject last_message = json.optJSONObject("last_message");

            this.sender = last_message.optString("sender");
            if (last_message.has("text") && !last_message.isNull("text")) {
                this.text = last_message.optString("text");
            } else {
                this.text = "";
            }
        }
        this.closed = json.optBoolean("closed");
        // A missing timestamp becomes 0 rather than null.
        this.lastMessageAt = json.optLong("last_message_at");
        // Requires an "agent" object; optJSONObject returns null without one, and the chained call
        // then throws.
        this.agentName = json.optJSONObject("agent").optString("name");
        this.unreadCount = json.optInt("unread_count");
    }

    public Conversation(String uuid, String sender, String text, Long lastMessageAt, String agentName, int unreadCount) {
        this.uuid = uuid;
        this.sender = sender;
        this.text = text;
        this.lastMessageAt = lastMessageAt;
        this.agentName = agentName;
        this.unreadCount = unreadCount;
    }
}
