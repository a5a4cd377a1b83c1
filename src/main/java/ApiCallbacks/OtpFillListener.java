package ApiCallbacks;

/** Receives the one-time code read from an incoming SMS. */
public interface OtpFillListener {

    void onOtpReceived(String otp);
}
