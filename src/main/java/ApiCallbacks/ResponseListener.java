package ApiCallbacks;

/**
 * Receives the outcome of a server request: the response (or its cached copy) under the
 * request's id, or the error text.
 */
public interface ResponseListener {

    void onApiResponse(int requestId, Object response, boolean fromCache, Object extra);

    void onError2(int requestId, String error);
}
