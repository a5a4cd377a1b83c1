package com.pelnora.selfcare.utils;

import com.clevertap.android.sdk.displayunits.model.CleverTapDisplayUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one CleverTap display unit in a static field shared by all callers.
 */
public abstract class DisplayUnitHolder {
    private static CleverTapDisplayUnit displayUnit;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        private  static CleverTapDisplayUnit getDisplayUnit() {
            return displayUnit;
        }

        // Always returns an empty array; the unit's JSON is read but not used.
        public final  JSONArray getDisplayArray(String type) {
            // The JSON is null if no display unit has been stored.
            CleverTapDisplayUnit unit = getDisplayUnit();
            JSONObject jsonObject = unit != null ? unit.getJsonObject() : null;
            return new JSONArray();
        }

    }
}
