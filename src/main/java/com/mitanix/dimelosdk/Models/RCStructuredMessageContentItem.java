/*
 * Holds one structured-message content entry read from JSON: text and link fields, two display
 * flags, and an optional list of entries each parsed by RCStructuredMessageItem. toString prints
 * all of these fields.
 */
package com.mitanix.dimelosdk.Models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RCStructuredMessageContentItem {
    private static class JSONField {}

    public boolean centerItems;
    public boolean disableTextInput;

    public String title;
    public String subtitle;
    public String url;
    public String urlText;
    public String attachmentUuid;

    public ArrayList<RCStructuredMessageItem> items;

    public RCStructuredMessageContentItem(JSONObject jsonObject) {
        super();

        // The null default makes an absent key give null rather than an empty string.
        this.title = jsonObject.optString("title", null);
        this.subtitle = jsonObject.optString("subtitle", null);
        this.url = jsonObject.optString("url", null);
        this.urlText = jsonObject.optString("url_text", null);
        this.attachmentUuid = jsonObject.optString("attachment_uuid", null);

        // Absent keys give false.
        this.disableTextInput = jsonObject.optBoolean("disable_text_input");
        this.centerItems = jsonObject.optBoolean("center_items");

        JSONArray jsonArray = jsonObject.optJSONArray("items");

        // items stays null when there is no "items" array.
        if (jsonArray != null) {
            this.items = new ArrayList<>();

            // Entries keep the order of the JSON array.
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject item_json = jsonArray.optJSONObject(i);
                RCStructuredMessageItem item = new RCStructuredMessageItem(item_json);
                this.items.add(item);
            }
        }
    }

    @Override
    public String toString() {
        // Each field goes on its own line; items prints through each element's toString, or as
        // null when the array was absent.
        return "\n"
                + "title: " + this.title + "\n"
                + "subtitle: " + this.subtitle + "\n"
                + "url: " + this.url + "\n"
                + "urlText: " + this.urlText + "\n"
                + "attachmentUuid: " + this.attachmentUuid + "\n"
                + "isTextInputDisabled: " + this.disableTextInput + "\n"
                + "isStructuredMessageCenterItems: " + this.centerItems + "\n"
                + "structuredContentItems: " + this.items;
    }
}
