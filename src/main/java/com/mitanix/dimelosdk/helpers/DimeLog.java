/*
 * Wraps android.util.Log so debug, warning and error messages are written only once ChatSdk is set
 * up and its instance reports push enabled. Otherwise each method writes nothing and returns -1.
 * debug and warn use a fixed tag, while the WithTag variants and error take one from the caller.
 */
package com.mitanix.dimelosdk.helpers;

import android.util.Log;

import com.mitanix.dimelosdk.main.ChatSdk;

public class DimeLog {


    public static int debug(String message) {
        return debugWithTag("Engage Digital Messaging - v2.1.0", message);
    }
    public static int debugWithTag(String tag, String message) {
        // isSetUp is tested first, so getInstance is reached only after setup.
        if (ChatSdk.isSetUp() && ChatSdk.getInstance().isPushEnabled()) {
            return android.util.Log.d(tag, message);
        }
        return -1;
    }

    public static int error(String tag, String message) {
        if (ChatSdk.isSetUp() && ChatSdk.getInstance().isPushEnabled()) {
            return Log.e(tag, message);
        }
        return -1;
    }

    public static int warn(String message) {
        return warnWithTag("Engage Digital Messaging - v2.1.0", message);
    }
    public static int warnWithTag(String tag, String message) {
        if (ChatSdk.isSetUp() && ChatSdk.getInstance().isPushEnabled()) {
            return Log.w(tag, message);
        }
        return -1;
    }
}
