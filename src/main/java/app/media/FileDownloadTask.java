/*
 * Downloads a file by URL, saves it under the app's external files directory, then passes a
 * FileProvider content URI to the chat callback for sharing. doInBackground only enqueues a Volley
 * request and returns true at once; the download, the save and the callback happen later in the
 * response listener. The first parameter is the URL and the second the target file name. Failures
 * are logged and produce no callback.
 */
package app.media;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import utils.ChatCallbacks;
import com.mitanix.dimelosdk.helpers.DimeLog;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class FileDownloadTask extends AsyncTask<String, Void, Boolean> {
    /**
     * One queue is shared by all tasks and created lazily from the application context.
     */
    private static RequestQueue requestQueue;
    private FragmentActivity activity;
    private final ChatCallbacks callback;

    public FileDownloadTask(FragmentActivity activity, ChatCallbacks callback) {
        this.activity = activity;
        this.callback = callback;
    }

    protected Boolean downloadFile(final String... params) {
        VolleyByteRequest bytesReq = new VolleyByteRequest(Request.Method.GET, params[0], new Response.Listener<byte[]>() {
            public void saveFile(byte[] fileBytes) {
                // A null body writes nothing and triggers no callback.
                if (fileBytes != null) {
                    try {
                        //saving file
                        File baseDir = activity.getExternalFilesDir(null);
                        // getExternalFilesDir returns null when shared storage is unavailable; the
                        // resulting exception is logged by the catch below.
                        File file = new File(baseDir.getAbsolutePath(), params[1]);
                        // Rejects names such as ../other.txt that canonicalize outside the folder;
                        // the thrown IOException is logged like any other failure.
                        if (!isInsideDirectory(baseDir, file)) {
                            throw new IOException("File name resolves outside of the download folder: " + params[1]);
                        }
                        // An existing file with the same name is truncated and overwritten.
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            fos.write(fileBytes);
                        } finally {
                            fos.close();
                        }

                        // The authority must match the FileProvider declared as
                        // <package>.mitanix.fileprovider.
                        Uri contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".mitanix.fileprovider", file);
                        callback.onShareRequested(contentUri);
                    } catch (Exception e) {
                        DimeLog.error("Error", e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onResponse(byte[] response) {
                saveFile(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DimeLog.error("Error", error.getLocalizedMessage());
            }
        }, null);

        //Adding request to request queue
        getRequestQueue(activity.getApplicationContext()).add(bytesReq);
        // True only means the request was queued, not that the download succeeded.
        return true;
    }

    /**
     * Synchronized so that concurrent first calls create a single queue.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
        }
        return requestQueue;
    }


    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling such as /data/files2/a from matching the base
        // /data/files.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }


    @Override
    protected Boolean doInBackground(String... strings) {
        return downloadFile(strings);
    }
}
