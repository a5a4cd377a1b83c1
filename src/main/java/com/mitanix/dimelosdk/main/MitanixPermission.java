package com.mitanix.dimelosdk.main;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permissions of the attachment features. A type's ordinal is its request code, so the
 * result handlers find the type again with PermissionType.values()[requestCode].
 */
public class MitanixPermission {

    public enum PermissionType {
        CAMERA(Manifest.permission.CAMERA),
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
        WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        final String permission;

        PermissionType(String permission) {
            this.permission = permission;
        }
    }

    /** True when granted; otherwise asks the fragment to request it and returns false. */
    public static boolean requestPermissionFromFragment(Fragment fragment, PermissionType type) {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), type.permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        fragment.requestPermissions(new String[]{type.permission}, type.ordinal());
        return false;
    }

    public static boolean requestPermission(Activity activity, PermissionType type) {
        if (ContextCompat.checkSelfPermission(activity, type.permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{type.permission}, type.ordinal());
        return false;
    }
}
