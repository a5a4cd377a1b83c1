/*
 * Receives the two callback calls the update service sends back over Binder: transaction code 2
 * passes an update-info Bundle to onUpdateInfo, and code 3 passes a completion Bundle to
 * onUpdateCompleted, after the base class has checked the interface token.
 */
package app.appupdate;

import android.os.Bundle;
import android.os.Parcel;

public abstract class AppUpdateCallbackStub extends AppUpdateServiceCallbackStub implements AppUpdateCallback {
    public AppUpdateCallbackStub() {
        super("com.google.android.play.core.appupdate.protocol.IAppUpdateServiceCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int transact, Parcel data, Parcel reply, int flags) {
        Object resultBundle;
        Object infoBundle;
        switch (transact) {
            case 2:
                infoBundle = ParcelHelper.readParcelable(data, Bundle.CREATOR);
                ParcelHelper.finishReading(data);
                onUpdateInfo((Bundle) infoBundle);
                return true;
            case 3:
                resultBundle = ParcelHelper.readParcelable(data, Bundle.CREATOR);
                ParcelHelper.finishReading(data);
                onUpdateCompleted((Bundle) resultBundle);
                return true;
            // Any other code returns false, so the caller treats the transaction as unhandled.
            default:
                return false;
        }
    }
}
