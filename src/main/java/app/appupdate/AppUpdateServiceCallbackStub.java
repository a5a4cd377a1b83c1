/*
 * Binder base that receives incoming transactions, checks the interface token and hands each call
 * to dispatchTransaction in a subclass.
 */
package app.appupdate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AppUpdateServiceCallbackStub extends Binder implements IInterface {
    @Override
    public final IBinder asBinder() {
        return this;
    }

    protected AppUpdateServiceCallbackStub(String descriptor) {
        attachInterface(this, "com.google.android.play.core.appupdate.protocol.IAppUpdateServiceCallback");
    }

    @Override
    public final boolean onTransact(int transact, Parcel data, Parcel reply, int i) throws RemoteException {
        // Codes above 16777215 (IBinder.LAST_CALL_TRANSACTION) are system transactions handled by
        // Binder itself; if Binder declines one, the subclass still gets to try it.
        if (transact > 16777215) {
            if (super.onTransact(transact, data, reply, i)) {
                return true;
            }
        } else {
            // enforceInterface throws SecurityException when the caller's token differs from the
            // descriptor attached in the constructor.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransaction(transact, data, reply, i);
    }

    protected abstract boolean dispatchTransaction(int i, Parcel data, Parcel reply, int flags);
}
