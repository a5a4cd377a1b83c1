/*
 * Logs a status response, starts the next pending entry and ends the activity event, then passes
 * the JSON to the callback; both fields must be assigned before a response arrives.
 */
package com.mitanix.dimelosdk.main;

import com.mitanix.dimelosdk.helpers.DimeLog;
import com.mitanix.volley.Response;

import org.json.JSONObject;

class StatusResponseListener implements Response.Listener<JSONObject> {
    MitanixConnection connection;
    MitanixConnection.ConnectionCallback callback;

    @Override
    public void onResponse(JSONObject response) {
        DimeLog.log("Request \"/status\" success: " + response);

        connection.notifyRequestFinished(true);
        callback.onSuccess(response);
    }
}
