/*
 * Pluggable reader for FwJson: canDeserialize claims a Type, deserialize reads a value of that
 * type under key, and setFwJson supplies the FwJson.
 */
package com.zendevia.json;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public interface Deserializer {
    boolean canDeserialize(Type type);

    Object deserialize(Type type, String key, JSONObject json) throws ClassNotFoundException, JSONException;

    void setFwJson(FwJson fwJson);
}
