/*
 * Models one chat message, either created locally with an optional image attachment and location
 * or rebuilt from JSON with an optional separate avatar object. Local creation assigns a random
 * uuid and a seconds-based timestamp and marks the message read and unsynced. Parsing fills
 * attachments, structured attachments and structured content, whose type string drives the
 * carousel, select, rich-link and template checks. toJson writes the fields back, isSameAs
 * compares two messages field by field, and copyMedia moves compressed image bytes from another
 * attachment list into this one.
 */
package com.mitanix.dimelosdk.Models;

import com.mitanix.dimelosdk.helpers.Image.ImageData;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message {
  public String imageUrl;
  public String previewText;
  public String sender;
  public Long date;
  public String text;
  public String uuid;
  public String userName;
  public String threadUuid;
  public boolean threadClosed;
  public Attachments attachments;
  public Location location;
  public boolean pending;
  public boolean localIsRead;
  public boolean flagged;
  public boolean syncedWithServer;
  public Attachment avatar;
  public Attachments structuredAttachments;
  public RCStructuredMessage structuredContent;
  public int rank;

  /**
   * Set only by the constructors and parseJson; it does not follow later changes to the attachment
   * list.
   */
  private boolean hasAttachments;

  private static class JSONField {
    static final String UUID = "uuid";
    static final String SENDER = "sender";
    static final String DATE = "date";
    static final String TEXT = "text";
    static final String USER_NAME = "userName";
    static final String THREAD_UUID = "threadUuid";
    static final String THREAD_CLOSED = "threadClosed";
    static final String ATTACHMENTS = "attachments";
    static final String LOCATION = "location";
    static final String IS_READ = "local_is_read";
    static final String SYNCED_WITH_SERVER = "synced_with_server";
    static final String AVATAR = "avatar";
    static final String STRUCTURED_CONTENT = "structured_content";
    static final String STRUCTURED_ATTACHMENT = "structured_attachments";
  }

  public Message(
          final String threadUuid, boolean threadClosed, final String message, final ImageData imageData,
          final String attachmentPath, final Location location
  ) {
    // Defaults the sender to "user", so isUser returns true for such messages.
    this(threadUuid, threadClosed, message, imageData, attachmentPath, location, "user");
  }

  /**
   * Both lists are created before parsing because parseJson appends into them and hands
   * structuredAttachments to the structured content.
   */
  Message(JSONObject json, JSONObject avatar) {
    attachments = new Attachments();
    structuredAttachments = new Attachments();
    parseJson(json, avatar);
  }

  /**
   * structuredAttachments stays null on this path, which toJson tolerates; a null message becomes
   * empty text.
   */
  public Message(
          String threadUuid, boolean threadclodes, final String message, final ImageData imageData,
          final String attachmentPath, final Location location, String sender
  ) {
    uuid = UUID.randomUUID().toString();

    this.sender = sender;
    text = (message == null) ? "" : message;

    this.threadUuid = threadUuid;
    this.threadClosed = threadclodes;
    // Seconds since the epoch with the remainder dropped: 12,345,678 ms becomes 12345.
    long timestamp = new Date().getTime() / 1000L;
    date = timestamp;
    userName = "";
    attachments = new Attachments();

    // Only valid image data yields an attachment, and hasAttachments mirrors that choice.
    if (imageData != null && imageData.isValid()) {
      attachments.add(imageData, attachmentPath);
      hasAttachments = true;
    } else {
      hasAttachments = false;
    }

    if (location != null) {
      this.location = location;
    }
    this.localIsRead = true;
    this.syncedWithServer = false;

    this.pending = false;
  }

  private void parseJson(JSONObject json, JSONObject jsonAvatar) {
    try {
      if (json.has(JSONField.USER_NAME)) {
        userName = json.getString(JSONField.USER_NAME);
      }
      // The avatar comes from a separate object, and its preview URL is replaced by its data URL.
      if (jsonAvatar != null) {
        avatar = new Attachment(jsonAvatar);
        avatar.previewUrl = avatar.dataUrl;
      }
      // Structured attachments must be parsed before the structured content, which receives the
      // same list.
      JSONArray jsonArray = json.optJSONArray(JSONField.STRUCTURED_ATTACHMENT);
      if (jsonArray != null) {
        structuredAttachments.parseJson(jsonArray);
      }
      JSONObject jsonObject = json.optJSONObject(JSONField.STRUCTURED_CONTENT);
      if (jsonObject != null) {
        structuredContent = new RCStructuredMessage(jsonObject, structuredAttachments);
      }
      if (json.has(JSONField.UUID)) {
        uuid = json.getString(JSONField.UUID);
      }

      if (json.has(JSONField.SENDER)) {
        sender = json.getString(JSONField.SENDER);
      }
      if (json.has(JSONField.DATE)) {
        date = json.getLong(JSONField.DATE);
      }
      // optString gives "" and optBoolean gives false when the key is absent.
      threadUuid = json.optString(JSONField.THREAD_UUID);
      threadClosed = json.optBoolean(JSONField.THREAD_CLOSED);
      if (json.has(JSONField.TEXT) && !json.isNull(JSONField.TEXT)) {
        // Encodes the text with the platform default charset and decodes it as UTF-8; that String
        // constructor is why UnsupportedEncodingException is caught.
        text = new String(json.getString(JSONField.TEXT).getBytes(), "UTF-8");
      } else {
        text = "";
      }
      if (json.has(JSONField.USER_NAME)) {
        userName = json.getString(JSONField.USER_NAME);
      }

      if (json.has(JSONField.LOCATION) && !json.isNull(JSONField.LOCATION)) {
        JSONObject jsonLocation = json.getJSONObject(JSONField.LOCATION);
        location = new Location(jsonLocation);
      }
      if (json.has(JSONField.ATTACHMENTS)) {
        attachments.parseJson(json.getJSONArray(JSONField.ATTACHMENTS));
        // True only when at least one entry was actually parsed.
        hasAttachments = attachments.size() > 0;
      } else {
        hasAttachments = false;
      }
      // Absent flags mean unread and already synced, the reverse of the local constructor's
      // defaults.
      if (json.has(JSONField.IS_READ)) {
        localIsRead = json.getBoolean(JSONField.IS_READ);
      } else {
        localIsRead = false;
      }
      if (json.has(JSONField.SYNCED_WITH_SERVER)) {
        syncedWithServer = json.getBoolean(JSONField.SYNCED_WITH_SERVER);
      } else {
        syncedWithServer = true;
      }
    } catch (JSONException | UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  public boolean hasAttachments() {
    return hasAttachments;
  }

  public boolean hasLocation() {
    return location != null;
  }

  public boolean isCarousel() {
    return structuredContent != null && structuredContent.type.equals("carousel");
  }

  public boolean isSelect() {
    return structuredContent != null && structuredContent.type.equals("select");
  }

  public boolean isRichLink() {
    return structuredContent != null && structuredContent.type.equals("rich_link");
  }

  public boolean isTemplate() {
    return structuredContent != null && structuredContent.type.equals("template");
  }

  /**
   * Both messages need non-null text, uuid, sender, userName and date, or a NullPointerException
   * follows. Thread fields count only when both sides have a threadUuid; read, pending, flagged
   * and attachment state are ignored, so messages differing only there are the same.
   */
  public boolean isSameAs(Message other) {
    boolean textIsVisuallyTheSame = other.text.equals(text);
    boolean isSame = textIsVisuallyTheSame &&
            other.uuid.equals(uuid) &&
            other.sender.equals(sender) &&
            other.userName.equals(userName) &&
            other.syncedWithServer == syncedWithServer &&
            other.date.equals(date);
    if (other.threadUuid != null && threadUuid != null) {
      return isSame &&
              other.threadUuid.equals(threadUuid) &&
              other.threadClosed == threadClosed;
    }
    return isSame;
  }

  public boolean isSystem() {
    return sender.equals("system");
  }

  public boolean isUser() {
    return sender.equals("user");
  }

  /**
   * attachments is non-null after either constructor, so it is written unconditionally; structured
   * attachments, avatar and location are written only when set.
   */
  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put(JSONField.UUID, uuid);
      json.put(JSONField.SENDER, sender);
      json.put(JSONField.DATE, date);
      json.put(JSONField.TEXT, text);
      json.put(JSONField.USER_NAME, userName);
      json.put(JSONField.ATTACHMENTS, attachments.toJson());
      json.put(JSONField.THREAD_UUID, threadUuid);
      json.put(JSONField.THREAD_CLOSED, threadClosed);
      if (structuredAttachments != null) {
        json.put(JSONField.STRUCTURED_ATTACHMENT, structuredAttachments.toJson());
      }
      if (avatar != null) {
        json.put(JSONField.AVATAR, avatar.toJson());
      }
      if (location != null) {
        json.put(JSONField.LOCATION, location.toJson());
      }
      json.put(JSONField.IS_READ, localIsRead);
      json.put(JSONField.SYNCED_WITH_SERVER, syncedWithServer);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return json;
  }

  /**
   * Both lists need at least one entry or IndexOutOfBoundsException is thrown; only the first
   * attachment's byte arrays are shared by reference, not copied.
   */
  public void copyMedia(Attachments attachments) {
    this.attachments.getAttachments().get(0).thumbnail = attachments.getAttachments().get(0).thumbnail;
    this.attachments.getAttachments().get(0).data = attachments.getAttachments().get(0).data;
  }
}
