package listeners;

import android.content.Intent;

/** Receives the result of a picker (camera, gallery, file) started for a request code, with its metadata. */
public interface ApiListener {

    void onActivityResult(int requestCode, int resultCode, Intent data, Object metaData);
}
