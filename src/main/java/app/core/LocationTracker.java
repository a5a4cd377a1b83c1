/*
 * Singleton that collects location fixes and fans them out to listeners held weakly. A caller sets
 * the activity, flags and listeners, then calls start, which registers with LocationAPI and asks
 * it to refresh. Its onLocationChanged feeds updateLocation, or on a (0, 0) report falls back to
 * the fused provider's last location and then to repeated high-accuracy updates. updateLocation
 * records the coordinates and a filtered address, sends them to every live listener as JSON, and
 * stores non-zero fixes in SecurePrefs. Errors and refused permissions reach listeners through
 * onLocationError.
 */
package app.core;

import app.listeners.LocationApiListener;

import android.content.pm.PackageManager;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.PelnoraApp;
import com.pelnora.selfcare.controls.LocationAPI;
import com.pelnora.selfcare.utils.AppLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LocationTracker implements LocationApiListener {

    private static LocationTracker instance = null;

    /**
     * Receives fixes as JSON with latitude, longitude and address keys plus an empty provider
     * string; onLocationError gets LocationAPI's reason code, or 2 when permission is refused.
     */
    public interface LocationListener {
        void onLocation(JSONObject location, String provider);
        void onLocationError(int status);
    }

    /**
     * Must be set through setActivity before start, since LocationAPI, the fused client and the
     * permission checks all use it.
     */
    private BaseActivity activity = null;
    private LocationAPI locationApi = null;
    private com.google.android.gms.location.FusedLocationProviderClient locationClient = null;
    private com.google.android.gms.location.LocationCallback locationCallback = null;
    /**
     * Holds WeakReferences to LocationListener, so a listener with no other references can be
     * collected and is then skipped or purged.
     */
    private final List listeners = new ArrayList();
    /**
     * Last fix, 0.0 for both until one arrives; the pair (0, 0) is treated as no fix.
     */
    private double latitude = 0.0, longitude = 0.0;
    private String address = "";
    private boolean highAccuracy = false, passive = false;

    private LocationTracker() {

    }

    public static LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    private int indexOfListener(LocationListener listener) {
        // Walks from the end so removing a cleared reference does not shift entries still to be
        // visited; returns the index of the same instance, compared with ==, or -1.
        for (int i = listeners.size() - 1 ; i >= 0 ; --i) {
            final WeakReference ref = (WeakReference) listeners.get(i);
            final LocationListener l = (LocationListener) ref.get();
            if (l == null)
                listeners.remove(i);
            else if (l == listener)
                return i;
        }
        return -1;
    }

    private void notifyListeners(JSONObject obj, String provider) {
        // Cleared references are skipped here but not removed; they are purged only on the next
        // indexOfListener call.
        for (int i = 0 ; i < listeners.size() ; ++i) {
            final WeakReference ref = (WeakReference) listeners.get(i);
            if (ref.get() != null)
                ((LocationListener) ref.get()).onLocation(obj, provider);
        }
    }

    public void initClient(){
        // Only called at the end of start, so locationClient is null before start and the
        // fused-provider methods depend on it.
        locationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(activity);
    }

    public void start() {
        try {
            // The LocationAPI is created once and reused; a later start applies the flags again
            // and refreshes again.
            if (locationApi == null)
                locationApi = new LocationAPI(activity);
            locationApi.addListener(this);
            locationApi.setReverseGeocode(true);
            // highAccuracy and passive are read only here, so setHighAccuracy and setPassive must
            // be called before start to take effect.
            locationApi.setNeedNotificationPermission(highAccuracy);
            locationApi.setSettingsPromptSuppressed(passive);
            locationApi.refreshLocation();
            initClient();
        }
        catch (Exception ex) { AppLogger.logException(ex); }
    }

    /**
     * Only unregisters the provider receiver and leaves this tracker registered with LocationAPI;
     * stopTracking also removes the listener, stops LocationAPI and cancels fused updates.
     */
    public void stop() {
        try {
            if (locationApi != null)
                locationApi.unregisterProviderReceiver();

        }
        catch (Exception ex) { AppLogger.logException(ex); }
    }

    public void stopTracking() {
        try {
            if (locationApi != null) {
                locationApi.removeListener(this);
                locationApi.stop();
                stopLocationUpdates();
            }
        }
        catch (Exception ex) { AppLogger.logException(ex); }
    }

    public void onPermissionResult(int requestCode, boolean status) {
        // A granted result goes to LocationAPI with its request code. A denial, or any result
        // before start has created LocationAPI, sends error 2 to every live listener and logs a
        // "Location permission" page with remarks "Denied".
        if (status && locationApi != null) {
            locationApi.onPermissionResult(requestCode);
            return;
        }

        for (int i = 0 ; i < listeners.size() ; ++i) {
            final WeakReference ref = (WeakReference) listeners.get(i);
            if (ref.get() != null) {
                ((LocationListener) ref.get()).onLocationError(2);
            }
        }

        AnalyticsLogger.getInstance().logPage(activity, "Location permission", "Denied");
    }

    private void requestLocation(){
        // Asks for high-accuracy fixes every 10000 ms (10 s), accepting them as often as every
        // 5000 ms.
        final LocationRequest req = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000)
                .setFastestInterval(5000);

        // Any earlier callback is unregistered first, so only one stream of fused updates is
        // active at a time.
        if (locationCallback != null)
            locationClient.removeLocationUpdates(locationCallback);

        locationCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                final Location loc = locationResult.getLastLocation();
                // Fixes from this stream carry no address, so listeners receive an empty address
                // string.
                updateLocation(loc.getLatitude(), loc.getLongitude(), null);
            }
        };

        final int permFine = androidx.core.content.ContextCompat.checkSelfPermission(activity,  "android.permission.ACCESS_FINE_LOCATION");
        final int permCoarse = androidx.core.content.ContextCompat.checkSelfPermission(activity,  "android.permission.ACCESS_COARSE_LOCATION");

        // Either fine or coarse permission is enough; with neither, no updates are requested and
        // listeners hear nothing.
        if (permFine != PackageManager.PERMISSION_GRANTED && permCoarse != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        locationClient.requestLocationUpdates(req, locationCallback, null);
    }

    private void fetchLastLocation(){
        final int permFine = androidx.core.content.ContextCompat.checkSelfPermission(activity,  "android.permission.ACCESS_FINE_LOCATION");
        final int permCoarse = androidx.core.content.ContextCompat.checkSelfPermission(activity,  "android.permission.ACCESS_COARSE_LOCATION");

        // Same rule as requestLocation: returns silently unless fine or coarse permission is
        // granted.
        if (permFine != PackageManager.PERMISSION_GRANTED && permCoarse != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Fall back to active updates when no last known location exists
        locationClient.getLastLocation().addOnSuccessListener(activity, loc -> {
            // The success listener is bound to the activity, so Play Services drops it once that
            // activity stops.
            if (loc != null) {
                updateLocation(loc.getLatitude(), loc.getLongitude(), null);
            } else {
                requestLocation();
            }
        });
    }

    private void stopLocationUpdates(){
        if (locationCallback != null)
            locationClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onLocationChanged(double lat, double lng, double speed, Object addr) {
        // A (0, 0) report counts as no fix and starts fetchLastLocation; any other pair is used
        // directly with its address. Speed is ignored.
        if (lat == 0 && lng == 0)
            fetchLastLocation();
        else
            updateLocation(lat, lng, addr);
    }

    @Override
    public void onReady(Object provider) {

    }

    @Override
    public void onPassiveChanged(boolean status) {

    }

    @Override
    public void onError(int reason) {
        // Forwards LocationAPI's reason code unchanged to every live listener.
        try {
            for (int i = 0 ; i < listeners.size() ; ++i) {
                final WeakReference ref = (WeakReference) listeners.get(i);
                if (ref.get() != null)
                    ((LocationListener) ref.get()).onLocationError(reason);
            }
        }
        catch (Exception ex) { AppLogger.logException(ex); }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The fields are set before the JSON is built, so getLatitude, getLongitude and getAddress
     * already return the new values while listeners are being notified.
     */
    public void updateLocation(double lat, double lng, Object addr) {
        latitude = lat;
        longitude = lng;
        // addr may be any object and its toString is used; null gives an empty address.
        address = (addr != null) ? addr.toString() : "";

        try {
            final JSONObject obj = new JSONObject();
            obj.put("latitude", latitude);
            obj.put("longitude", longitude);
            // Keep only a safe character set in the address
            address = address.replaceAll("[^a-zA-Z0-9$ _()/&#.,:;-]", "");
            address = address.replace("+", " ");
            obj.put("address", address);
            notifyListeners(obj, "");
        }
        catch (Exception ex) { AppLogger.logException(ex); }

        try {
            // Saves any fix other than (0, 0), which is taken as no fix.
            if ((latitude != 0 || longitude != 0) && activity != null) {
                // The coordinates pass through a Location and are stored as decimal strings under
                // "latitude" and "longitude" in SecurePrefs.
                final Location loc = new Location("");
                loc.setLatitude(lat);
                loc.setLongitude(lng);
                SecurePrefs.getInstance(activity).putString("latitude", String.valueOf(loc.getLatitude()));
                SecurePrefs.getInstance(activity).putString("longitude", String.valueOf(loc.getLongitude()));
            }
        }
        catch (Exception ex) { AppLogger.logException(ex); }
    }

    /**
     * Returns the shared instance so setup calls can be chained.
     */
    public LocationTracker setActivity(BaseActivity a) {
        activity = a;
        return instance;
    }

    @SuppressWarnings("unchecked")
    public LocationTracker addListener (LocationListener listener) {
        // A listener already present is not added a second time, and the lookup also purges
        // cleared references.
        if (indexOfListener(listener) == -1)
            listeners.add(new WeakReference(listener));
        return instance;
    }

    public void removeListener (LocationListener listener) {
        final int index = indexOfListener(listener);
        if (index != -1)
            listeners.remove(index);
    }

    public LocationTracker setHighAccuracy(boolean status) {
        highAccuracy = status;
        return instance;
    }

    /**
     * Takes a Boolean, so passing null throws a NullPointerException on unboxing.
     */
    public LocationTracker setPassive(Boolean status) {
        passive = status;
        return instance;
    }

}
