package callbacks;

import android.view.View;

/** Receives the confirm action of a PIN or details dialog, with the dialog's view and entered text. */
public interface OcrCallback {

    void onDialogAction(int requestId, View view, String text, Object data);
}
