package messages;

import org.json.JSONObject;

/**
 * Represents a structured message item
 * that has been received in a message.
 *
 */
public class StructuredItem {

    public String title;
    public String type;
    public String url;
    /**
     * Never filled from JSON here, so it stays null unless set elsewhere.
     */
    public String inReplyToUuid;
    public String uuid;
    /**
     * Constructor.
     * Initializes the structured item from the json object.
     * @param messageItemJson the json object containing the structured item content.
     */
    public StructuredItem(JSONObject messageItemJson) {
        title = messageItemJson.optString("title", null);
        type = messageItemJson.optString("type", null);
        url = messageItemJson.optString("url", null);
        // Each field is null when its key is missing.
        uuid = messageItemJson.optString("uuid", null);
    }

    /**
     * @return a string representation of the structured item.
     */
    @Override
    public String toString() {
        return "\n" +
                "title: " + title + "\n" +
                "type: " + type + "\n" +
                "url: " + url + "\n" +
                "uuid: " + uuid + "\n" +
                "inReplyToUuid: " + inReplyToUuid;
    }
}
