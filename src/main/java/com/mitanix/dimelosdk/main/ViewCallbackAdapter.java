/*
 * Adapts a DataManager.ViewUpdaterCallback to a connection callback, turning onQueued into
 * onComplete. On success it updates the manager's user data from the response, then passes the
 * updated values on. There is no constructor, so callback and manager must both be set before any
 * event arrives.
 */
package com.mitanix.dimelosdk.main;

import org.json.JSONObject;

class ViewCallbackAdapter implements MitanixConnection.ConnectionCallback<JSONObject> {
    DataManager.ViewUpdaterCallback callback;
    DataManager manager;

    @Override
    public void onStart() {
        callback.onStart();
    }

    @Override
    public void onError(MitanixConnection.MitanixError error) {
        callback.onError(error);
    }

    @Override
    public void onQueued() {
        callback.onComplete();
    }

    @Override
    public void onSuccess(JSONObject response) {
        manager.getUserDatas().update(response, Mitanix.getInstance().getListener());
        callback.onSuccess(manager.userDatas.getValues());
    }
}
