package com.mitanix.dimelosdk.Models;

import org.json.JSONObject;

public class RcThread {
    private static class JSONField {}

    public String uuid;
    public String lastMessageText;
    public String lastMessageSender;
    public Long lastMessageAt;
    public String agentName;
    public int unreadCount;
    public boolean closed;

    public RcThread(JSONObject rc) {
        parse(rc);
    }

    public RcThread(String uuid, String lastMessageSender, String lastMessageText,
                    Long timestamp, String agentName, int unReadCount) {
        this.uuid = uuid;
        this.lastMessageSender = lastMessageSender;
        this.lastMessageText = lastMessageText;
        this.lastMessageAt = timestamp;
        this.agentName = agentName;
        this.unreadCount = unReadCount;
    }

    private void parse(JSONObject st) {
        uuid = st.optString("uuid");

        if (st.has("last_message")) {
            JSONObject lastMessage = st.optJSONObject("last_message");
            lastMessageSender = lastMessage.optString("sender");

            // A missing or JSON null text becomes an empty string, not the text "null".
            if (lastMessage.has("text") && !lastMessage.isNull("text"))
                lastMessageText = lastMessage.optString("text");
            else
                lastMessageText = "";
        }

        closed = st.optBoolean("closed");
        lastMessageAt = st.optLong("last_message_at");
        // Requires an "agent" object; without one this throws a NullPointerException.
        agentName = st.optJSONObject("agent").optString("name");
        unreadCount = st.optInt("unread_count");
    }
}
