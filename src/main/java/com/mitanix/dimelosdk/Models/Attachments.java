/*
 * Keeps an ordered, growable list of Attachment objects, filled from image data or from a JSON
 * array, and serializes them back either in full or as uuid-only objects.
 */
package com.mitanix.dimelosdk.Models;

import com.mitanix.dimelosdk.helpers.Image.ImageData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attachments {
  private final ArrayList<Attachment> attachments = new ArrayList<>();

  public void add(ImageData image, String fileName) {
    Attachment attachment = new Attachment(image, fileName);
    attachments.add(attachment);
  }

  /**
   * Linear scan returning the first match; a null argument matches nothing, but an element whose
   * uuid is null throws.
   */
  public Attachment findByUuid(String uuid) {
    for (Attachment attach : attachments) {
      if (attach.uuid.equals(uuid)) {
        return attach;
      }
    }

    return null;
  }

  /**
   * Returns the live list, so changes made by callers affect this collection.
   */
  public ArrayList<Attachment> getAttachments() {
    return attachments;
  }

  public int size() {
    return attachments.size();
  }

  public JSONArray toJson() {
    JSONArray json = new JSONArray();
    for (Attachment attach : attachments) {
      json.put(attach.toJson());
    }
    return json;
  }

  /**
   * Appends without clearing earlier entries; the first element that is not a JSON object stops
   * the loop, keeping the attachments read before it.
   */
  public void parseJson(JSONArray json) {
    for (int i = 0, count = json.length(); i < count; i++) {
      try {
        JSONObject jsonAttach = json.getJSONObject(i);
        Attachment attachment = new Attachment(jsonAttach);
        attachments.add(attachment);
      } catch (JSONException e) {
        e.printStackTrace();
        break;
      }
    }
  }

  public JSONArray toJsonUuids() {
    JSONArray json = new JSONArray();
    for (Attachment attach : attachments) {
      json.put(attach.toJsonUuidOnly());
    }
    return json;
  }
}
