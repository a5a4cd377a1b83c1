/*
 * Binder interface to the update service; each call sends a subject string and a Bundle, and
 * answers come back through the callback.
 */
package app.appupdate;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface AppUpdateService extends IInterface {
    void requestUpdateInfo(String subject, Bundle bundle, AppUpdateCallback callback) throws RemoteException;

    void completeUpdate(String subject, Bundle bundle, AppUpdateCallback callback) throws RemoteException;
}
