package app.listeners;

/**
 * Told by LocationAPI what the location providers report: a fix (with the looked-up address when
 * reverse geocoding is on), a provider message, the GPS switch, and the location-settings check
 * (0 satisfied, 1 resolvable, 2 not available).
 */
public interface LocationApiListener {

    void onLocationChanged(double lat, double lng, double speed, Object address);

    void onReady(Object provider);

    void onPassiveChanged(boolean enabled);

    void onError(int status);
}
