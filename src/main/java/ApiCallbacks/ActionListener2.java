package ApiCallbacks;

/** Receives the number entered in a gift or recipient dialog, with the data the dialog was opened with. */
public interface ActionListener2 {

    void onNumberSubmitted(String data, String msisdn);
}
