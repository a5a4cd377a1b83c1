package callback;

import v4.ApiError;

/**
 * What app.network.ApiClient hands its answer to: the parsed response (of the class the request
 * named) or the error. The view models (through BaseViewModel) and the services' callers implement it.
 */
public interface ResponseCallback {

    void onResponse(int requestId, Object response, boolean isCached, Object extra);

    void onError(ApiError error);
}
