package ApiCallbacks;

import android.content.Intent;

/** Receives what a scanner screen read (text and result intent) under its request code. */
public interface CallbackListener {

    void onTextResult(int requestCode, String text, Intent data);
}
