/*
 * Holds a geographic point with an address and a distance in meters, built from a Places result
 * plus map bounds or from JSON, and written back to JSON under short keys. The distance is the
 * north-south height of the given bounds, not a distance to the point itself.
 */
package com.mitanix.dimelosdk.Models;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.compat.Place;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Location implements Serializable {
  public String address;
  public float distance;
  public double latitude;
  public double longitude;

  private static class JSONField {
    static final String ADDRESS = "address";
    static final String DISTANCE = "d";
    static final String LATITUDE = "lat";
    static final String LONGITUDE = "lng";
  }

  public Location(Place place, LatLngBounds bounds) {
    // A null address becomes the literal string "null" through String.valueOf.
    address = String.valueOf(place.getAddress());
    latitude = place.getLatLng().latitude;
    longitude = place.getLatLng().longitude;
    distance = distanceTo(bounds);
  }

  public Location(JSONObject json) {
    parseJson(json);
  }

  // North-south span of the bounds, measured along the center longitude.
  private float distanceTo(LatLngBounds bounds) {
    double lon = bounds.getCenter().longitude;
    double lat = bounds.southwest.latitude;
    double lat2 = bounds.northeast.latitude;
    float[] res = new float[1];
    // distanceBetween writes meters into res[0]; bounds spanning 0.01 degrees of latitude give
    // roughly 1.1 km.
    android.location.Location.distanceBetween(lat, lon, lat2, lon, res);
    return res[0];
  }

  /**
   * Each value is read as a string and then parsed, so numbers and numeric strings both work;
   * non-numeric text throws NumberFormatException, which is not caught here.
   */
  private void parseJson(JSONObject json) {
    try {
      if (json.has(JSONField.ADDRESS)) {
        address = json.getString(JSONField.ADDRESS);
      }
      if (json.has(JSONField.DISTANCE)) {
        distance = Float.valueOf(json.getString(JSONField.DISTANCE));
      }
      if (json.has(JSONField.LATITUDE)) {
        latitude = Double.valueOf(json.getString(JSONField.LATITUDE));
      }
      if (json.has(JSONField.LONGITUDE)) {
        longitude = Double.valueOf(json.getString(JSONField.LONGITUDE));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put(JSONField.ADDRESS, address);
      json.put(JSONField.DISTANCE, distance);
      json.put(JSONField.LATITUDE, latitude);
      json.put(JSONField.LONGITUDE, longitude);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return json;
  }

  /**
   * Prints the address followed by the coordinates, for example "Park (1.5, 2.5)".
   */
  @Override public String toString() {
    return address + " (" + latitude + ", " + longitude + ")";
  }
}
