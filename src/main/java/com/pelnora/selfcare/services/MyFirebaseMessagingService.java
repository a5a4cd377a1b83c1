/*
 * Handles push messages and token refreshes. Data messages whose sender matches a fixed id are
 * copied into a Bundle and passed, along with a JSON form of the same data, to
 * PushNotificationBuilder; new tokens are stored under "pushtoken" in SecurePrefs. Failures in
 * either path are logged and go no further.
 */
package com.pelnora.selfcare.services;

import app.core.PushNotificationBuilder;
import app.core.SecurePrefs;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnora.selfcare.utils.AppLogger;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String senderId = remoteMessage.getFrom();
        try {
            AppLogger.logInfo("MyFirebaseMessagingService", "MyFirebaseMessagingService onMessageReceived: " + senderId + "\nData: " + remoteMessage.getData());
            // The sender is compared without regard to case, and messages with an empty data map,
            // such as notification-only messages, are ignored.
            if (senderId != null && senderId.equalsIgnoreCase("YOUR_FCM_SENDER_ID") && remoteMessage.getData().size() > 0) {

                Bundle b = new Bundle();
                // Each data entry becomes a string extra under its original key.
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    b.putString(entry.getKey(), entry.getValue());
                }


                PushNotificationBuilder pushNotifications = new PushNotificationBuilder(this);
                pushNotifications.handlePushMessage(b, new JSONObject(remoteMessage.getData()));

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }


    }



    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            AppLogger.logInfo("MyFirebaseMessagingService", "MyFirebaseMessagingService : onNewToken");
            // If storing fails, the exception is logged and the new token is not kept.
            SecurePrefs.getInstance(this).putString("pushtoken", token);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
