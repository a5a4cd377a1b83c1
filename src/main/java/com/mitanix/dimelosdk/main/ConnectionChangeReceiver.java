package com.mitanix.dimelosdk.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network changes while a chat is open (ChatSdk enables it on resume): the SDK learns whether it
 * is connected, and coming back online sends what waited.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        ChatSdk.getOrCreate(context).setConnected(info != null && info.isConnected());
    }
}
