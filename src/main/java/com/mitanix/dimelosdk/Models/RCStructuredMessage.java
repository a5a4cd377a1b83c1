/*
 * Parses a structured message from JSON and keeps the given attachments. A carousel becomes one
 * content item per element of its items array; any other type becomes a single content item built
 * from the whole object.
 */
package com.mitanix.dimelosdk.Models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RCStructuredMessage {

    public String type;
    public RCStructuredMessageContentItem item;
    public ArrayList<RCStructuredMessageContentItem> items;

    public Attachments attachments;

    public RCStructuredMessage(JSONObject jsonObject, Attachments attachments) {
        super();
        this.attachments = attachments;
        type = jsonObject.optString("type");

        // A carousel must carry an items array, since optJSONArray gives null otherwise and
        // length() then throws; item stays null here.
        if (type.equals("carousel")) {
            JSONArray jsonArray = jsonObject.optJSONArray("items");
            items = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject itemJsonObject = jsonArray.optJSONObject(i);
                RCStructuredMessageContentItem structuredContentItem = new RCStructuredMessageContentItem(itemJsonObject);
                items.add(structuredContentItem);
            }
        } else {
            // Both item and items are set, so callers can iterate items for either type.
            RCStructuredMessageContentItem i = new RCStructuredMessageContentItem(jsonObject);

            items = new ArrayList<>();
            items.add(i);

            item = i;
        }
    }

    private static class JSONField {}
}
