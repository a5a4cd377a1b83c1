package v4;

/**
 * A failed request as app.network.ApiClient reports it to its ResponseCallback: which request,
 * the message to show and the status code (-1000 and -2000 for the app's network errors).
 */
public class ApiError {

    private final int requestId;
    private final String message;
    private final int code;

    public ApiError(int requestId, String message, int code) {
        this.requestId = requestId;
        this.message = message;
        this.code = code;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
