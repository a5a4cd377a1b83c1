package ActivityResultHelper;

import android.app.Activity;

import listeners.ApiListener;

/** Makes the media picker a screen uses for its photo and file requests. */
public final class Builder {

    private Builder() {
    }

    public static ActivityResultDelegate create(Activity activity, ApiListener listener) {
        return new ActivityResultDelegate(activity, listener);
    }
}
