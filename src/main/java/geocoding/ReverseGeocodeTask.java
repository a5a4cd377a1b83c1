package geocoding;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.List;
import java.util.Locale;

/**
 * Looks the location's address up with the Geocoder on its own thread and sends it to the
 * receiver: code 0 with "location" and "address" (the address lines joined by ", "), code 1 with
 * "message" when there is no location, no address or the lookup fails.
 */
public class ReverseGeocodeTask extends Thread {
    private final Context context;
    private final Location location;
    private final ResultReceiver receiver;

    public ReverseGeocodeTask(Context context, Location location, ResultReceiver receiver) {
        this.context = context;
        this.location = location;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        Bundle result = new Bundle();
        try {
            if (location == null) {
                fail(result, "No location");
                return;
            }
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                fail(result, "No address found");
                return;
            }
            Address address = addresses.get(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (i > 0) {
                    text.append(", ");
                }
                text.append(address.getAddressLine(i));
            }
            result.putParcelable("location", location);
            result.putString("address", text.toString());
            receiver.send(0, result);
        } catch (Exception e) {
            fail(result, e.getMessage());
        }
    }

    private void fail(Bundle result, String message) {
        result.putString("message", message);
        receiver.send(1, result);
    }
}
