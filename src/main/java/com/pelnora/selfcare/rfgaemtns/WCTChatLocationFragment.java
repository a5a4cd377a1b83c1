/*
 * Lets the user share a map position in a chat as a location message. onCreateView wires the send
 * button and calls initMap, which registers with the shared LocationTracker and requests the map.
 * A fix that arrives once the map exists places a marker and unregisters the listener. Once the
 * map tiles load, resolveAddress runs on a new thread and sets lat, lng and addressText. Pressing
 * send takes a map snapshot, saveSnapshot writes it as a JPEG, and sendLocationMessage packs the
 * coordinates, address, link and file path into a ChatMessage for the chat fragment, then goes
 * back.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.core.ApiUrls;
import app.core.AppStringsManager;
import app.core.LocationTracker;
import app.chatstore.ChatMessage;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.CryptoDateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a point on a map and sends it to the chat as a location message. The message carries a
 * snapshot file, coordinates and address. lat, lng and addressText start at 0.0, 0.0 and "". They change
 * only when a location fix arrives or the map is tapped.
 */
public class WCTChatLocationFragment extends Parent implements View.OnClickListener, LocationTracker.LocationListener {
    /**
     * Stays null until the getMapAsync callback runs, so takeSnapshot and onLocation do nothing
     * before then.
     */
    private GoogleMap map;
    /**
     * Written only in resolveAddress, so a message sent before a fix has been handled and the map
     * has loaded carries 0.0, 0.0 in its URL, payload and file name.
     */
    private double lat = 0.0, lng = 0.0;
    private String addressText = "";

    /**
     * The snapshot arrives asynchronously, so saving and sending happen in its callback; if the
     * map is not ready, pressing send has no effect.
     */
    private void takeSnapshot() {
        if (map != null) {
            // If saveSnapshot returns null, the message is still sent, and JSONObject.put with a
            // null value leaves the filePath key out of the payload.
            map.snapshot(bitmap -> sendLocationMessage(saveSnapshot(bitmap)));
        }
    }

