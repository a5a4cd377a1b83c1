package com.mitanix.dimelosdk.helpers;

import android.util.Log;

import com.mitanix.dimelosdk.main.Mitanix;

public class DimeLog {


    public static int debug(String message) {
        return debugWithTag("Engage Digital Messaging - v2.1.0", message);
    }
    /**
     * Logs only when the SDK is initialized and its instance has isSendingNotifications on.
     * Otherwise nothing is written and -1 is returned.
     */
    public static int debugWithTag(String tag, String message) {
        if (Mitanix.isInitialized() && Mitanix.getInstance() != null && Mitanix.getInstance().isSendingNotifications()) {
            return android.util.Log.d(tag, message);
        }
        return -1;
    }

    public static int warn(String message) {
        return warnWithTag("Engage Digital Messaging - v2.1.0", message);
    }
    public static int warnWithTag(String tag, String message) {
        if (Mitanix.isInitialized() && Mitanix.getInstance() != null && Mitanix.getInstance().isSendingNotifications()) {
            return Log.w(tag, message);
        }
        return -1;
    }
}
