package app.network;

import ApiCallbacks.DownloadListener;
import app.core.HeaderMap;
import app.core.SignatureHelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;

import org.json.JSONObject;

/**
 * Uploads one document image as multipart form data to a full URL (the transfer and NRC forms name
 * theirs), with the caller's headers, on a background thread. The listener hears on the main thread:
 * state 2 with the server's answer when its status_code is "0", state -1 with the message otherwise;
 * both carry the slot index given to upload and the file name.
 */
public class FileUploadTask {
    private final Context context;
    private final DownloadListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HeaderMap headers = new HeaderMap();
    private String fileName = "";
    private String displayName = "";
    private volatile boolean cancelled;

    public FileUploadTask(Context context, DownloadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setFileNames(String fileName, String displayName) {
        this.fileName = fileName == null ? "" : fileName;
        this.displayName = displayName == null ? "" : displayName;
    }

    public void setHeaders(HeaderMap headers) {
        this.headers = headers;
    }

    /** mimeType goes into the part header as the form's uploaders write it ("" leaves it out). */
    public void upload(String mimeType, int index, String url, String filePath, String authToken) {
        new Thread(() -> {
            try {
                String answer = send(mimeType, url, filePath.replace("file://", ""), authToken);
                JSONObject result = new JSONObject(answer);
                if (cancelled) return;
                if ("0".equals(result.optString("status_code"))) {
                    deliver(2, answer, index);
                } else {
                    deliver(-1, result.optString("status_desc"), index);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
                if (!cancelled) deliver(-1, context.getString(R.string.response_exception), index);
            }
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }

    private String send(String mimeType, String url, String path, String authToken) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(60000);
        conn.setReadTimeout(60000);
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
        conn.setRequestProperty("X-IMI-OAUTH", authToken);
        conn.setRequestProperty("X-IMI-UID", "" + System.currentTimeMillis());
        conn.setRequestProperty("X-IMI-HASH", new SignatureHelper().sha512Hex(fileName + "&salt=" + new SignatureHelper().oddChars(authToken)));
        for (Enumeration<?> e = headers.keys(); e.hasMoreElements(); ) {
            String key = e.nextElement().toString();
            conn.setRequestProperty(key, String.valueOf(headers.get(key)));
        }
        try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
            out.writeBytes("--*****\r\nContent-Disposition: form-data; name=\"uploaded_file\";filename=\""
                    + displayName + "\";" + mimeType + "\r\n\r\n");
            out.write(Files.readAllBytes(Paths.get(path)));
            out.writeBytes("\r\n--*****--\r\n");
        }
        try (InputStream in = conn.getResponseCode() == 200 ? conn.getInputStream() : conn.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8.name());
        }
    }

    private void deliver(int state, Object data, int index) {
        mainHandler.post(() -> listener.onUploadEvent(context, state, 0, 0, data, index, fileName, null));
    }
}
