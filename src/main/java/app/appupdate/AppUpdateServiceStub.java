/*
 * Stub base for the update service, plus a factory that turns a binder into an AppUpdateService.
 */
package app.appupdate;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AppUpdateServiceStub extends AppUpdateServiceCallbackStub implements AppUpdateService {
    public static AppUpdateService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A binder from this process returns its own local object directly; a remote binder is
        // wrapped in a proxy.
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.play.core.appupdate.protocol.IAppUpdateService");
        if (queryLocalInterface instanceof AppUpdateService) {
            return (AppUpdateService) queryLocalInterface;
        }
        return new AppUpdateServiceProxy(binder);
    }

    protected AppUpdateServiceStub() {
        super(null);
    }
}
