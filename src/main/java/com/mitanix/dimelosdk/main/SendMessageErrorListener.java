/*
 * Handles a failed send. It first ends the activity event without advancing the pending list, then
 * converts the error. Connection errors on a message of rank below 3 schedule a resend on the main
 * thread after a delay; every other failure goes to the callback.
 */
package com.mitanix.dimelosdk.main;

import android.os.Handler;
import android.os.Looper;

import com.mitanix.dimelosdk.Models.Message;
import com.mitanix.volley.Response;
import com.mitanix.volley.VolleyError;

class SendMessageErrorListener implements Response.ErrorListener {
    final MitanixConnection connection;
    final Message message;
    final MitanixConnection.ConnectionCallback callback;

    SendMessageErrorListener(MitanixConnection connection, Message message, MitanixConnection.ConnectionCallback callback) {
        this.connection = connection;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        connection.notifyRequestFinished(false);

        MitanixConnection.MitanixError err = MitanixConnection.MitanixError.fromVolleyError(error);

        // On connection errors, resend up to three times with a growing delay
        if (err.code == MitanixConnection.MitanixError.MITANIX_ERROR_CONNEXION && message.rank < 3) {
            // Delay by rank: 0 gives 5000 ms, 1 gives 10000 ms and 2 gives 20000 ms. From rank 3
            // the error is reported instead.
            new Handler(Looper.getMainLooper()).postDelayed(new SendMessageRetryTask(this), message.rank == 0 ? 5000 : message.rank * 10000);
        } else {
            callback.onError(err);
        }
    }
}
