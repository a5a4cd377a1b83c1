/*
 * Models one chat message. One constructor builds a new local message with a fresh UUID, the
 * current time and an optional image attachment. The other builds one from a JSON record plus an
 * optional avatar object. toJson writes back most of the keys the JSON constructor reads,
 * including the local read, synced and failed flags, so a stored message can be reloaded. The
 * query methods sort messages by sender and by template type, and Template parses structured
 * content and stamps each structured item with the owning message's uuid.
 */
package messages;


import com.mitanix.dimelosdk.Models.Location;
import com.mitanix.dimelosdk.helpers.Image.ImageData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat message, created locally by the user or parsed from stored or server JSON. Dates are in
 * Unix seconds; the server's date is the paging cursor (messageId, sequenceId).
 */
public class Message2 {
    public String id;
    public String uuid;
    public String sender;
    public String agentName;
    public String avatarUrl;
    public String text;
    /**
     * A boxed copy of the same seconds value as date; setDate keeps the two equal.
     */
    public Long createdAt;
    public long timestamp;
    /**
     * setDate gives date, timestamp, messageId and sequenceId the same seconds value.
     */
    public long date;
    public long messageId;
    public long sequenceId;
    public String threadUuid;
    public boolean threadClosed;
    public Attachments attachments;
    public Attachments structuredContent;
    public Template template;
    public Location location;
    public String structuredReplyUuid;
    public String inReplyToUuid;
    public boolean read;
    public boolean sent;
    public boolean failed;
    public boolean pendingUpdate;
    public boolean cacheable;
    public boolean hasAvatar;
    /**
     * Defaults to true for messages built by either constructor.
     */
    public boolean showSender = true;
    // Set when the message's structured content turns the text input off: the list's bind then calls
    // Chat.setInputBarVisible(true), which hides the input bar.
    public boolean showsInputBar;
    public int retryCount;

    public Message2(String threadUuid, boolean threadClosed, String text, ImageData imageData,
                    String attachmentPath, Location location) {
        this(threadUuid, threadClosed, text, imageData, attachmentPath, location, "user");
    }

    public Message2(String threadUuid, boolean threadClosed, String text, ImageData imageData,
                    String attachmentPath, Location location, String sender) {
        // id and uuid start as one random UUID; the JSON constructor likewise copies the record's
        // uuid into both.
        this.id = this.uuid = UUID.randomUUID().toString();
        this.sender = sender;
        // A null text is stored as an empty string, so text is non-null for hasSameContent and
        // toJson.
        this.text = text == null ? "" : text;
        this.threadUuid = threadUuid;
        this.threadClosed = threadClosed;
        // Milliseconds are cut down to whole seconds by integer division, for example 5250 ms
        // becomes 5.
        setDate(new Date().getTime() / 1000L);
        this.attachments = new Attachments();
        this.structuredContent = new Attachments();
        // An attachment is added only when the image data reports an image; only then is the
        // message marked cacheable.
        if (imageData != null && imageData.hasImage()) {
            attachments.add(new MessageMetadata(imageData, attachmentPath));
            cacheable = true;
        }
        this.location = location;
        // A message created locally starts out read and not yet sent.
        this.read = true;
        this.sent = false;
    }