    /**
     * Reverse-geocodes a tapped point into the comma-joined addressText string. lat and lng are updated
     * before the lookup, so a failed lookup still moves the sent coordinates but leaves the
     * previous address.
     */
    private void resolveAddress(LatLng latLng) {
        try {
            lat = latLng.latitude;
            lng = latLng.longitude;
            // Runs on a worker thread started from onLocation, because getFromLocation blocks. A
            // lookup that throws, such as with no geocoder service, is caught below.
            Geocoder geocoder = new Geocoder(requireContext(), Locale.getDefault());

            List<Address> addressList = geocoder.getFromLocation(lat, lng, 1); // 1 indicates only the first address is needed

            if (addressList != null && !addressList.isEmpty()) {
                Address address = addressList.get(0); // Get the first address from the list

                StringBuilder sb = new StringBuilder();
                // The loop runs up to and including getMaxAddressLineIndex(), so every line is
                // included. An address whose max index is -1 adds no lines here.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    sb.append(address.getAddressLine(i)).append(","); // Concatenate address lines
                }
                // StringBuilder.append writes a null field as the text "null". For example, one
                // address line "12 Main St" with no postal code gives "12 Main
                // St,<feature>,<city>,null,<area>,<country>".
                sb.append(address.getFeatureName()).append(",").append(address.getLocality()).append(",")
                        .append(address.getPostalCode()).append(",").append(address.getAdminArea())
                        .append(",").append(address.getCountryName());

                // This replaces the address that onLocation took from the location fix.
                addressText = sb.toString();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * A null map fragment starts neither the tracker nor the map. The tracker starts before the
     * map is ready, so early fixes can arrive while map is still null.
     */
    private void initMap(SupportMapFragment mapFragment) {
        if (mapFragment != null) {
            // The tracker is a shared singleton. This listener is removed in onLocation after a
            // fix is handled, or in onDestroy.
            LocationTracker.getInstance()
                    .setActivity(activity)
                    .setHighAccuracy(false)
                    .addListener(this)
                    .start();
            mapFragment.getMapAsync(googleMap -> {
                this.map = googleMap;
                // The my-location layer is turned on only when fine or coarse permission is
                // already granted. No permission is requested here, and the map stays usable
                // without it.
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                map.setMyLocationEnabled(true);
            });
        }
    }

    public static WCTChatLocationFragment newInstance() {
        return new WCTChatLocationFragment();
    }

    /**
     * Writes to the app-specific external directory when storage is mounted and that directory
     * exists, and otherwise to internal files. Returns the absolute path, or null when writing
     * fails.
     */
    private String saveSnapshot(Bitmap bitmap) {
        String root = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File filesDir = activity.getExternalFilesDir(null);
            if (filesDir == null) {
                filesDir = activity.getFilesDir();
            }
            root = filesDir.getAbsolutePath();
        } else {
            root = activity.getFilesDir().getAbsolutePath();
        }

        // The file name records the time and coordinates, for example
        // "gps_<millis>_12.5_77.25_.JPEG" for lat 12.5 and lng 77.25.
        File imgFile = new File(root, "gps_" + System.currentTimeMillis() + "_" + lat + "_" + lng + "_.JPEG");

        try {
            if (imgFile.exists()) {
                imgFile.delete();
            }

            // A failure here is only logged. Opening the stream below tries to create the file
            // again, and a failure there reaches the user.
            imgFile.createNewFile();
        } catch (IOException e) {
            AppLogger.logException(e);
        }

        try (FileOutputStream fos = new FileOutputStream(imgFile)) {
            // JPEG at quality 90. The stream is closed even if an exception is thrown.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            return imgFile.getAbsolutePath();
        } catch (Exception e) {
            AppLogger.logException(e);
            // The user sees the exception message, and the null return sends the message without a
            // file path.
            activity.showSnackbar(e.getMessage());
        }

        return null;
    }

    @Override
    public void onLocation(JSONObject locationJson, String source) {
        try {
            // Fixes that arrive before the map is ready are skipped, and the listener stays
            // registered until a later fix comes or the fragment is destroyed.
            if (map != null) {
                activity.runOnUiThread(() -> {
                    try {
                        // The fix must hold latitude, longitude and address. A missing key makes
                        // getDouble or getString throw, which is logged, and the listener stays
                        // registered because removal comes after this.
                        LatLng position = new LatLng(locationJson.getDouble("latitude"), locationJson.getDouble("longitude"));
                        addressText = locationJson.getString("address");

                        // Stop listening
                        LocationTracker.getInstance().removeListener(this);

                        // Clearing first keeps a single marker on the map.
                        map.clear();

                        // Add marker
                        map.addMarker(
                                new MarkerOptions()
                                        .position(position)
                                        .title(locationJson.optString("address"))
                                        .draggable(false)
                        );

                        // Zoom
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 10));

                        // Gestures are enabled so the user can pan and zoom after the camera
                        // moves.
                        map.getUiSettings().setAllGesturesEnabled(true);

                        // The address lookup waits for the map tiles and runs on its own thread
                        // because the geocoder blocks. It is also the step that copies this
                        // position into lat and lng.
                        map.setOnMapLoadedCallback(() -> new Thread(() -> resolveAddress(position)).start());

                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Tracker errors are ignored, so the map keeps its default view and lat and lng stay
     * unchanged.
     */
    @Override
    public void onLocationError(int code) {
    }

    @Override
    public void onDestroy() {
        // The tracker singleton outlives this fragment, so the listener is removed before
        // destruction.
        LocationTracker.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * The id comes from the current millis. The payload JSON, stored as main info, holds loc_url,
     * latitude, longitude, address and filePath.
     */
    public void sendLocationMessage(String filePath) {
        try {
            ChatMessage chatMessage = new ChatMessage();

            chatMessage.setId(System.currentTimeMillis());
            chatMessage.setCreateTime(CryptoDateUtils.currentDateTimeIso());

            chatMessage.setMessageType("3");
            chatMessage.setSource("1");
            chatMessage.setSendStatus(1);

            // The configured base URL with "lat,lng" appended, for example base + "12.5,77.25".
            String locUrl = ApiUrls.getInstance().getUrl("wctLocationUrl") +
                    lat + "," + lng;

            // Set info with JSON
            JSONObject chatSubJson = new JSONObject();
            chatSubJson.put("loc_url", locUrl);
            chatSubJson.put("latitude", lat);
            chatSubJson.put("longitude", lng);
            chatSubJson.put("address", addressText);
            chatSubJson.put("filePath", filePath);
            chatMessage.setMainInfo(chatSubJson.toString());

            // The chat screen is found by using its class name as the fragment tag. If it is
            // absent, the message is dropped.
            WCTChatFragmentNew chatFragment = (WCTChatFragmentNew) activity.getSupportFragmentManager()
                    .findFragmentByTag(WCTChatFragmentNew.class.getName());

            if (chatFragment != null) {
                chatFragment.appendAndSend(chatMessage, locUrl);
            }

            // This screen closes whether or not the message reached a chat fragment.
            activity.onBackPressed();

        } catch (JSONException e) {
            // Android's JSONObject.put throws for NaN or infinite doubles. Such an exception is
            // rethrown unchecked here.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the send button is handled.
        if (id == R.id.tv_sendLoc) {
            takeSnapshot();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        AppUtils.toggleLanguage(activity);
        View mainView = inflater.inflate(R.layout.fragment_map_wct, container, false);

        TextView tvSendLocation = mainView.findViewById(R.id.tv_sendLoc);
        tvSendLocation.setOnClickListener(this);

        // The map is a child fragment in the inflated layout. If it is not found, initMap does
        // nothing.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        initMap(mapFragment);

        return mainView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the screen is shown again, the toolbar uses white and a different third flag from
        // the transparent setup in onViewCreated.
        if (!hidden) {
            listener.updateToolbar(R.color.white, true, false,
                    AppStringsManager.getInstance().getStringOrResource(activity,
                            "sharelocation", R.string.title_share_location), R.drawable.back_button);

            activity.onLocaleChecked(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // First toolbar setup, with a transparent color. A failure is logged and does not stop
            // the view.
            listener.updateToolbar(R.color.wcttransparent, true, true,
                    AppStringsManager.getInstance().getStringOrResource(activity,
                            "sharelocation", R.string.title_share_location), R.drawable.back_button);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
