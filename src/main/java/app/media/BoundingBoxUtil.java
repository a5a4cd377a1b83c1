package app.media;

/**
 * Calculates the bounding box around a point
 * from latitude, longitude and radius.
 */
public abstract class BoundingBoxUtil {
    /**
     * Calculate bounding box with latitude and longitude
     * Return {@see double[]} in format {minLatitude, minLongitude, maxLatitude, maxLongitude}
     * */
    public static double[] boundingBox(double latitude, double longitude, double radius) {
        // Radius is in metres; about 110.574 km per degree of latitude.
        double latdiffLat = radius / 1000.0 / 110.574235;
        // A degree of longitude shrinks with cos(latitude), so the width grows toward the poles
        // and becomes unbounded at ±90°.
        double latdiffLon = radius / 1000.0 / (110.572833 * Math.cos(Math.toRadians(latitude)));
        return new double[]{latitude - latdiffLat, longitude - latdiffLon,
                latitude + latdiffLat, longitude + latdiffLon};
    }
}