    public Message2(JSONObject json, JSONObject avatar) {
        attachments = new Attachments();
        structuredContent = new Attachments();
        try {
            id = uuid = json.optString("uuid", null);
            sender = json.optString("sender", "user");
            agentName = json.optString("userName", "");
            // If the record has no date, optLong returns 0, so all four date fields become 0.
            setDate(json.optLong("date"));
            threadUuid = json.optString("threadUuid", "");
            threadClosed = json.optBoolean("threadClosed");
            // Reads the text and decodes its bytes as UTF-8; a missing or null text becomes an
            // empty string.
            text = json.has("text") && !json.isNull("text")
                    ? new String(json.getString("text").getBytes(), "UTF-8") : "";
            // The avatar object may be null, and then avatarUrl stays null.
            if (avatar != null) {
                avatarUrl = avatar.optString("dataURL", null);
            }
            if (json.has("location") && !json.isNull("location")) {
                location = new Location(json.getJSONObject("location"));
            }
            JSONArray list = json.optJSONArray("attachments");
            if (list != null) {
                attachments.parseJson(list);
            }
            list = json.optJSONArray("structured_attachments");
            if (list != null) {
                structuredContent.parseJson(list);
            }
            JSONObject content = json.optJSONObject("structured_content");
            if (content != null) {
                template = new Template(content, uuid);
                // Only a template that is not a carousel fills structured, so only such a template
                // can set showsInputBar.
                showsInputBar = template.structured != null && template.structured.disableTextInput;
            }
            // Messages from the server start unread and sent, unless stored locally otherwise.
            read = json.optBoolean("local_is_read", false);
            sent = json.optBoolean("synced_with_server", true);
            failed = json.optBoolean("failed");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void setDate(long seconds) {
        date = timestamp = messageId = sequenceId = seconds;
        createdAt = seconds;
    }

    public boolean isOutgoing() {
        return "user".equals(sender);
    }

    /**
     * Any sender other than "user" counts here, including "system".
     */
    public boolean isAgentSide() {
        return !isOutgoing();
    }

    public boolean isSystem() {
        return "system".equals(sender);
    }

    public boolean hasAttachments() {
        return attachments.size() > 0;
    }

    public boolean hasMedia() {
        return hasAttachments() || location != null;
    }

    /**
     * True as soon as any one attachment has a preview; false when there are no attachments.
     */
    public boolean hasPreview() {
        for (MessageMetadata metadata : attachments.getItems()) {
            if (metadata.hasPreview()) {
                return true;
            }
        }
        return false;
    }

    public boolean isLocation() {
        return location != null;
    }

    public boolean hasStructuredContent() {
        return template != null;
    }

    /**
     * With no template, every type check below returns false.
     */
    private boolean isType(String type) {
        return template != null && type.equals(template.type);
    }

    public boolean isCarousel() {
        return isType("carousel");
    }

    public boolean hasQuickReplies() {
        return isType("select");
    }

    public boolean isStructured() {
        return isType("rich_link");
    }

    public boolean isTemplateWithHeader() {
        return isType("template");
    }

    public void setStructuredContent(Attachments structuredContent) {
        this.structuredContent = structuredContent;
    }

    /**
     * Compares only text, uuid, sender, the date and the three status flags. Attachments, template
     * and location are ignored.
     */
    public boolean hasSameContent(Message2 other) {
        return other.text.equals(text) && other.uuid.equals(uuid) && other.sender.equals(sender)
                && other.sent == sent && other.date == date && other.read == read
                && other.failed == failed;
    }

    /**
     * A JSONException is only printed, so the object may come back with only some of its keys.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", uuid);
            json.put("sender", sender);
            json.put("date", date);
            json.put("text", text);
            json.put("userName", agentName);
            json.put("threadUuid", threadUuid);
            json.put("threadClosed", threadClosed);
            json.put("attachments", attachments.toJson());
            json.put("structured_attachments", structuredContent.toJson());
            if (template != null) {
                // Writes the structured-content object as it was received, so reading the message
                // back parses it again through Template.
                json.put("structured_content", template.json);
            }
            if (location != null) {
                json.put("location", location.toJson());
            }
            json.put("local_is_read", read);
            json.put("synced_with_server", sent);
            json.put("failed", failed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** The attachments of a message, in order. */
    public static class Attachments {
        private final ArrayList<MessageMetadata> items = new ArrayList<>();

        public void add(MessageMetadata metadata) {
            items.add(metadata);
        }

        public ArrayList<MessageMetadata> getItems() {
            return items;
        }

        public int size() {
            return items.size();
        }

        /**
         * Returns the first attachment whose id matches, or null. A null id argument never
         * matches, since equals(null) is false.
         */
        public MessageMetadata findMetadata(String id) {
            for (MessageMetadata metadata : items) {
                if (metadata.id != null && metadata.id.equals(id)) {
                    return metadata;
                }
            }
            return null;
        }

        public JSONArray toJson() {
            JSONArray json = new JSONArray();
            for (MessageMetadata metadata : items) {
                json.put(metadata.toJson());
            }
            return json;
        }

        /**
         * Appends to the list without clearing it first. getJSONObject throws on an entry that is
         * not an object, which ends parsing at that point.
         */
        void parseJson(JSONArray json) throws JSONException {
            for (int i = 0; i < json.length(); i++) {
                items.add(new MessageMetadata(json.getJSONObject(i)));
            }
        }
    }

    /** Structured content: one structured message, or a carousel of them. */
    public static class Template {
        public final String type;
        public final JSONObject json;
        public StructuredMessage structured;
        public ArrayList carousel;

        Template(JSONObject json, String messageUuid) {
            this.json = json;
            type = json.optString("type");
            if (type.equals("carousel")) {
                carousel = new ArrayList();
                // A missing "items" array gives an empty carousel rather than a null one.
                JSONArray items = json.optJSONArray("items");
                for (int i = 0; items != null && i < items.length(); i++) {
                    carousel.add(withReplyTarget(new StructuredMessage(items.optJSONObject(i)), messageUuid));
                }
            } else {
                structured = withReplyTarget(new StructuredMessage(json), messageUuid);
            }
        }

        /**
         * Stamps every item of a structured message with the owning message's uuid; items must be
         * StructuredItem instances, or the cast fails.
         */
        private static StructuredMessage withReplyTarget(StructuredMessage message, String messageUuid) {
            if (message.items != null) {
                for (Object item : message.items) {
                    ((StructuredItem) item).inReplyToUuid = messageUuid;
                }
            }
            return message;
        }
    }
}
