/*
 * Requests Android runtime permissions only when at least one is not yet granted; when all are
 * granted, it calls the given callback at once with the request code. When the system dialog is
 * shown, these methods do not call the callback, and the result goes to the activity's
 * onRequestPermissionsResult.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

    private PermissionCallback callback;
    public interface PermissionCallback
    {
        void onPermissionResult(int requestCode);
    }

    private boolean isPermissionMissing(Context context, String permission)
    {
        return isEnabled() && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    private boolean isAnyPermissionMissing(Context context, String[] permissions)
    {
        // An empty array has nothing missing, so the callback runs immediately.
        if(isEnabled()) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }
        return false;
    }
    public void requestPermission(AppCompatActivity act, String permission, PermissionCallback callback, int requestCode)
    {
        this.callback = callback;
        if(isPermissionMissing(act, permission))
        {
            ActivityCompat.requestPermissions(act, new String[] { permission }, requestCode);
        }
        else if(callback != null)
        {
            callback.onPermissionResult(requestCode);
        }
    }
    public void requestPermissions(AppCompatActivity act, String[] permissions, PermissionCallback callback, int requestCode)
    {
        this.callback = callback;
        if(isAnyPermissionMissing(act, permissions))
        {
            ActivityCompat.requestPermissions(act, permissions, requestCode);
        }
        else if(callback != null)
        {
            callback.onPermissionResult(requestCode);
        }
    }


    /**
     * Returns true here; if it returned false, both request methods would skip the system dialog
     * and call back at once.
     */
    public boolean isEnabled()
    {
        return true;
    }

}
