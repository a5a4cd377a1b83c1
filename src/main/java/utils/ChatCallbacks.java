package utils;

import android.net.Uri;

/** The conversation's side of a file download: the saved file is offered to other apps. */
public interface ChatCallbacks {
    void onShareRequested(Uri resolvedPath);
}
