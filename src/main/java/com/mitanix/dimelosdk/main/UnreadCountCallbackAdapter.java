/*
 * Adapts data-manager integer results to a public UnreadCountCallback, passing errors and counts
 * through and ignoring start and completion.
 */
package com.mitanix.dimelosdk.main;

class UnreadCountCallbackAdapter implements DataManager.ViewUpdaterCallback<Integer> {
    Mitanix.UnreadCountCallback callback;

    @Override
    public void onStart() {}
    @Override
    public void onError(MitanixConnection.MitanixError error) {
        this.callback.onError(error);
    }
    @Override
    public void onComplete() { }
    @Override
    public void onSuccess(Integer count) {
        callback.onSuccess(count);
    }
}
