package messages;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents the content of a message.
 *
 */
public class MessageContent {

    /**
     * Items of the structured message.
     */
    public ArrayList items;

    /**
     * "carousel" makes one item per element; any other value, including an empty string, is read
     * as a single item.
     */
    public String type;

    /**
     * Single item of structured message.
     * It is null if the number of structured message items
     * is more than one, i.e a carousel.
     */
    public StructuredMessage singleItem;

    /**
     * Owner of this message content.
     */
    public MessageOwner owner;

    /**
     * Constructor.
     * Initializes the structured message using the supplied JSON object.
     *
     * @param contentObj the JSON object containing the structured message content.
     * @param msgOwner
     */
    public MessageContent(JSONObject contentObj, MessageOwner msgOwner) {
        owner = msgOwner;

        // Construct the type of this message
        type = contentObj.optString("type");

        if (type.equals("carousel")) {
            // A carousel with no items array makes length() fail on null.
            JSONArray messageItemsJson = contentObj.optJSONArray("items");

            items = new ArrayList();
            for (int i = 0; i < messageItemsJson.length(); i++) {
                JSONObject messageItemJson = messageItemsJson.optJSONObject(i);
                StructuredMessage messageItem = new StructuredMessage(messageItemJson);
                items.add(messageItem);
            }

        } else { // A single structured item
            StructuredMessage mMessageItem = new StructuredMessage(contentObj);

            items = new ArrayList();
            items.add(mMessageItem);

            // Set only in the single case, so a non-null singleItem means this is not a carousel.
            singleItem = mMessageItem;
        }
    }
}
