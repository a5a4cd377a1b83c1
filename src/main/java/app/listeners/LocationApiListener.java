package app.listeners;

/** Hears LocationAPI: a fix (with its address when reverse geocoding is on), the GPS switching, the location-settings prompt's outcome and errors. */
public interface LocationApiListener {

    void onLocationReceived(double lat, double lng, double speed, Object address);

    void onGpsStateChanged(boolean enabled);

    /** 0: a provider is on; 1: the user opened the location settings; 2: the user declined. */
    void onLocationSettingsStatus(int status);

    default void onLocationError(String message) {
    }
}
