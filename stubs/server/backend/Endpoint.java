// Part of the backend stand-in (see BackendServer): one API path's answer, computed from the call.
package backend;

import org.json.JSONObject;

public interface Endpoint {
    /** A JSONObject; a JSONArray where the app reads a bare list. */
    Object answer(Call call) throws Exception;
}
