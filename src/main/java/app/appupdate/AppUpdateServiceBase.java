/*
 * Base for Binder proxies to the update service: it holds the remote binder, starts each request
 * parcel with the service interface token and sends that parcel as a one-way call.
 */
package app.appupdate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AppUpdateServiceBase implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected AppUpdateServiceBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = "com.google.android.play.core.appupdate.protocol.IAppUpdateService";
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel obtainRequestParcel() {
        Parcel parcel = Parcel.obtain();
        // The receiving stub checks this token before reading any argument, so it must be written
        // first.
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    /**
     * Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is used; recycling in finally returns the
     * pooled parcel even when transact throws.
     */
    protected final void transactAndRecycle(int transaction, Parcel parcel) throws RemoteException {
        try {
            this.binder.transact(transaction, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }
}
