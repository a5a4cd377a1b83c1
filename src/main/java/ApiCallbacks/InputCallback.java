package ApiCallbacks;

/** Told when a form's input is cleared, with the new value. */
public interface InputCallback {

    void onReset(String value);
}
