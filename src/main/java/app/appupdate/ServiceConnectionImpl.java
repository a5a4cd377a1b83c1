/*
 * Bridges Android's service connection callbacks to the AppUpdateManager: each callback logs the
 * component and posts a task to the manager's handler, an ImageLoader with the new binder on
 * connect and a DisconnectTask on disconnect.
 */
package app.appupdate;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceConnectionImpl implements ServiceConnection {
    final AppUpdateManager manager;

    ServiceConnectionImpl(AppUpdateManager manager, ConnectionToken taskClass) {
        this.manager = manager;
    }


    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        AppUpdateManager.getLogger(this.manager).log("ServiceConnectionImpl.onServiceConnected(%s)", name);
        // Posting keeps the manager's state changes on the handler's thread, in the order the
        // callbacks arrived.
        this.manager.getHandler().post(new ImageLoader(this, service));
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        AppUpdateManager.getLogger(this.manager).log("ServiceConnectionImpl.onServiceDisconnected(%s)", name);
        this.manager.getHandler().post(new DisconnectTask(this));
    }
}
