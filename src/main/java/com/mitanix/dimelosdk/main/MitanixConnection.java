/*
 * Sends the SDK's HTTP calls through one Volley queue and holds back work until the device is
 * online and registration has succeeded. Ready work with nothing waiting runs at once. Other work
 * is stored as Runnables in a FIFO list, and that list is drained one entry per call to
 * processPending, mostly when a request finishes. register posts device details, applies the
 * returned settings and marks the connection ready, which starts draining. The static enabled
 * switch, set from server responses, makes most calls report a source-disabled error instead of
 * sending. init must supply the Mitanix objects before any request is added, because the queue
 * listeners, headers and URLs read them.
 */
package com.mitanix.dimelosdk.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.mitanix.dimelosdk.Models.Attachment;
import com.mitanix.dimelosdk.Models.Message;
import com.mitanix.dimelosdk.helpers.DimeLog;
import com.mitanix.dimelosdk.helpers.Image.CachedImageRequest;
import com.mitanix.dimelosdk.helpers.Image.ImageData;
import com.mitanix.dimelosdk.helpers.Image.ImageRequest;
import com.mitanix.dimelosdk.helpers.requests.ByteArrayMitanixRequest;
import com.mitanix.dimelosdk.helpers.requests.MitanixRequest;
import com.mitanix.dimelosdk.helpers.requests.JsonObjectMitanixRequest;
import com.mitanix.dimelosdk.helpers.requests.RequestQueueFactory;
import com.mitanix.dimelosdk.utilities.LruImageCache;
import com.mitanix.volley.DefaultRetryPolicy;
import com.mitanix.volley.Request;
import com.mitanix.volley.RequestQueue;
import com.mitanix.volley.Response;
import com.mitanix.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MitanixConnection {
    /**
     * processPending acts on these: CONNECTED runs the next entry, DISCONNECTED starts a register,
     * and CONNECTING does nothing.
     */
    final static int STATE_DISCONNECTED = 0,
            STATE_CONNECTING = 1,
            STATE_CONNECTED = 2;
    final Context context;

    private Mitanix mitanix;
    private Mitanix.MitanixInternal mitanixInternal;

    /**
     * state tracks registration and connected tracks the network; isReady needs both to be true.
     */
    private int state;
    private boolean connected;
    private RequestQueue requestQueue;
    /**
     * Request runners and image tasks share this one FIFO list, so their order of submission is
     * kept.
     */
    private List<Runnable> pendingRequests;
    CachedImageRequest imageRequest;
    /**
     * Stays 1 unless a register response carries maxParallelOpenThreads.
     */
    private int maxParallelThreads = 1;
    private final int defaultParallelLimit = 3;
    /**
     * Static, so a value set from one response's "active" field affects every instance.
     */
    public static boolean enabled = true;

    /**
     * Only the context is set here, so the add-listener callbacks need init to have supplied
     * mitanix before the first request is added.
     */
    MitanixConnection(Context context) {
        this.context = context;
        updateConnectivity();

        // Fires for each request added to this queue, reporting activity start. It adds the JWT
        // header only when the request is a MitanixRequest.
        requestQueue = RequestQueueFactory.newRequestQueue(context.getApplicationContext(), new RequestQueueFactory.OnPreAddRequestListener() {
            @Override
            public void onPreAddRequest(Request<?> request) {
                if (mitanix.getListener() != null)
                    mitanix.getListener().onNetworkActivityStarted(mitanix);
                if (!(request instanceof MitanixRequest)) {
                    return;
                }
                addJwtHeader((MitanixRequest<?>) request);
            }
        });
        pendingRequests = new LinkedList<>();

        CachedImageRequest.RequestConfiguration requestConfig = new CachedImageRequest.RequestConfiguration();
        // Image loads get their headers, JWT included, from addDefaultHeaders through this builder
        // listener rather than from addJwtHeader.
        requestConfig.builderListener = new ImageRequest.BuilderListener() {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                addDefaultHeaders(params);
                return params;
            }
        };
        imageRequest = new CachedImageRequest(requestConfig, this.requestQueue, new LruImageCache(LruImageCache.getDefaultCacheSize(context)));
    }

    /**
     * Starts at most the head entry per call. Each finished request that calls
     * notifyRequestFinished(true) then starts the next one, so entries run one after another in
     * insertion order.
     */
    private void processPending() {
        if (pendingRequests == null) {
            return;
        }

        if (state == STATE_CONNECTED) {
            if (pendingRequests.size() > 0) {
                Runnable runner = pendingRequests.get(0);
                // The entry is removed before it runs, so anything it triggers that inspects the
                // list no longer sees it.
                pendingRequests.remove(0);
                runner.run();
            }
        } else if (state == STATE_DISCONNECTED) {
            register(null);
        }
    }

    private boolean isReady() {
        // Connectivity is re-read on every check, so a stale connected flag cannot let work run
        // offline.
        updateConnectivity();
        return (state == STATE_CONNECTED && connected);
    }

    private void setReady() {
        state = STATE_CONNECTED;
        processPending();
    }

    /**
     * Regaining the network drains the list; losing it only records the flag.
     */
    void setConnected(boolean connected) {
        this.connected = connected;
        if (connected) {
            processPending();
        }
    }

    public void setState(int newState) {
        state = newState;
    }

    /**
     * Success paths pass true to start the next pending entry. Most error paths pass false,
     * leaving the list until setReady, setConnected(true) or another success drains it. The
     * activity-ended event fires either way.
     */
    final void notifyRequestFinished(boolean countRemove) {
        if (countRemove) {
            processPending();
        }
        if (mitanix.getListener() != null)
            mitanix.getListener().onNetworkActivityEnded(mitanix);
    }

    private void executeRequest(MitanixRequest<?> request) {
        // The tag lets cancelAll find the request. The retry policy gives a 30 s timeout and up to
        // 3 Volley retries; with a multiplier of 1 every attempt keeps the 30 s timeout.
        request.g0(false);
        request.setTag(this);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));

        requestQueue.add(request);
    }

    private void addJwtHeader(MitanixRequest<?> request) {
        String jwt = mitanix.getJwt();
        if (jwt != null) {
            request.addHeader("X-DML-JWT", jwt);
        }
    }

    private void addDefaultHeaders(HashMap<String, String> headers) {
        // getLanguage yields only the language code, for example "fr" for a French default locale,
        // and that code is sent as Accept-Language.
        String locale = Locale.getDefault().getLanguage();
        locale = locale.replace("_", "-");

        headers.put("Accept-Language", locale);
        headers.put("Accept", "application/json");
        headers.put("Accept-Charset", "utf-8");
        headers.put("Content-Type", "application/json");
        headers.put("X-Mitanix-Platform", "android");
        headers.put("X-Mitanix-Version", "2.1.0");

        String jwt = mitanix.getJwt();
        if (jwt != null) {
            headers.put("X-DML-JWT", jwt);
        }
    }

    /**
     * Writes one multipart part header, then either the input's string form when fileBuffer is
     * null, or the raw bytes of fileBuffer, in which case input is ignored. needBreakLine puts a
     * CRLF before the boundary, so parts after the first are separated. A null formField becomes
     * "file". An empty fileName leaves out the filename parameter; fileName must not be null.
     * Example: formField "message", fileName "" and type application/json give a header that ends
     * in the name "message", the Content-Type application/json line and the binary
     * transfer-encoding line, followed by a blank line.
     */
    private void writeMultipartPart(Object input, ByteArrayOutputStream response, byte[] fileBuffer, String formField, String mimeType, String fileName, boolean needBreakLine) throws IOException {
        final CharSequence boundary = "DMXMultipart83c4lq15a4Snje4na2h5kqt8lqr97sp219";
        String breakLine = needBreakLine ? "\r\n" : "";
        if (null == formField) {
            formField = "file";
        }
        String appendFileName = "";
        if (fileName.length() > 0) {
            appendFileName = String.format("; filename=\"%s\"", fileName);
        }
        String header = String.format("%s--%s\r\nContent-Disposition: form-data; name=\"%s\"%s\r\nContent-Type: %s\r\nContent-Transfer-Encoding: binary\r\n\r\n", breakLine, boundary, formField, appendFileName, mimeType);

        if (null == fileBuffer) {
            byte[] bytes = (header + input).getBytes(Charset.forName("UTF-8"));
            response.write(bytes);
        } else {
            byte[] bytes = header.getBytes(Charset.forName("UTF-8"));
            response.write(bytes);
            response.write(fileBuffer);
        }
    }

    private void enqueue(final MitanixRequest<?> request, ConnectionCallback<?> callback) {
        // onQueued is reported when the request is parked, not when it later runs.
        if (null != callback) {
            callback.onQueued();
        }

        Runnable runner = new Runnable() {
            @Override
            public void run() {
                executeRequest(request);
            }
        };
        pendingRequests.add(runner);
    }

    private String buildUrl(String url) {

        String hostname = mitanix.getHostName();
        if (hostname == null) {
            hostname = mitanix.getDomainName()+".messaging.mitanix.com";
        }

        String hostUrl = "https://" + hostname + "/api/" + "1.0" + url;
        return hostUrl;
    }

    /**
     * The callback is generic so that either callback interface can be passed. Anything that is
     * not a ConnectionCallback is cast to ImageDownloadCallback. The JSON text is parsed by the
     * two-argument constructor, which gives error and localizedError "Source disabled" and code 0,
     * because the text has no "status" key. A null callback, as register passes, only produces the
     * log line.
     */
    private <T> void notifyDisabled(T callback, String url) {
        if (url != null) {
            DimeLog.log("Request \"/" + url + "\" Error: " +
                    MitanixError.MITANIX_ERROR_SOURCE_DISABLED + " and Source disabled");
        }
        if (null != callback) {
            if (callback instanceof ConnectionCallback) {
                ((ConnectionCallback)callback).onError(
                        new MitanixError(
                                MitanixError.MITANIX_ERROR_SOURCE_DISABLED,
                                "{\"error\":\"Source disabled\", \"localizedError\":\"Source disabled\"}"));
            } else {
                ((ImageDownloadCallback)callback).onError(
                        new MitanixError(
                                MitanixError.MITANIX_ERROR_SOURCE_DISABLED,
                                "{\"error\":\"Source disabled\", \"localizedError\":\"Source disabled\"}"));
            }
        }
    }

    private void readMaxParallelThreads(JSONObject json) {
        // Only an explicit key changes the limit; a value that is not a number gives 1 through
        // optInt.
        if (!json.has("maxParallelOpenThreads")) {
            return;
        }

        maxParallelThreads = json.optInt("maxParallelOpenThreads", 1);
    }

    private void applySettings(JSONObject object) {
        // User config is applied first, then source info and the active flag, then the thread
        // limit.
        applyUserConfig(object);

        applySourceInfoAndActive(object);

        readMaxParallelThreads(object);
    }

    private void applySourceInfoAndActive(JSONObject object) {
        if (object.has("sourceInfo")) {
            // A malformed sourceInfo or active value is printed and skipped, so the remaining
            // settings are still applied.
            try {
                JSONObject jsonMessages = object.getJSONObject("sourceInfo");
                mitanix.internal.dataManager.getSourceInfo().update(jsonMessages);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (object.has("active")) {
            try {
                MitanixConnection.enabled = object.getBoolean("active");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void applyUserConfig(JSONObject object) {
        mitanix.internal.dataManager.getUserConfig().update(object, Mitanix.getInstance().getUnreadCountCallback());
    }

    /**************************************
     * Image requests
     */

    private void runOrQueueImage(Runnable runner, ImageDownloadCallback<ImageData> callback) {
        // Runs only when ready with nothing already waiting, so an image never jumps ahead of
        // queued work. Otherwise it is parked and waits for a later processPending. This method
        // does not drain the list itself.
        if (isReady() && pendingRequests.isEmpty()) {
            runner.run();
        } else {
            if (null != callback) {
                callback.onQueued();
            }

            pendingRequests.add(runner);
        }
    }

    public void downloadImage(String url, ImageDownloadCallback<ImageData> callback) {
        // No enabled check here, unlike downloadAttachmentPreview.
        runOrQueueImage(new ImageUrlTask(this, url, callback), callback);
    }

    public void downloadAttachmentPreview(Attachment attachment, ImageDownloadCallback<ImageData> callback) {
        if (!enabled) {
            notifyDisabled(callback, "previewURL");
            return;
        }

        runOrQueueImage(new AttachmentPreviewTask(this, attachment, callback), callback);
    }

    /********************
     * Generic request
     */

    private void sendOrQueue(MitanixRequest<?> request, ConnectionCallback<?> callback) {
        // onStart is reported first in every case. Ready with an empty list: sent at once. Ready
        // with entries waiting: appended, then the head is run, so order is kept. Not ready:
        // appended until setReady or setConnected(true) drains the list.
        if (null != callback) {
            callback.onStart();
        }

        if (isReady()) {
            if (pendingRequests.isEmpty()) {
                executeRequest(request);
            } else {
                enqueue(request, callback);
                processPending();
            }
        } else {
            enqueue(request, callback);
        }
    }

    /*************************
     * Mitanix requests
     */
    public int getMaxParallelThreads() {
        return maxParallelThreads;
    }

    public void getMessages(int amount, long from, long until, String threadUuid, final ConnectionCallback<JSONObject> callback) {
        if (!enabled) {
            notifyDisabled(callback, "messages");
            return;
        }

        String entryPoint = "/messages?";

        String url = buildUrl(entryPoint);
        List<String> params = new ArrayList<>();
        // threadUuid is sent only when the threads list is in use.
        if (mitanix.isUsingThreadsList() && null != threadUuid) {
            params.add("threadUuid="+threadUuid);
        }
        // A bound of 0 means unbounded and is left out. For example, from=100, until=0 and
        // amount=20 give "/messages?since=100&limit=20". Locale.US keeps the digits ASCII.
        if (0 != from) {
            params.add(String.format(Locale.US, "since=%d", from));
        }
        if (0 != until) {
            params.add(String.format(Locale.US, "until=%d", until));
        }
        params.add("limit=" + amount);

        url += TextUtils.join("&", params);

        ByteArrayMitanixRequest request = new ByteArrayMitanixRequest(Request.Method.GET, url, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                try {
                    DimeLog.log("Request \"/messages\" success: " + new String(response, "UTF-8"));

                    // On success and on a decode or parse failure alike, the finish is reported
                    // before the callback, so the next pending entry is started first.
                    JSONObject result = new JSONObject(new String(response, "UTF-8"));
                    notifyRequestFinished(true);
                    callback.onSuccess(result);
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                    notifyRequestFinished(true);
                    callback.onError(new MitanixError(MitanixError.MITANIX_ERROR_UNKNOWN, e.getLocalizedMessage(), e.getLocalizedMessage()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure ends the activity but does not start the next pending entry.
                notifyRequestFinished(false);
                callback.onError(MitanixError.fromVolleyError(error));
            }
        });

        DimeLog.log("Request \"/messages\" sent ! -> " + url);
        sendOrQueue(request, callback);
    }

    int getState() {
        return state;
    }

    /**
     * Must run before any request is added, because the queue listeners, headers and URL building
     * read mitanix.
     */
    void init(Mitanix mitanix, Mitanix.MitanixInternal mitanixInternal) {
        this.mitanix = mitanix;
        this.mitanixInternal = mitanixInternal;
    }

    void cancelAll() {
        // Only queue requests tagged in executeRequest match. Pending entries are dropped without
        // any callback.
        requestQueue.cancelAll(this);
        pendingRequests.clear();
    }

    boolean isConnected() {
        return connected;
    }

    public void getThreads(final ConnectionCallback<JSONObject> callback) {
        if (!enabled) {
            notifyDisabled(callback, "threads");
            return;
        }

        String url = buildUrl("/threads");
        ByteArrayMitanixRequest request = new ByteArrayMitanixRequest(
                Request.Method.GET, url, new Response.Listener<byte[]>() {
            // Each outcome calls notifyRequestFinished, so the activity event is ended.
            @Override
            public void onResponse(byte[] response) {
                try {
                    String responseStr = new String(response, "UTF-8");
                    DimeLog.log("Request \"/threads\" success: " + responseStr);

                    JSONObject result = new JSONObject(responseStr);
                    notifyRequestFinished(true);
                    callback.onSuccess(result);
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                    notifyRequestFinished(true);
                    callback.onError(new MitanixError(MitanixError.MITANIX_ERROR_UNKNOWN, e.getLocalizedMessage(), e.getLocalizedMessage()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyRequestFinished(false);
                callback.onError(MitanixError.fromVolleyError(error));
            }
        });
        sendOrQueue(request, callback);
    }

    public void markReadMessages(List<Message> messages, final ConnectionCallback<JSONObject> callback) {
        if (!enabled) {
            notifyDisabled(callback, "markReadMessages");
            return;
        }

        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        // The request carries the newest message date. An empty list sends an empty array with
        // lastReadMessageDate 0.
        long date = 0;

        for (Message message:messages) {
            date = Math.max(date, message.date);
            array.put(message.uuid);
            DimeLog.log("markReadMessages: add message: "+message.text);
        }

        try {
            json.put("readMessageUUIDs", array);
            json.put("lastReadMessageDate", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DimeLog.log("markReadMessages: messages: "+messages.size()+" and "+json);
        JsonObjectMitanixRequest request = new JsonObjectMitanixRequest(Request.Method.POST, buildUrl("/mark_messages"), json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DimeLog.log("markReadMessages: success: " + response);
                notifyRequestFinished(true);
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Here the callback is told before the finish is reported, which is the reverse of
                // the success path.
                MitanixError err = MitanixError.fromVolleyError(error);
                callback.onError(err);

                notifyRequestFinished(false);
            }
        });

        DimeLog.log("markReadMessages sent !");
        sendOrQueue(request, callback);
    }

    void updateConnectivity() {
        // A missing active network counts as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        connected = (activeNetwork != null && activeNetwork.isConnected());
    }

    /**
     * Sent straight to the queue, not through the pending list, because its success is what makes
     * the connection ready.
     */
    public void register(final ConnectionCallback<JSONObject> callback) {
        if (!enabled) {
            // When the source is disabled, only a log line is produced and the given callback is
            // never called.
            notifyDisabled(null, "register");
            return;
        }

        // State stays DISCONNECTED while the body is built. It moves to CONNECTING just before
        // sending, so processPending does not start a second register while this one is in flight.
        state = STATE_DISCONNECTED;

        JSONObject json = new JSONObject();

        try {
            // getLanguage and getUserName must not return null; empty values are left out of the
            // body.
            if (!this.mitanix.getLanguage().isEmpty())
                json.put("deviceToken", this.mitanix.getLanguage());

            if (!this.mitanix.getUserName().isEmpty())
                json.put("userName", this.mitanix.getUserName());

            json.put("deviceInfo", String.format("%s %s; %s", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE));
            json.put("appId", mitanixInternal.packageName);
            json.put("appVersion", mitanixInternal.appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectMitanixRequest request = new JsonObjectMitanixRequest(Request.Method.POST, buildUrl("/register"), json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                DimeLog.log("Register: success: " + response);
                applySettings(response);

                // setReady starts one pending entry and notifyRequestFinished(true) starts
                // another, so up to two entries begin after a successful register.
                setReady();
                notifyRequestFinished(true);

                if (null != callback) {
                    callback.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Falling back to DISCONNECTED makes the next processPending call start a new
                // register.
                state = STATE_DISCONNECTED;
                if (error != null && error.networkResponse != null) {
                    DimeLog.log("Register: failed: " + error.networkResponse.statusCode + " and "+new String(error.networkResponse.data));
                }
                notifyRequestFinished(false);

                if (null != callback) {
                    MitanixError err = MitanixError.fromVolleyError(error);
                    callback.onError(err);
                }
            }
        });

        state = STATE_CONNECTING;
        executeRequest(request);
    }

    public void sendMessage(final Message message, final ConnectionCallback<JSONObject> callback) {
        JSONObject messageJson = new JSONObject();
        // The context is captured at send time. On success it is cleared only if it is unchanged
        // since then, compared by its string form.
        final JSONObject messageContext = mitanix.getMessageContextInfo();
        try {
            messageJson.put("uuid", message.uuid);
            messageJson.put("sender", message.sender);
            if (null != message.text && !message.text.isEmpty()) {
                messageJson.put("text", message.text);
            }
            if (message.location != null) {
                messageJson.put("location", message.location.toJson());
            }
            if (message.attachments.count() > 0) {
                messageJson.put("attachments", message.attachments.toJson());
            }
            if (mitanix.getMessageContextInfo() != null) {
                messageJson.put("context", mitanix.getMessageContextInfo());
            }

            // Both fields must be non-empty for the reply fields to be added.
            if (message.imageUrl != null && message.imageUrl.length() > 0 &&
                    message.previewText != null && message.previewText.length() > 0) {
                messageJson.put("structured_reply_uuid", message.imageUrl);
                messageJson.put("in_reply_to_uuid", message.previewText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // The message JSON is the first part, with no leading CRLF. The thread uuid comes next
            // if present. Then each attachment with data becomes a binary part named and filed by
            // its uuid; attachments without data appear only in the JSON.
            writeMultipartPart(messageJson, bos, null, "message", "application/json", "", false);

            if (message.threadUuid != null) {
                writeMultipartPart(message.threadUuid, bos, null, "threadUuid", "application/json", "", true);
            }

            if (message.attachments.count() > 0) {
                for (Attachment attachment : message.attachments.list()) {
                    if (attachment.data != null) {
                        writeMultipartPart(messageJson, bos, attachment.data,
                                attachment.uuid, attachment.contentType, attachment.uuid, true);
                    }
                }
            }

            String endLine = String.format("\r\n--%s--", "DMXMultipart83c4lq15a4Snje4na2h5kqt8lqr97sp219");
            byte[] endLineByteArray = endLine.getBytes(Charset.forName("UTF-8"));
            bos.write(endLineByteArray);
            // The request is built with messageJson, but the override of B returns the multipart
            // bytes assembled above. The Content-Type header names the same boundary.
            MitanixRequest<JSONObject> request = new JsonObjectMitanixRequest(Request.Method.POST, buildUrl("/messages"), messageJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DimeLog.log("Request \"/sendMessages\" success: " + response);

                    // A response without "active" re-enables the source.
                    MitanixConnection.enabled = response.optBoolean("active", true);

                    notifyRequestFinished(true);

                    if (messageContext != null && mitanix.getMessageContextInfo() != null &&
                            mitanix.getMessageContextInfo().toString().equals(messageContext.toString())) {
                        mitanix.setMessageContextInfo(null);
                    }
                    callback.onSuccess(response);
                }
            }, new SendMessageErrorListener(this, message, callback)) {
                @Override
                public byte[] B() {
                    return bos.toByteArray();
                }
            };
            request.addHeader("Accept-Encoding", "gzip,deflate");
            request.addHeader("Content-Type", "multipart/form-data; boundary=DMXMultipart83c4lq15a4Snje4na2h5kqt8lqr97sp219");
            DimeLog.log("Request \"/sendMessages\" sent !");
            updateConnectivity();

            // Online, the send goes through sendOrQueue. Offline, onStart is reported and the
            // request goes straight to the queue, skipping the pending list, so its failure
            // reaches SendMessageErrorListener's retry logic.
            if (this.connected) {
                sendOrQueue(request, callback);
            } else {
                if (null != callback) {
                    callback.onStart();
                }

                executeRequest(request);
            }
        } catch (IOException e) {
            DimeLog.log("Request \"/sendMessages\" failed ! " + e.getLocalizedMessage());
            // Failures while building the parts are reported with code -4; callback must not be
            // null on this path.
            callback.onError(new MitanixError(MitanixError.MITANIX_ERROR_FILE_PREPARE, e.getLocalizedMessage(), e.getLocalizedMessage()));
        }
    }

    /**
     * Shared by all loads of each kind on this connection. Each is reset to 0 on a non-instant
     * success or after the final error is reported.
     */
    int attachmentRetries = 0;
    int urlRetries = 0;

    /**
     * onStart is reported on submission, onQueued when parked, and then onSuccess or onError.
     */
    public interface ConnectionCallback<T> {
        void onStart();
        void onSuccess(T result);
        void onError(MitanixError error);
        void onQueued();
    }

    /**
     * fromCache receives the loader's instant flag. onEmptyResponse is reported when a load
     * returns no image.
     */
    public interface ImageDownloadCallback<T> {
        void onEmptyResponse();
        void onSuccess(T result, boolean fromCache);
        void onError(MitanixError error);
        void onQueued();
    }

    /**
     * Negative codes are local (-1 unknown, -2 timeout, -3 no connection, -4 file preparation), 0
     * means source disabled, and other values come from the HTTP status or the body's "status".
     */
    public static class MitanixError {
        private static class JsonFields {
        }
        static public final int MITANIX_ERROR_CONNEXION = -3;
        static public final int MITANIX_ERROR_TIMEOUT = -2;
        static private final int MITANIX_ERROR_UNKNOWN = -1;
        static public final int MITANIX_ERROR_FILE_PREPARE = -4;
        static public final int MITANIX_ERROR_SOURCE_DISABLED = 0;

        public int code;
        public String error;
        public String localizedError;

        private MitanixError(int code, String error, String localizedError) {
            this.code = code;
            this.error = error;
            this.localizedError = localizedError;
        }

        /**
         * With a network response, the body is parsed as JSON. For example, a 400 with
         * {"error":"x","status":"422"} gives code 422, error "x" and localizedError "". Without a
         * response, the exact class name picks the code, so subclasses of those two error types
         * fall to UNKNOWN.
         */
        public static MitanixError fromVolleyError(VolleyError volleyError) {
            MitanixError error;
            if (volleyError.networkResponse != null) {
                int code = volleyError.networkResponse.statusCode;
                // The body is decoded with the platform default charset.
                String errMsg = new String(volleyError.networkResponse.data);
                error = new MitanixError(code, errMsg);
            } else {
                int code;
                if (volleyError.getClass().getName().equals("com.mitanix.volley.NoConnectionError")) {
                    code = MITANIX_ERROR_CONNEXION;
                } else if (volleyError.getClass().getName().equals("com.mitanix.volley.TimeoutError")) {
                    code = MITANIX_ERROR_TIMEOUT;
                } else {
                    code = MITANIX_ERROR_UNKNOWN;
                }
                error = new MitanixError(code, "", "");
            }

            DimeLog.log("Request Error:" + error.code + " and " + error.error + " and " + error.localizedError);

            return error;
        }

        /**
         * A body that is not JSON keeps the HTTP code and becomes the error text as is. For
         * example, a 502 with plain text "Bad gateway" gives code 502 and error "Bad gateway".
         */
        private MitanixError(int code, String str) {
            try {
                JSONObject json = new JSONObject(str);

                if (json.has("error")) {
                    this.error = json.getString("error");
                } else {
                    this.error = "";
                }

                if (json.has("localizedError")) {
                    this.localizedError = json.getString("localizedError");
                } else {
                    this.localizedError = "";
                }

                if (json.has("status")) {
                    this.code = Integer.parseInt(json.getString("status"));
                } else {
                    this.code = code;
                }
            } catch (JSONException e) {
                this.code = code;
                this.error = str;
                this.localizedError = "";
            }
        }
    }
}
