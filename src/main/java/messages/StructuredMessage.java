/*
 * Builds a structured message from a JSON object. It reads five optional text fields, two boolean
 * flags and an optional array of items, turning each item into a StructuredItem. toString renders
 * every field on its own line.
 */
package messages;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a structured message
 * that has been received in a message.
 *
 */
public class StructuredMessage {

    public String title;
    public String subtitle;
    public String url;
    public String urlText;
    public String attachmentUuid;

    /**
     * Stays null when the JSON has no "items" array, so callers must check for null before
     * iterating. An empty array gives an empty list instead.
     */
    public ArrayList<StructuredItem> items;

    public boolean disableTextInput;
    public boolean centerItems;

    /**
     * Constructor.
     * Initializes the structured message using the supplied JSON object.
     *
     * @param messageJson the JSON object containing the structured message content.
     */
    public StructuredMessage(JSONObject messageJson) {
        // With null as the fallback, a missing or JSON-null key yields null rather than an empty
        // string.
        title = messageJson.optString("title", null);
        subtitle = messageJson.optString("subtitle", null);
        url = messageJson.optString("url", null);
        urlText = messageJson.optString("url_text", null);
        attachmentUuid = messageJson.optString("attachment_uuid", null);

        // optBoolean returns false when the key is missing or not a boolean, so both flags default
        // to off.
        disableTextInput = messageJson.optBoolean("disable_text_input");
        centerItems = messageJson.optBoolean("center_items");

        JSONArray messageItemsJson = messageJson.optJSONArray("items");
        if (messageItemsJson != null) {
            items = new ArrayList<>();

            for (int i = 0; i < messageItemsJson.length(); i++) {
                JSONObject messageItemJson = messageItemsJson.optJSONObject(i);
                StructuredItem messageItem = new StructuredItem(messageItemJson);
                items.add(messageItem);
            }
        }
    }

    /**
     * @return a string representation of the structured message.
     */
    @Override
    public String toString() {
        // The item list prints through each StructuredItem's toString, or as "null" when there are
        // no items.
        return "\n" +
                "title: " + title + "\n" +
                "subtitle: " + subtitle + "\n" +
                "url: " + url + "\n" +
                "urlText: " + urlText + "\n" +
                "attachmentUuid: " + attachmentUuid + "\n" +
                "isTextInputDisabled: " + disableTextInput + "\n" +
                "isStructuredMessageCenterItems: " + centerItems + "\n" +
                "structuredContentItems: " + items;
    }
}
