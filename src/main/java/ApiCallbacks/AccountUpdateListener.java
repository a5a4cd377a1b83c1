package ApiCallbacks;

/** Receives the updated list of linked accounts (JSON text) after an edit. */
public interface AccountUpdateListener {

    void onAccountUpdated(String accounts);
}
