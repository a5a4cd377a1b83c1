/*
 * Decides whether attachment features are offered, combining static switches with checks on the
 * device and the app's manifest. Camera support needs a camera feature plus two manifest-declared
 * permissions. Maps need an API key in the manifest meta-data and the MapView class on the
 * classpath, checked through GmsHelper. Camera and key results are cached in static fields on
 * first call, so later calls ignore the Context they are given and never re-check.
 */
package com.mitanix.dimelosdk.helpers.attachments;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public class AttachmentsState {

    /**
     * Nothing here reassigns this, so isForced always returns true and isAttachmentsAvailable
     * returns true without evaluating the other checks.
     */
    private static Boolean forceEnabled       = true;
    /**
     * Both switches start out equal to forceEnabled, that is true.
     */
    private static Boolean attachmentsEnabled = forceEnabled; // enable attachments by default
    private static Boolean mapsEnabled        = attachmentsEnabled;     // enable maps by default

    private static Boolean cameraCache = null;
    private static Boolean mapsKeyCache = null;

    public static Boolean canUseCamera(Context context) {
        if (cameraCache == null) {
            // requires a camera and the CAMERA and WRITE_EXTERNAL_STORAGE
            // permissions declared in the application's manifest
            cameraCache = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) &&
                    hasPermission(context, Manifest.permission.CAMERA) &&
                    hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return cameraCache;
    }

    public static Boolean hasMapsKey(Context context) {
        if (mapsKeyCache == null) {
            // Requires the meta-data value to be present and exactly 39 characters long; any other
            // length caches false.
            mapsKeyCache = readMetaData(context, "com.google.android.geo.API_KEY") != null &&
                    readMetaData(context, "com.google.android.geo.API_KEY").length() == 39;
        }

        return mapsKeyCache;
    }

    /**
     * Returns null when the package can't be found or has no meta-data bundle, which callers treat
     * as a missing key.
     */
    private static String readMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                return bundle.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) { }
        return null;
    }

    public static Boolean isAttachmentsAvailable(Context context) {
    	return 
            isForced()     ||
    		canUseMaps(context)  ||
            canUseLocalAttachments(context);
    }

    public static Boolean canUseLocalAttachments(Context context) {
        return attachmentsEnabled && canUseCamera(context);
    }

    public static Boolean isForced() {
        return forceEnabled;
    }

    public static Boolean canUseMaps(Context context) {
        // Checks run left to right and stop at the first false, so hasMapsKey runs and caches only
        // when mapsEnabled is true.
        return mapsEnabled && hasMapsKey(context) && GmsHelper.isMapsAvailable();
    }

    /**
     * Whether the application's manifest requests the given permission.
     *
     * @param permission
     *            see Manifest.permission.CAMERA
     */
    private static Boolean hasPermission(Context context, String permission) {
        // Checks the permissions declared in the manifest, not whether the user has granted them
        // at runtime. A package with no requested permissions yields false.
        PackageManager pm = context.getPackageManager();
        String[] requestedPermissions = null;
        List<String> requestedPermissionsList = null;
        try {
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            requestedPermissions = pInfo != null ? pInfo.requestedPermissions
                    : null;
            if (requestedPermissions != null && requestedPermissions.length > 0) {
                requestedPermissionsList = Arrays.asList(requestedPermissions);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return requestedPermissionsList != null
                && requestedPermissionsList.contains(permission);
    }
}
