package com.mitanix.dimelosdk.Models;

import org.json.JSONObject;

/**
 * Holds one structured-message item read from JSON, with title, type, url and uuid null when
 * absent.
 */
public class RCStructuredMessageItem {
    private static class JSONField {}

    public String title;
    public String type;
    public String url;
    public String uuid;

    /**
     * Not read from JSON; stays null unless set directly.
     */
    public String inReplyToUuid;

    public RCStructuredMessageItem(JSONObject jsonObject) {
        super();

        this.title = jsonObject.optString("title", null);
        this.type = jsonObject.optString("type", null);
        this.url = jsonObject.optString("url", null);
        this.uuid = jsonObject.optString("uuid", null);
    }

    @Override
    public String toString() {
        // Prints each field, inReplyToUuid included, on its own line.
        return "\n"
                + "title: " + this.title + "\n"
                + "type: " +  this.type + "\n"
                + "url: " + this.url + "\n"
                + "uuid: " + this.uuid + "\n"
                + "inReplyToUuid: " + this.inReplyToUuid;
    }
}
