/*
 * Client-side proxy: each method writes the subject, the Bundle and the callback's binder into a
 * request parcel and sends it one-way, with code 2 for update info and code 3 for completing the
 * update.
 */
package app.appupdate;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AppUpdateServiceProxy extends AppUpdateServiceBase implements AppUpdateService {
    AppUpdateServiceProxy(IBinder remote) {
        super(remote, "com.google.android.play.core.appupdate.protocol.IAppUpdateService");
    }

    @Override
    public final void requestUpdateInfo(String subject, Bundle bundle, AppUpdateCallback appUpdateCallback) throws RemoteException {
        Parcel parcel = obtainRequestParcel();
        parcel.writeString(subject);
        ParcelHelper.writeParcelable(parcel, bundle);
        // The cast needs a callback that is itself a Binder, such as an AppUpdateCallbackStub; any
        // other implementation fails here with ClassCastException.
        parcel.writeStrongBinder((IBinder) appUpdateCallback);
        transactAndRecycle(2, parcel);
    }

    @Override
    public final void completeUpdate(String subject, Bundle bundle, AppUpdateCallback appUpdateCallback) throws RemoteException {
        Parcel parcel = obtainRequestParcel();
        parcel.writeString(subject);
        ParcelHelper.writeParcelable(parcel, bundle);
        parcel.writeStrongBinder((IBinder) appUpdateCallback);
        transactAndRecycle(3, parcel);
    }
}
