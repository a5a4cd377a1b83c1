package ApiCallbacks;

/**
 * Receives the choice made in a dialog or sheet: {@link #onEvent} for the positive action
 * (confirm, OK, done), {@link #onStatusEvent} for the negative one (cancel, dismiss, error).
 */
public interface ActionListener {

    void onEvent(int requestId, Object data);

    void onStatusEvent(int requestId, Object data);
}
