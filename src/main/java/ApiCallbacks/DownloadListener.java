package ApiCallbacks;

import android.content.Context;

import org.json.JSONObject;

/** Progress and outcome of a file upload or download (state 1 progress, 2 success, 0/-1 error). */
public interface DownloadListener {

    void onUploadEvent(Context context, int status, int current, int total, Object data, int tag, String name,
                       JSONObject extra);
}
