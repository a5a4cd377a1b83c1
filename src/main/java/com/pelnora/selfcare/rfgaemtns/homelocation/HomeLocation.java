/*
 * Lets the user pick a home address with an autocomplete field and, when Play services are
 * available, a map, then saves it to the profile. Typed text goes through the text watcher, which
 * removes restricted strings and requests place predictions; the response returns through
 * onApiResponse and fills the dropdown cursor. A chosen suggestion is forward-geocoded on a worker
 * thread, a map tap is reverse-geocoded through AddressResultReceiver, and the location tracker
 * feeds the device position into onLocation. Each of these paths writes the shared latitude and
 * longitude fields and the field text. The save button sends those values to UserProfileManager,
 * and onProfileLoaded stores them in SecurePrefs and leaves the screen.
 */
package com.pelnora.selfcare.rfgaemtns.homelocation;

import app.adapters.CursorRowAdapter;

import geocoding.ReverseGeocodeTask;

import ApiCallbacks.ActionListener;

import app.core.AppStringsManager;
import app.core.ApiUrls;
import app.core.HeaderMap;
import app.core.LocationTracker;
import app.core.SecurePrefs;
import app.core.UserProfileManager;

import app.network.UrlFetcher;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class HomeLocation extends Parent implements
        View.OnClickListener, LocationTracker.LocationListener,
        GoogleMap.OnMyLocationButtonClickListener, UserProfileManager.ProfileListener, ActionListener {

    /**
     * setSubmitEnabled only swaps this button's background between orange and grey; it stays
     * clickable, and onClick makes its own length check.
     */
    private TextView submitButton;
    private GoogleMap map;
    /**
     * Point of the last map tap, kept so the tap handler can build a Location from it for reverse
     * geocoding.
     */
    private LatLng currentLatLng;
    /**
     * Created lazily by reverseGeocode on the first map tap and reused for every later tap.
     */
    private AddressResultReceiver addressReceiver;
    private CursorRowAdapter suggestionAdapter;
    private AutoCompleteTextView addressInput;
    /**
     * Strings stripped from typed text; onCreateView replaces this empty list with
     * AppUtils.getRestrictedChars, and the watcher casts each entry to String.
     */
    private List stopWords = new ArrayList();
    /**
     * Both start at 0.0 and are overwritten by a tracker fix, a reverse-geocoded tap or a geocoded
     * suggestion; onClick sends whatever values are present at that moment.
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    /**
     * True means the watcher runs normally; false marks that the next afterTextChanged comes from
     * the watcher's own setText, which is then skipped and the flag reset to true.
     */
    private boolean suppressTextWatch = true;

    /**
     * The same array serves as the MatrixCursor columns and the adapter's from-columns, so each
     * row is ordered id, name, desc; cursor adapters need the _ID column.
     */
    private final String[] cursorColumns = {BaseColumns._ID, "name", "desc"};
    /**
     * Only afterTextChanged does work; the other two callbacks are empty.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // The event caused by our own setText is skipped once
                if (!suppressTextWatch) {
                    suppressTextWatch = true;
                    return;
                }
                String input = s.toString();
                String cleaned = input;
                // Each restricted string is removed everywhere it occurs; for example, with the
                // entry "#", "12# Main" becomes "12 Main".
                for (Iterator it = stopWords.iterator(); it.hasNext(); ) {
                    cleaned = cleaned.replace((String) it.next(), "");
                }
                if (!input.equals(cleaned)) {
                    suppressTextWatch = false;
                    // The caret moves back one place for a single removed character; if that lands
                    // out of range (for example when more were removed), setSelection throws and
                    // the exception is ignored.
                    int cursorPos = addressInput.getSelectionStart() - 1;
                    addressInput.setText(cleaned);
                    try {
                        addressInput.setSelection(cursorPos);
                    } catch (Exception ignored) {
                    }
                }
                // Predictions are requested only for more than two non-space characters, and not
                // when the text contains the class-name string of MatrixCursor.
                if (addressInput.getText() != null
                        && addressInput.getText().toString().trim().length() > 2
                        && !addressInput.getText().toString().contains("android.database.MatrixCursor")) {
                    fetchPlacePredictions(addressInput.getText().toString());
                }
                // Same threshold as setThreshold(3) and onClick's check of at least three
                // characters, so the orange look matches when saving is possible.
                setSubmitEnabled(addressInput.getText().toString().trim().length() > 2);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Turns place predictions into rows for the dropdown; for example, the description "Main St,
     * Springfield, IL" becomes name "Main St" and desc "Springfield, IL".
     */
    private MatrixCursor buildSuggestionCursor(JSONArray predictions) {
        MatrixCursor cursor = new MatrixCursor(cursorColumns);
        try {
            for (int i = 0; i < predictions.length(); i++) {
                JSONObject prediction = predictions.getJSONObject(i);
                String description = optStringOrEmpty(prediction, "description");
                String name = "";
                if (!TextUtils.isEmpty(description)) {
                    // Text before the first comma is the name, the rest the description
                    int commaIdx = description.indexOf(44);
                    if (commaIdx != -1) {
                        name = description.substring(0, commaIdx);
                        description = description.substring(commaIdx + 1);
                    } else {
                        name = description;
                        description = "";
                    }
                } else {
                    description = "";
                }
                // Every row gets the id "-1"; trimming removes the space that followed the comma.
                cursor.addRow(new String[]{"-1", name, description.trim()});
            }
        } catch (Exception e) {
            // A malformed element ends the loop, but rows added before it stay in the returned
            // cursor.
            AppLogger.logException(e);
        }
        return cursor;
    }

    private void showLocationPicker() {
        try {
            LocationTracker.getInstance().setActivity(activity).setHighAccuracy(false).addListener(this).start();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Geocoder lookups block, so this runs on the worker thread started in the item click handler;
     * it returns null when there is no match or the lookup fails.
     */
    private LatLng geocodeAddress(String address) {
        Geocoder geocoder = new Geocoder(activity);
        try {
            List<Address> results = geocoder.getFromLocationName(address, 1);
            if (results != null && !results.isEmpty()) {
                Address result = results.get(0);
                return new LatLng(result.getLatitude(), result.getLongitude());
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }

    /**
     * JSONObject.isNull is also true for a missing key, so both absent and JSON-null values give
     * "" instead of the "null" text.
     */
    private String optStringOrEmpty(JSONObject json, String key) {
        try {
            if (json.isNull(key)) {
                return "";
            }
            return json.optString(key);
        } catch (Exception e) {
            AppLogger.logException(e);
            return "";
        }
    }

    /**
     * Used when Play services are unavailable; the screen then works with the text field and the
     * location button only.
     */
    private void removeMapFragment(SupportMapFragment mapFragment) {
        if (mapFragment != null) {
            try {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.remove(mapFragment);
                transaction.commit();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * The tracker starts before the map is ready; onLocation ignores fixes while map is null, and
     * the listener stays registered until a fix arrives after the map is set.
     */
    private void initMap(SupportMapFragment mapFragment) {
        if (mapFragment != null) {
            showLocationPicker();
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    // If neither location permission is granted, the map is kept but without the
                    // my-location layer or tap handling.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != 0
                            && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != 0) {
                        return;
                    }
                    map.setMyLocationEnabled(true);
                    map.setOnMyLocationButtonClickListener(HomeLocation.this);
                    map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            if (latLng != null) {
                                currentLatLng = latLng;
                                // Only the coordinates matter for reverse geocoding, so the
                                // provider name is left empty.
                                Location location = new Location("");
                                location.setLatitude(currentLatLng.latitude);
                                location.setLongitude(currentLatLng.longitude);
                                reverseGeocode(location);
                            }
                        }
                    });
                }
            });
        }
    }

    public static HomeLocation newInstance() {
        return new HomeLocation();
    }

    /**
     * A null response is ignored; a body that is not valid JSON throws to onApiResponse, which
     * logs it.
     */
    private void parsePlacesResponse(Object response) throws JSONException {
        if (response != null) {
            JSONObject json = new JSONObject(response.toString());
            // Any other status text is shown raw in a snackbar and the dropdown is emptied.
            if ("OK".equalsIgnoreCase(json.optString("status"))) {
                JSONArray predictions = json.optJSONArray("predictions");
                if (predictions != null && predictions.length() > 0) {
                    MatrixCursor cursor = buildSuggestionCursor(predictions);
                    suggestionAdapter.changeCursor(cursor);
                    suggestionAdapter.notifyDataSetChanged();
                } else {
                    suggestionAdapter.changeCursor(null);
                    suggestionAdapter.notifyDataSetChanged();
                }
            } else {
                activity.showSnackbar(json.optString("status"));
                suggestionAdapter.changeCursor(null);
                suggestionAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setSubmitEnabled(boolean enabled) {
        try {
            if (enabled) {
                submitButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.next_submit_orange));
            } else {
                submitButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.next_submit_grey));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * ReverseGeocodeTask delivers its result to AddressResultReceiver.onReceiveResult.
     */
    private void reverseGeocode(Location location) {
        if (addressReceiver == null) {
            addressReceiver = new AddressResultReceiver(null);
        }
        new ReverseGeocodeTask(activity, location, addressReceiver).start();
    }

    @Override
    public void onApiResponse(int requestId, Object response, boolean isError, Object tag) {
        super.onApiResponse(requestId, response, isError, tag);
        // Id 1 is the one fetchPlacePredictions passes to UrlFetcher; other ids are handled only
        // by the superclass.
        if (requestId == 1) {
            try {
                parsePlacesResponse(response);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            return;
        }
        return;
    }

    @Override
    public void onError(String message, int errorCode) {
        try {
            // This fragment is passed as the dialog's listener, so dismissing it reaches onEvent.
            activity.showSubMessageDialog(2131559000, R.drawable.location_failed, "", message, -1, activity.getString(R.string.str_ok), "", this, null, "", false);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onLocation(final JSONObject data, String tag) {
        try {
            if (map != null) {
                // The tracker may call back off the main thread, so map and view changes are
                // posted to the UI thread.
                activity.runOnUiThread(() -> {
                    try {
                        LatLng latLng = new LatLng(data.getDouble("latitude"), data.getDouble("longitude"));
                        latitude = latLng.latitude;
                        longitude = latLng.longitude;
                        // Unregistering after the first fix stops later fixes from overwriting a
                        // tapped or chosen address; showLocationPicker registers again.
                        LocationTracker.getInstance().removeListener(HomeLocation.this);
                        // The watcher is detached while the tracker's address is set, so no
                        // prediction request starts for it.
                        addressInput.removeTextChangedListener(textWatcher);
                        addressInput.setText(data.optString("address"), false);
                        addressInput.addTextChangedListener(textWatcher);
                        setSubmitEnabled(true);
                        map.clear();
                        map.addMarker(new MarkerOptions().position(latLng).title(data.optString("address")));
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10.0f));
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        showLocationPicker();
        // The picker is restarted, and false lets the map move to the location as well.
        return false;
    }

    @Override
    public void onLocationError(int errorCode) {
    }

    @Override
    public void onEvent(int eventType, Object data) {
        // Event -1 forwards key code 4 to the activity, the same step onProfileLoaded uses to
        // leave the screen.
        if (eventType == -1) {
            activity.onKeyDown(4, null);
        }
    }

    @Override
    public void onStatusEvent(int statusCode, Object data) {
    }

    /**
     * Fills the URL template's placeholders and sends request id 1; for example, query "12 Main
     * St" is encoded as "12%20Main%20St", and the language is "my" when the activity language is
     * "2", otherwise "en".
     */
    public void fetchPlacePredictions(String query) {
        String language = "en";
        String lang = activity.getLanguage();
        String url = ApiUrls.getInstance().getUrl("places_url")
                .replace("(KEY)", "YOUR_PLACES_API_KEY")
                .replace("(INPUT)", Uri.encode(query))
                .replace("(LANG)", lang.equalsIgnoreCase("2") ? "my" : language);
        UrlFetcher fetcher = new UrlFetcher(activity, this);
        fetcher.fetch(1, url);
    }

    @Override
    public void onProfileLoaded(JSONObject result) {
        try {
            // The address is read and plus signs turned into spaces before the field is cleared on
            // the next line; swapping these would save an empty address.
            String address = addressInput.getText().toString().trim().replaceAll("\\+", " ");
            addressInput.setText("", false);
            setSubmitEnabled(false);
            activity.showSubMessageDialog(2131559000, R.drawable.ic_location, "", result.optString("status_desc"), -1, activity.getString(R.string.str_ok), "", null, null, "", false);

            // Stored as text by string concatenation, for example 1.5 becomes "1.5".
            SecurePrefs.getInstance(activity).putString("latitude", "" + latitude);
            SecurePrefs.getInstance(activity).putString("longitude", "" + longitude);

            if (addressInput != null) {
                SecurePrefs.getInstance(activity).putString("homeaddr", address);
            }
            activity.onKeyDown(4, null);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Receives ReverseGeocodeTask results; with a null Handler, onReceiveResult runs on the
     * sender's thread, which is why all UI work is posted with runOnUiThread.
     */
    private class AddressResultReceiver extends ResultReceiver {
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(final int resultCode, final Bundle resultData) {
            try {
                activity.runOnUiThread(() -> {
                    try {
                        // Any nonzero result code clears the field and greys the button; a zero
                        // code without a location leaves both unchanged.
                        if (resultCode != 0) {
                            addressInput.setText("", false);
                            setSubmitEnabled(false);
                            return;
                        }

                        Location loc = (Location) resultData.getParcelable("location");
                        if (loc != null) {
                            LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                            latitude = latLng.latitude;
                            longitude = latLng.longitude;

                            String address = resultData.getString("address");
                            addressInput.setText(address, false);
                            setSubmitEnabled(true);

                            if (map != null) {
                                map.clear();
                                map.addMarker(new MarkerOptions().position(latLng).title(address));
                                // Keeps the user's current zoom, unlike the fixed zoom of 10 used
                                // by the tracker and suggestion paths.
                                float zoom = map.getCameraPosition().zoom;
                                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                });
            } catch (Exception e) {
                // Only failures while posting reach this block; errors inside the posted task are
                // caught and logged there.
                AppLogger.logException(e);
                addressInput.setText("");
                setSubmitEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.save_btn) {
                String address = addressInput.getText().toString().trim();
                // At least three trimmed characters, matching the watcher's threshold; shorter
                // text does nothing.
                if (address.length() >= 3) {
                    JSONObject requestBody = new JSONObject();
                    requestBody.put("nickname", SecurePrefs.getInstance(activity).getString("nickname"));
                    requestBody.put("latitude", latitude);
                    requestBody.put("longitude", longitude);
                    requestBody.put("homeaddr", address);
                    requestBody.put("firstlogin", "C");

                    Dictionary headers = new HeaderMap();
                    headers.put("latitude", "" + latitude);
                    headers.put("longitude", "" + longitude);
                    headers.put("homeaddr", address);

                    // Plus signs become spaces, for example "12+Main+St" becomes "12 Main St", and
                    // the cleaned text overwrites homeaddr in both maps.
                    if (!TextUtils.isEmpty(address)) {
                        address = address.replaceAll("\\+", " ");
                        headers.put("homeaddr", address);
                        requestBody.put("homeaddr", address);
                    }
                    // The listener is registered before the update so the result reaches
                    // onProfileLoaded; onDetach removes it.
                    UserProfileManager.getInstance().addListener(this).updateProfile(activity, requestBody, 100, true);
                }
            } else if (v.getId() == R.id.location_image) {
                showLocationPicker();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        // The restricted list must be loaded before the watcher, added in onViewCreated, first
        // runs.
        stopWords = AppUtils.getRestrictedChars(activity);
        return inflater.inflate(R.layout.home_location, container, false);
    }

    @Override
    public void onDetach() {
        // Both managers are shared instances, so this fragment is unregistered to keep them from
        // calling back into a detached screen.
        super.onDetach();
        UserProfileManager.getInstance().removeListener(this);
        LocationTracker.getInstance().removeListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            super.onHiddenChanged(hidden);
            // The toolbar is restored whenever the screen is shown again, with the same values
            // onViewCreated uses.
            if (!hidden) {
                listener.updateToolbar(R.color.black80, true, true, AppStringsManager.getInstance().getStringOrResource(activity, "mhl", R.string.mhl), R.drawable.round_close_button);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            submitButton = (TextView) view.findViewById(R.id.save_btn);
            submitButton.setOnClickListener(this);

            int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.googleMap);
            // 0 is the library's success value; any other status removes the map fragment.
            if (playServicesStatus == 0) {
                initMap(mapFragment);
            } else {
                removeMapFragment(mapFragment);
            }

            view.findViewById(R.id.location_image).setOnClickListener(this);

            // Starts with no cursor; parsePlacesResponse swaps in each new one via changeCursor.
            suggestionAdapter = new CursorRowAdapter(activity, R.layout.auto_complete_list_row, null, cursorColumns, null, -1000);
            addressInput = (AutoCompleteTextView) view.findViewById(R.id.spinner);
            // The dropdown spans the full screen width instead of the field's width.
            addressInput.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);
            addressInput.setAdapter(suggestionAdapter);
            addressInput.setDropDownVerticalOffset(3);
            addressInput.setThreshold(3);
            addressInput.addTextChangedListener(textWatcher);
            // Fills the field with "name, desc" from the chosen row, then geocodes that text to
            // move the marker.
            addressInput.setOnItemClickListener((parent, v, position, id) -> {
                Object item = parent.getAdapter().getItem(position);
                if (item != null) {
                    try {
                        activity.closeKeyBoard(addressInput);
                        Cursor cursor = (Cursor) item;
                        String street = cursor.getString(cursor.getColumnIndex("name"));
                        String city = cursor.getString(cursor.getColumnIndex("desc"));
                        // The watcher is off during setText so the chosen text does not trigger
                        // another prediction request.
                        addressInput.removeTextChangedListener(textWatcher);
                        addressInput.setText(street + ", " + city, false);
                        addressInput.addTextChangedListener(textWatcher);
                        // Places the caret after the last character of the inserted address.
                        addressInput.setSelection(addressInput.getText().toString().length());
                        setSubmitEnabled(true);

                        // The geocoder is called on a background thread. If it finds nothing, the
                        // text changes but latitude and longitude keep their earlier values, which
                        // may be 0.0.
                        new Thread(() -> {
                            final LatLng geocoded = geocodeAddress(street + ", " + city);
                            if (geocoded != null) {
                                activity.runOnUiThread(() -> {
                                    try {
                                        latitude = geocoded.latitude;
                                        longitude = geocoded.longitude;
                                        if (map != null) {
                                            map.clear();
                                            map.addMarker(new MarkerOptions().position(geocoded).title(street + ", " + city));
                                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(geocoded, 10.0f));
                                        }
                                    } catch (Exception e) {
                                        AppLogger.logException(e);
                                    }
                                });
                            }
                        }).start();
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            });

            listener.updateToolbar(R.color.black80, true, true, AppStringsManager.getInstance().getStringOrResource(activity, "mhl", R.string.mhl), R.drawable.round_close_button);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
