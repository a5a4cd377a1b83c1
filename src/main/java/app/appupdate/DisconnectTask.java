/*
 * Handler task for a lost service connection: it calls releaseBinder, then sets the manager's
 * service to null and its bound flag to false, in that order.
 */
package app.appupdate;

final class DisconnectTask extends ConnectionTask {
    final ServiceConnectionImpl connection;

    DisconnectTask(ServiceConnectionImpl connection) {
        super();
        this.connection = connection;
    }


    @Override
    public final void execute() {
        AppUpdateManager.releaseBinder(connection.manager);
        AppUpdateManager.setService(connection.manager, null);
        AppUpdateManager.setBound(connection.manager, false);
    }
}
