/*
 * Drives location lookup for a single BaseActivity. The constructor registers a providers-changed
 * receiver and creates the fused client. refreshLocation runs the permission step, which leads to
 * startLocationUpdates, and stop removes the receiver, the fused callback and the manager updates.
 * Fixes from LocationManager callbacks and from the fused last location or fused updates all pass
 * through handleLocation. That method either sends raw coordinates to listeners or hands the fix
 * to ReverseGeocodeTask, whose reply comes back through AddressResultReceiver. Status reaches
 * listeners as onError codes 0 (a provider is on), 1 (user opened settings) and 2 (user declined),
 * as onPassiveChanged for GPS state, and as onReady for geocode failures.
 */
package com.pelnora.selfcare.controls;

import app.listeners.LocationApiListener;

import app.core.AppStringsManager;
import app.core.PermissionHelper;

import geocoding.ReverseGeocodeTask;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Location front end for one activity. It merges LocationManager providers, the fused provider and
 * an optional reverse-geocode step, and fans every result out to LocationApiListener listeners held by
 * weak reference.
 */
public class LocationAPI implements PermissionHelper.PermissionCallback, LocationListener {

	/**
	 * Used for system services, permission checks, dialogs and receiver registration; it is
	 * assigned before the constructor registers the receiver, which needs it.
	 */
	private final BaseActivity activity;
	/**
	 * Holds WeakReference<LocationApiListener> entries. Cleared references are pruned only in
	 * indexOfListener, so every loop that walks this list checks get() for null.
	 */
	private final List listeners = new ArrayList();
	/**
	 * Set only by startLocationUpdates, so stop removes manager updates only after a start has
	 * run.
	 */
	private LocationManager locationManager;
	/**
	 * Last cached fix from the manager; when both providers are on, the network value is read last
	 * and replaces the GPS one, even when it is null.
	 */
	private Location lastLocation;
	private PermissionHelper permissionHelper;
	private final int requestLimit = 9;
	/**
	 * Created in the constructor, so the fused calls below can rely on it being set.
	 */
	private FusedLocationProviderClient fusedClient;
	/**
	 * Holds at most one fused callback, because requestFusedUpdates removes the old one before
	 * replacing it.
	 */
	private LocationCallback locationCallback;
	/**
	 * Pushes GPS on/off changes to listeners for as long as it stays registered, from construction
	 * until stop.
	 */
	private final BroadcastReceiver providerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context != null && intent != null && intent.getAction() != null
					&& intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
				notifyGpsState();
			}
		}
	};

	/**
	 * When true, fixes go to ReverseGeocodeTask and listeners get an address along with the
	 * coordinates.
	 */
	private boolean reverseGeocode = false;
	private AddressResultReceiver addressReceiver;
	private boolean needNotificationPermission = false;
	/**
	 * Lets callers skip the enable-GPS dialog that appears when no provider is on.
	 */
	private boolean settingsPromptSuppressed = false;

	/**
	 * Reads the fused provider's cached fix, and a null result falls back to continuous fused
	 * updates; it returns quietly when neither location permission is granted.
	 */
	private void fetchLastLocation() {
		if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// Binding the listener to the activity ties it to the activity's lifecycle.
		fusedClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
			@Override
			public void onSuccess(Location location) {
				if (location != null) {
					handleLocation(location);
				} else {
					requestFusedUpdates();
				}
			}
		});
	}

	private void removeLocationCallback() {
		if (locationCallback != null)
			fusedClient.removeLocationUpdates(locationCallback);
	}

	/**
	 * Each live listener gets the current GPS provider state; cleared weak references are skipped
	 * here, not pruned.
	 */
	private void notifyGpsState() {
		for (int i = 0; i < listeners.size(); i++) {
			Reference listenerRef = (WeakReference) listeners.get(i);
			if (listenerRef.get() != null) {
				boolean enabled = isGpsEnabled();
				((LocationApiListener) listenerRef.get()).onPassiveChanged(enabled);
			}
		}
	}

	/**
	 * Every fix from any source ends here; on the coordinate path a null location becomes 0, 0.
	 * With geocoding on and a Geocoder present, listeners hear back only through
	 * AddressResultReceiver.
	 */
	private void handleLocation(Location location) {
		try {
			double lat = location != null ? location.getLatitude() : 0;
			double lng = location != null ? location.getLongitude() : 0;
			if (reverseGeocode && Geocoder.isPresent()) {
				reverseGeocodeLocation(location);
			} else {
				// Without a Geocoder backend, the user sees a snackbar and the plain coordinates
				// still go to the listeners.
				if (reverseGeocode)
					activity.showSnackbar(AppStringsManager.getInstance().getStringOrResource(activity, "pegfyps", R.string.PLEASE_FILL_YOUR_PROFILE));
				// On this path the third argument is always 0.0 and the address is null.
				for (int i = 0; i < listeners.size(); i++) {
					Reference listenerRef = (WeakReference) listeners.get(i);
					if (listenerRef.get() != null) {
						((LocationApiListener) listenerRef.get()).onLocationChanged(lat, lng, 0.0, null);
					}
				}
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * Geocode failures reach listeners as onReady, carrying the bundle's message, which may be
	 * null.
	 */
	private void notifyError(String message) {
		for (int i = 0; i < listeners.size(); i++) {
			Reference listenerRef = (WeakReference) listeners.get(i);
			if (listenerRef.get() != null) {
				((LocationApiListener) listenerRef.get()).onReady(message);
			}
		}
	}

	/**
	 * Dialogs must be built on the main thread, and this can be reached from location callbacks
	 * such as onProviderEnabled, so the work is posted there.
	 */
	private void promptLocationSettings() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showSettingsDialog();
			}
		});
	}

	/**
	 * With the helper enabled, the request is asynchronous and onPermissionResult resumes the
	 * flow; otherwise updates start at once. Code 6001 tags this request.
	 */
	private void requestPermissions() {
		boolean b1 = getPermissionHelper().isEnabled();
		if (b1) {
			String[] permissions;
			// POST_NOTIFICATIONS exists only from API 33, so it is added there and only after
			// setNeedNotificationPermission(true).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && needNotificationPermission) {
				permissions = new String[]{
						android.Manifest.permission.ACCESS_FINE_LOCATION,
						android.Manifest.permission.ACCESS_COARSE_LOCATION,
						android.Manifest.permission.POST_NOTIFICATIONS
				};
			} else {
				permissions = new String[]{
						android.Manifest.permission.ACCESS_FINE_LOCATION,
						android.Manifest.permission.ACCESS_COARSE_LOCATION
				};
			}
			getPermissionHelper().requestPermissions(activity, permissions, this, 6001);
		} else {
			startLocationUpdates();
		}
	}

	/**
	 * Starts updates whatever the result; a missing permission then shows up as a caught
	 * SecurityException or as the permission checks in the fused methods.
	 */
	@Override
	public void onPermissionResult(int msg) {
		startLocationUpdates();
	}

	public void setNeedNotificationPermission(boolean need) {
		this.needNotificationPermission = need;
	}

	/**
	 * Created lazily on first use and then reused.
	 */
	private PermissionHelper getPermissionHelper() {
		if (this.permissionHelper == null) {
			this.permissionHelper = new PermissionHelper();
		}
		return this.permissionHelper;
	}

	/**
	 * Duplicates are rejected by identity, and only a weak reference is kept, so a listener held
	 * nowhere else can be collected and dropped without notice.
	 */
	public void addListener(LocationApiListener listener) {
		if (indexOfListener(listener) == -1)
			listeners.add(new WeakReference(listener));
	}

	/**
	 * Scans from the end so removing a cleared entry never shifts the returned index. For example,
	 * with [A, cleared, B] and a search for A, index 1 is removed and 0 is still A's index.
	 */
	private int indexOfListener(LocationApiListener listener) {
		LocationApiListener api;
		for (int i = listeners.size() - 1; i >= 0; i--) {
			api = (LocationApiListener) ((WeakReference) listeners.get(i)).get();
			if (api == null)
				listeners.remove(i);
			else if (api == listener)
				return i;
		}

		return -1;
	}

	/**
	 * Gets the service on each call instead of using the field, so it works before
	 * startLocationUpdates has run.
	 */
	private boolean isGpsEnabled() {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		return false;
	}

	/**
	 * Unregistering first keeps the receiver from being registered twice; on the first call that
	 * unregister throws, and the exception is logged and ignored.
	 */
	private void registerProviderReceiver() {
		try {
			unregisterProviderReceiver();

			// From API 33, the registerReceiver overload that takes an export flag is used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				activity.registerReceiver(
						providerReceiver,
						new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
						Context.RECEIVER_EXPORTED
				);
			} else {
				activity.registerReceiver(
						providerReceiver,
						new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
				);
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * This unregisters from the activity, where registerProviderReceiver registers.
	 */
	public void unregisterProviderReceiver() {
		try {
			activity.unregisterReceiver(providerReceiver);
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * Registers this object with each enabled manager provider every 300 * 1000 ms (five minutes)
	 * with no distance threshold, also queries the fused provider, and returns the manager's
	 * cached fix, which may be null. Exceptions, including a SecurityException when permission is
	 * missing, are logged, and the current lastLocation is returned.
	 */
	public Location startLocationUpdates() {
		try {
			locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager == null)
				return lastLocation;
			boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean netEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (gpsEnabled || netEnabled) {
				// onError(0) tells listeners that at least one provider is on, before any fix
				// arrives.
				for (int i = 0; i < listeners.size(); i++) {
					Reference listenerRef = (WeakReference) listeners.get(i);
					if (listenerRef.get() != null) {
						((LocationApiListener) listenerRef.get()).onError(0);
					}
				}
				if (gpsEnabled) {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300 * 1000L, 0F, this);
					lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				if (netEnabled) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 300 * 1000L, 0F, this);
					lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				// Also query the fused provider's last known location
				fetchLastLocation();
				// Only a cached manager fix is delivered synchronously; the fused result arrives
				// later through its own callback.
				if (lastLocation != null) {
					handleLocation(lastLocation);
					return lastLocation;
				}
			} else {
				// With both providers off, GPS updates are still requested, so fixes can arrive
				// once the user enables it; the cached fix read here is returned but not sent to
				// listeners.
				if (!settingsPromptSuppressed)
					promptLocationSettings();
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER,
						300 * 1000,
						0,
						this
				);
				lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
		return lastLocation;
	}

	/**
	 * Callback from the manager providers; null fixes are ignored.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null)
			handleLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * When the user turns a provider on, the whole setup reruns, rechecking providers and
	 * registering updates again.
	 */
	@Override
	public void onProviderEnabled(String provider) {
		startLocationUpdates();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Registration happens at once, so each instance should be paired with stop to release the
	 * receiver.
	 */
	public LocationAPI(BaseActivity act) {
		activity = act;
		registerProviderReceiver();
		initFusedClient();
	}

	public void setSettingsPromptSuppressed(boolean suppress) {
		this.settingsPromptSuppressed = suppress;
	}

	/**
	 * The constructor calls this before anything uses fusedClient; calling it again replaces the
	 * client.
	 */
	public void initFusedClient() {
		fusedClient = LocationServices.getFusedLocationProviderClient(activity);
	}

	/**
	 * Sends the current GPS state to listeners first, then runs the permission step that leads to
	 * startLocationUpdates.
	 */
	public void refreshLocation() {
		try {
			notifyGpsState();
			int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
			if (errorCode == ConnectionResult.SUCCESS) {
				requestPermissions();
			} else {
				requestPermissions();
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * Requests high-accuracy fused updates every 60 s (60,000 ms), with the same fastest interval;
	 * each result's last location goes through handleLocation.
	 */
	private void requestFusedUpdates() {
		LocationRequest request = LocationRequest.create()
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setInterval(60_000)
				.setFastestInterval(60_000);

		// Removing the previous callback first prevents two fused subscriptions from delivering
		// duplicate fixes.
		removeLocationCallback();
		locationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult result) {
				Location location = result.getLastLocation();
				handleLocation(location);
			}
		};

		if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			return;
		}

		fusedClient.requestLocationUpdates(request, locationCallback, null);
	}

	/**
	 * Offers the system location settings: Yes opens them and reports onError(1), No reports
	 * onError(2). Each button dismisses the dialog only while the activity is not finishing.
	 */
	private void showSettingsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(AppStringsManager.getInstance().getStringOrResource(activity, "gine", R.string.GPS_IS_SETTINGS));
		builder.setMessage(AppStringsManager.getInstance().getStringOrResource(activity, "ptog", R.string.PLEASE_TURN_ON_GPS));

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null && !activity.isFinishing()) {
					dialog.dismiss();
				}
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				activity.startActivity(intent);
				for (int i = 0; i < listeners.size(); i++) {
					Reference listenerRef = (WeakReference) listeners.get(i);
					if (listenerRef.get() != null) {
						((LocationApiListener) listenerRef.get()).onError(1);
					}
				}
			}
		};
		builder.setPositiveButton(R.string.choice_yes, onClickListener);

		DialogInterface.OnClickListener onClickListenerN = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null && activity != null && !activity.isFinishing()) {
					dialog.dismiss();

				}
				for (int i = 0; i < listeners.size(); i++) {
					Reference listenerRef = (WeakReference) listeners.get(i);
					if (listenerRef.get() != null) {
						((LocationApiListener) listenerRef.get()).onError(2);
					}
				}
			}
		};
		builder.setNegativeButton("No", onClickListenerN);
		// A dialog cannot be shown on a finishing activity's window, so it is skipped then.
		if (!activity.isFinishing())
			builder.show();
	}

	/**
	 * The index from indexOfListener stays valid because its pruning removes only entries after
	 * the match.
	 */
	public void removeListener(LocationApiListener listener) {
		int i = indexOfListener(listener);
		if (i != -1)
			listeners.remove(i);
	}

	public void setReverseGeocode(boolean reverse) {
		this.reverseGeocode = reverse;
	}

	/**
	 * Receives what ReverseGeocodeTask sends. Code 0 with a "location" parcel sends coordinates
	 * plus the "address" string to listeners; any other code forwards the "message" string through
	 * onReady.
	 */
	private class AddressResultReceiver extends ResultReceiver {
		AddressResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			try {
				// A code 0 bundle without a location is dropped, and no listener is called.
				if (resultCode == 0) {
					Location location = resultData.getParcelable("location");
					if (location != null) {
						String mAddressOutput = resultData.getString("address");

						for (int i = 0; i < listeners.size(); i++) {
							Reference listenerRef = (WeakReference) listeners.get(i);
							if (listenerRef.get() != null) {
								((LocationApiListener) listenerRef.get()).onLocationChanged(location.getLatitude(), location.getLongitude(), 0.0, mAddressOutput);
							}
						}
					}
				}  else {
					if (resultCode == 1) {
						notifyError(resultData.getString("message"));
					} else {
						notifyError(resultData.getString("message"));
					}
				}

			} catch (Exception e) {
				// A failure while handling the result also sends the bundle's message through
				// onReady.
				AppLogger.logException(e);
				notifyError(resultData.getString("message"));
			}
		}
	}

	/**
	 * One receiver is shared across requests. With a null Handler, results run on whichever thread
	 * sends them, so listeners may be called off the main thread.
	 */
	private void reverseGeocodeLocation(Location location) {
		try {
			if (addressReceiver == null) {
				addressReceiver = new AddressResultReceiver(null);
			}
			(new ReverseGeocodeTask(activity, location, addressReceiver)).start();
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * Provider updates registered on locationManager are removed here too.
	 */
	public void stop() {
		// A second stop only logs the exception from unregistering a receiver that is no longer
		// registered.
		unregisterProviderReceiver();
		removeLocationCallback();
		if (locationManager != null)
			locationManager.removeUpdates(this);
	}

}
