// Part of the backend stand-in (see BackendServer): one API path's answer, computed from the call.
package backend;

import org.json.JSONObject;

public interface Endpoint {
    JSONObject answer(Call call) throws Exception;
}
