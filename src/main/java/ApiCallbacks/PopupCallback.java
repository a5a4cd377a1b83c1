package ApiCallbacks;

import java.util.HashMap;

/** Told when each popup of a multi-popup section has loaded; allDone once all have. */
public interface PopupCallback {

    void onComplete(String sectionId, boolean allDone, HashMap popups);
}
