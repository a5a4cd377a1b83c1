/*
 * Receives callbacks from the Xiaomi push SDK and acts on two kinds of them. Pass-through messages
 * have their JSON content copied into a Bundle of strings and passed, together with the parsed
 * JSON, to PushNotificationBuilder. Register results store the first command argument in
 * SecurePrefs under "xpushtoken" when the command is "register" and the result code is zero.
 * onCommandResult and onReceiveRegisterResult apply the same token logic, so the token is stored
 * whichever of them fires.
 */
package com.pelnora.selfcare.broadcasts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnora.selfcare.utils.AppLogger;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import app.core.PushNotificationBuilder;
import app.core.SecurePrefs;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiMessageReceiver extends PushMessageReceiver {
    /**
     * Copies each top-level key of the JSON object into the Bundle as a string, with getString
     * coercing other values to text; for example {"a":1,"b":"x"} gives a="1" and b="x". A null or
     * empty input returns an empty Bundle, and malformed JSON throws JSONException.
     */
    public static Bundle stringToBundle(String jsonStr) throws JSONException {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                bundle.putString(key, jsonObject.getString(key));
            }
        }
        return bundle;
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        try {
            AppLogger.logInfo("XiaomiMessageReceiver", "XiaomiMessageReceiver: onReceivePassThroughMessage: " + message);
            String jsonStr = message.getContent();
            Bundle bundle = stringToBundle(jsonStr);
            PushNotificationBuilder pushHandler = new PushNotificationBuilder(context);
            // The content is parsed a second time here. For empty content the Bundle above is
            // empty, but this constructor throws, so the message is never handed on.
            JSONObject json = new JSONObject(jsonStr);
            pushHandler.handlePushMessage(bundle, json);
        } catch (Exception ex) {
            // Any failure, including malformed JSON or an error inside the handler, is only logged
            // and the message is dropped.
            AppLogger.logException(ex);
        }
    }


    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
        AppLogger.logInfo("XiaomiMessageReceiver", "XiaomiMessageReceiver: onCommandResult: " + message);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The token is the first command argument, or null when the argument list is missing or
        // empty.
        String token = arguments != null && !arguments.isEmpty() ? arguments.get(0) : null;
        if ("register".equals(command)) {
            // Zero means success. Any other code is only logged, and the stored token is left as
            // it was.
            if (message.getResultCode() == 0L) {
                SecurePrefs.getInstance(context).putString("xpushtoken", token);
                AppLogger.logInfo("XiaomiReceiver", " onCommandResult token: " + token);
            } else {
                AppLogger.logInfo("XiaomiReceiver", "onCommandResult: " + message.getResultCode());
            }
        } else {
            AppLogger.logInfo("XiaomiReceiver", "onCommandResult: " + message.getReason());
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Mirrors onCommandResult, but without the initial log of the whole message.
        super.onReceiveRegisterResult(context, message);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String token = arguments != null && !arguments.isEmpty() ? arguments.get(0) : null;
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                SecurePrefs.getInstance(context).putString("xpushtoken", token);
                AppLogger.logInfo("XiaomiReceiver", "Xiaomi onReceiveRegisterResult token: " + token);
            } else {
                AppLogger.logInfo("XiaomiReceiver", "onReceiveRegisterResult: " + message.getResultCode());
            }
        } else {
            AppLogger.logInfo("XiaomiReceiver", "onReceiveRegisterResult: " + message.getReason());
        }
    }
}
