/*
 * Ends the network-activity event for a failed status request without advancing the pending list;
 * connection must be assigned before an error arrives.
 */
package com.mitanix.dimelosdk.main;

import com.mitanix.volley.Response;
import com.mitanix.volley.VolleyError;

class StatusErrorListener implements Response.ErrorListener {
    MitanixConnection connection;

    @Override
    public void onErrorResponse(VolleyError error) {
        connection.notifyRequestFinished(false);
    }
}
