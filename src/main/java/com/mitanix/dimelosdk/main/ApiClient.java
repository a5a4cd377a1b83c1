/*
 * Sends the SDK's chat HTTP calls through a Volley request queue and holds them back until the
 * device is registered and online. register posts device details and, on success, applies the
 * server settings and moves registerState from 1 to 2. Calls made before then, or while other
 * calls still wait, are kept as Runnables in pendingTasks. Each finished request calls
 * finishRequest, and passing true starts the next held task, so held calls run one at a time in
 * arrival order; while the state is 0, draining registers first. setConfig must run before any
 * call, because URLs, headers and bodies are built from chatClient and config.
 */
package com.mitanix.dimelosdk.main;

import app.media.BitmapLruCache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;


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

import com.mitanix.dimelosdk.helpers.Image.CachedImageRequest;
import com.mitanix.dimelosdk.helpers.Image.ImageRequest;
import com.mitanix.dimelosdk.helpers.DimeLog;
import messages.Message2;
import messages.MessageMetadata;
import messages.MessageParser;
import com.mitanix.dimelosdk.helpers.requests.MitanixRequest;
import com.mitanix.dimelosdk.helpers.requests.ByteArrayMitanixRequest;
import com.mitanix.dimelosdk.helpers.requests.JsonObjectMitanixRequest;
import com.mitanix.dimelosdk.helpers.requests.RequestQueueFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Timeout for one attempt, in milliseconds; dispatch pairs it with MAX_RETRIES and a backoff
     * multiplier of 1.0.
     */
    private static final int WAIT_TIMEOUT = 30 * 1000;
    private static final int MAX_RETRIES = 3; // Retry count for WAIT_TIMEOUT
    /**
     * Static, so it is shared by every ApiClient. It is updated from the "active" flag in register
     * and send responses. While it is false, register, sendPreview, fetchMessages, fetchThreads
     * and markMessagesRead fail at once with status 0. sendMessage and fetchConversation do not
     * read it.
     */
    public static boolean messagingEnabled = true;
    final Context context;
    /**
     * Both fields are null until setConfig assigns them, and almost every request path
     * dereferences them.
     */
    private ChatSdk chatClient;
    private ChatSdk.SdkConfig config;

    private RequestQueue requestQueue;
    /**
     * Cached connectivity, refreshed by updateNetworkState (which isReady calls on every check)
     * and set directly by setConnected.
     */
    private boolean connected;
    /**
     * FIFO list of Runnables that wait for registration or for earlier work to finish;
     * processPendingTasks removes and runs the head.
     */
    private List pendingTasks;
    /**
     * Registration progress: 0 means not registered or failed, 1 means a register request is in
     * flight, and 2 means ready. Only state 2 lets held tasks run.
     */
    private int registerState;
    /**
     * Taken from "maxParallelOpenThreads" in the register response; it stays 1 until the server
     * sends that key.
     */
    private int maxParallelThreads = 1;
    private final int defaultMaxThreads = 3;

    /**
     * Cached image fetcher shared by PreviewRequest and UuidRequest. Its requests go through the
     * same requestQueue.
     */
    CachedImageRequest httpClient;
    /**
     * Failure counters that the preview and uuid response handlers read and write. Each counter is
     * shared by all requests of its kind on this client and is reset on a success or once an error
     * is reported.
     */
    int previewRetryCount = 0;
    int uuidRetryCount = 0;

    /**
     * Callback for loads made through httpClient. When fromCache is true, the handlers do not call
     * finishRequest.
     */
    public interface PreviewCallback {
        void onSuccess(Object response, boolean fromCache);

        void onError(ApiError error);

        void onStart();

        void onFinish();
    }

    /**
     * submit calls onStart before it dispatches or holds a request. A held request also gets
     * onFinish at once, long before its result arrives.
     */
    public interface ResponseCallback {
        void onSuccess(Object response);

        void onError(ApiError error);

        void onStart();

        void onFinish();
    }

    /**
     * Error passed to callbacks. A non-negative statusCode comes from the HTTP response or from a
     * "status" field in its JSON body. Negative codes mark failures with no response, and the
     * request handlers use -4 when a body cannot be decoded or parsed.
     */
    public static class ApiError {
        public int statusCode;
        public String error;
        public String localizedError;

        /**
         * Convert a Volley error to an API error object
         *
         * @param volleyError Volley error to convert
         * @return ApiError
         */
        public static ApiError fromVolleyError(VolleyError volleyError) {

            int status;
            String error;
            ApiError result;
            NetworkResponse networkResponse = volleyError.networkResponse;

            if (networkResponse == null) {
                // If there is no response, we most likely have a TimeOutError or NoConnectError.
                // We signal those errors with negative status code.

                if (volleyError instanceof NoConnectionError) {
                    // -3 is the value retry logic looks for when the device is offline.
                    status = -3;
                } else if (volleyError instanceof TimeoutError) {
                    status = -2;
                } else {
                    // Any other failure without a response, such as a parse or auth failure inside
                    // Volley, becomes -1.
                    status = -1;
                }

                // No error string/localizedError are available at this point.

                result = new ApiError(status, "", "");

            } else {
                // The body is decoded with the platform default charset and passed to the
                // two-argument constructor, which reads it as a JSON error object if it can.
                status = networkResponse.statusCode;
                error = new String(networkResponse.data);

                result = new ApiError(status, error);
            }
            DimeLog.debug("Request Error:" + result.statusCode + " and " + result.error + " and " + result.localizedError);

            return result;
        }

        private ApiError(int status, String error, String localizedError) {
            this.statusCode = status;
            this.error = error;
            this.localizedError = localizedError;
        }

        /**
         * Worked example: status 400 with the body {"error":"bad","status":"401"} gives error
         * "bad", localizedError "" and statusCode 401. The "status" value is read as a string and
         * parsed, so it overrides the HTTP code.
         */
        private ApiError(int status, String error) {
            try {
                JSONObject jsonError = new JSONObject(error);
                if (jsonError.has("error")) {
                    this.error = jsonError.getString("error");
                } else {
                    this.error = "";
                }
                if (jsonError.has("localizedError")) {
                    this.localizedError = jsonError.getString("localizedError");
                } else {
                    this.localizedError = "";
                }
                if (jsonError.has("status")) {
                    this.statusCode = Integer.parseInt(jsonError.getString("status"));
                } else {
                    this.statusCode = status;
                }
            } catch (JSONException e) {
                // When the body is not JSON, such as an HTML error page, the raw text is kept as
                // error and the HTTP status is kept too.
                this.statusCode = status;
                this.error = error;
                this.localizedError = "";
            }
        }
    }

    // --- Constructor ---

    /**
     * Create a new ApiClient instance
     *
     * @param androidContext Android context used for the network state and the request queue
     */
    ApiClient(Context androidContext) {
        this.context = androidContext;
        // Sets connected before any request is checked against it.
        updateNetworkState();
        // The listener raises onRequestStarted for every request the queue receives and adds the
        // token header to MitanixRequest instances. It reads chatClient, so a request added before
        // setConfig would fail here.
        requestQueue = RequestQueueFactory.create(context.getApplicationContext(), new RequestQueueFactory.OnPreAddRequestListener() {
            @Override
            public void onPreAdd(Request<?> request) {
                if (chatClient.getEventListener() != null) {
                    chatClient.getEventListener().onRequestStarted(chatClient);
                }
                if (request instanceof MitanixRequest) {
                    addAuthHeader((MitanixRequest) request);
                }
            }
        });

        // Created after the queue, so processPendingTasks checks it for null.
        pendingTasks = new LinkedList();

        CachedImageRequest.RequestConfiguration httpClientConfig = new CachedImageRequest.RequestConfiguration();
        // Media loads do not go through MitanixRequest, so they get the full header set from this
        // provider instead.
        httpClientConfig.builderListener = new ImageRequest.BuilderListener() {
            @Override
            public Map<String, String> getHeaders() {
                HashMap headers = new HashMap();
                addHeaders(headers);
                return headers;
            }
        };
        // The bitmap cache is sized by calculateCacheSize for this context. Sharing requestQueue
        // means image loads also trigger onPreAdd and its event listener.
        httpClient = new CachedImageRequest(httpClientConfig, requestQueue, new BitmapLruCache(BitmapLruCache.calculateCacheSize(context)));
    }

    // --- Non-public API ---

    void cancelAll() {
        // Only requests tagged with this client, which dispatch always sets, are cancelled. Held
        // Runnables are dropped and their callbacks are never told.
        requestQueue.cancelAll(this);
        pendingTasks.clear();
    }

    boolean isConnected() {
        return this.connected;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
        // Regaining the network starts one held task, or starts registration if the state is 0.
        if (connected) {
            processPendingTasks();
        }
    }

    /**
     * Reads the active network from the system ConnectivityManager. No active network counts as
     * disconnected.
     */
    void updateNetworkState() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        connected = networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Posts the device's push token, user name, device description and app identity. It is also
     * called with a null callback by processPendingTasks whenever the state is 0 and the queue is
     * drained.
     */
    public void register(final ResponseCallback callback) {
        if (!messagingEnabled) {
            failSourceDisabled(callback, "register");
            return;
        }
        registerState = 0;

        JSONObject content = new JSONObject();

        try {
            // The push token and user name are sent only when non-empty, so the server never gets
            // an empty key for them.
            if (!chatClient.getPushToken().isEmpty()) {
                content.put("deviceToken", chatClient.getPushToken());
            }

            if (!chatClient.getUserName().isEmpty()) {
                content.put("userName", chatClient.getUserName());
            }

            // Produces the manufacturer and model followed by the OS release, for example "Maker
            // Model; 12".
            String deviceInfo = String.format("%s %s; %s",
                    Build.MANUFACTURER, Build.MODEL,
                    Build.VERSION.RELEASE);

            content.put("deviceInfo", deviceInfo);
            content.put("appId", config.packageName);
            content.put("appVersion", config.versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Volley method 1 is POST. The request is dispatched directly rather than submitted,
        // because submit would hold it until registration, which this request itself completes.
        MitanixRequest request = new JsonObjectMitanixRequest(
                1,
                buildUrl("/register"),
                content,
                new Response.Listener() {
                    public void handleResponse(JSONObject response) {
                        DimeLog.debug("Register: success: " + response);
                        // Settings are applied first, so messagingEnabled and maxParallelThreads
                        // are current before any held task runs.
                        applyConfig(response);

                        // markReady and finishRequest(true) each start one held task, so a
                        // successful register starts up to two.
                        markReady();
                        finishRequest(true);
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((JSONObject) response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Back to 0 so that the next drain registers again.
                        registerState = 0;
                        if (error != null && error.networkResponse != null) {
                            DimeLog.debug("Register: failed: " + error.networkResponse.statusCode + " and " + new String(error.networkResponse.data));
                        }
                        // False here keeps processPendingTasks from calling register again at
                        // once, which it would do because the state is now 0.
                        finishRequest(false);
                        if (callback != null) {
                            ApiError apiError = ApiError.fromVolleyError(error);
                            callback.onError(apiError);
                        }

                    }
                });
        // Set before dispatch so a drain during the flight sees state 1 and does not start a
        // second register.
        registerState = 1;
        dispatch(request);
    }


    /**
     * Must be called before any request or the constructor's queue listener runs.
     */
    void setConfig(ChatSdk chatClient, ChatSdk.SdkConfig config) {
        this.chatClient = chatClient;
        this.config = config;
    }

    int getRegisterState() {
        return registerState;
    }

    /**
     * Lets outside code force a state. Setting 2 lets held tasks run without a register response.
     */
    public void setRegisterState(int state) {
        this.registerState = state;
    }

    // --- API Calls ---

    public void fetchConversation(String uuid, PreviewCallback callback) {
        runOrQueue(new UuidRequest(this, uuid, callback), callback);
    }

    /**
     * UuidResponseHandler and PreviewResponseHandler retry by calling back into these two methods,
     * so a retry also waits behind held tasks.
     */
    public void sendPreview(MessageMetadata mediaMetadata, PreviewCallback callback) {
        if (!messagingEnabled) {
            failSourceDisabled(callback, "previewURL");
            return;
        }

        runOrQueue(new PreviewRequest(this, mediaMetadata, callback), callback);
    }

    public int getMaxParallelThreads() {
        return maxParallelThreads;
    }

    public void fetchMessages(
            int limit,
            long startDate,
            long endDate,
            String threadUUID,
            final ResponseCallback callback
    ) {
        if (!messagingEnabled) {
            failSourceDisabled(callback, "messages");
            return;
        }

        String url = buildUrl("/messages?");
        List<String> params = new ArrayList<String>();

        // The thread filter is added only when the SDK has the threads list enabled.
        if (chatClient.getThreadsListEnabled() && threadUUID != null) {
            params.add("threadUuid=" + threadUUID);
        }

        // A date of 0 means no bound, so that parameter is left out.
        if (startDate != 0) {
            params.add(String.format(Locale.US, "since=%d", startDate));
        }
        if (endDate != 0) {
            params.add(String.format(Locale.US, "until=%d", endDate));
        }
        params.add("limit=" + limit);

        // Worked example: limit 20, startDate 1000, endDate 0 and no thread give the query
        // "since=1000&limit=20" after "/messages?". Locale.US keeps the digits ASCII.
        url = url + TextUtils.join("&", params);

        // Volley method 0 is GET. The raw bytes are received so the body can be decoded as UTF-8
        // here and parse errors reported with status -4.
        MitanixRequest request = new ByteArrayMitanixRequest(
                0,
                url,
                new Response.Listener() {
                    public void handleResponse(byte[] responseData) {
                        try {
                            DimeLog.debug("Request \"/messages\" success: " + new String(responseData, "UTF-8"));
                            JSONObject response = new JSONObject(new String(responseData, "UTF-8"));
                            // A body that fails to parse is reported through onError after
                            // finishRequest runs.
                            finishRequest(true);
                            callback.onSuccess(response);
                        } catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                            finishRequest(true);
                            callback.onError(new ApiError(-4, e.getLocalizedMessage(), e.getLocalizedMessage()));
                        }
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((byte[]) response);
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // A failed request does not start a held task; the queue moves on only
                        // when another request succeeds, registration completes or connectivity
                        // returns.
                        finishRequest(false);
                        ApiError apiError = ApiError.fromVolleyError(error);
                        callback.onError(apiError);
                    }
                });

        DimeLog.debug("Request \"/messages\" sent ! -> " + url);
        submit(request, callback);
    }

    public void fetchThreads( final ResponseCallback callback) {
        if (!messagingEnabled) {
            failSourceDisabled(callback, "threads");
            return;
        }

        String url = buildUrl("/threads");
        MitanixRequest request = new ByteArrayMitanixRequest(
                0,
                url,
                new Response.Listener() {
                    public void handleResponse(byte[] responseData) {
                        try {
                            String dataString = new String(responseData,"UTF-8");
                            DimeLog.debug("Request \"/threads\" success: " + dataString);
                            JSONObject response = new JSONObject(dataString);
                            finishRequest(true);
                            callback.onSuccess(response);
                        } catch (UnsupportedEncodingException | JSONException e) {
                            // As with /messages, a body that does not parse still counts as
                            // finished and starts the next held task.
                            finishRequest(true);
                            callback.onError(new ApiError(-4, e.getLocalizedMessage(), e.getLocalizedMessage()));
                        }
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((byte[]) response);
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        finishRequest(false);
                        ApiError apiError = ApiError.fromVolleyError(error);
                        callback.onError(apiError);
                    }
                });

        submit(request, callback);
    }

    /**
     * Sends the read message uuids and the newest date among them. An empty list sends an empty
     * array and a date of 0.
     */
    public void markMessagesRead(List<Message2> messages, final ResponseCallback callback) {
        if (!messagingEnabled) {
            failSourceDisabled(callback, "markReadMessages");
            return;
        }

        JSONObject content = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        long lastDate = 0;

        for (Message2 message : messages) {
            // Worked example: dates 100, 300 and 200 give lastReadMessageDate 300.
            lastDate = Math.max(lastDate, message.date);
            jsonArray.put(message.uuid);
            DimeLog.debug("markReadMessages: add message: " + message.text);
        }

        try {
            content.put("readMessageUUIDs", jsonArray);
            content.put("lastReadMessageDate", lastDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DimeLog.debug("markReadMessages: messages: " + messages.size() + " and " + content);

        MitanixRequest request = new JsonObjectMitanixRequest(
                1,
                buildUrl("/mark_messages"),
                content,
                new Response.Listener() {
                    public void handleResponse(JSONObject jsonObject) {
                        DimeLog.debug("markReadMessages: success: " + jsonObject);
                        finishRequest(true);
                        callback.onSuccess(jsonObject);
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((JSONObject) response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Unlike the other handlers, this one reports the error before
                        // finishRequest.
                        ApiError apiError = ApiError.fromVolleyError(volleyError);
                        callback.onError(apiError);
                        finishRequest(false);
                    }
                });

        DimeLog.debug("markReadMessages sent !");
        submit(request, callback);
    }

    /**
     * Builds a multipart body: a "message" JSON part, an optional threadUuid part, then one binary
     * part for each attachment that has data. Offline failures are retried through
     * SendErrorListener.
     */
    public void sendMessage(
            final Message2 message,
            final ResponseCallback callback
    ) {
        JSONObject content = new JSONObject();
        // Snapshot of the context info at send time. On success the shared value is cleared only
        // if it is still equal to this snapshot, so a context set while the send is in flight is
        // kept.
        final JSONObject localContextInfo = chatClient.getMessageContextInfo();
        try {
            content.put("uuid", message.uuid);
            content.put("sender", message.sender);
            if (message.text != null && !message.text.isEmpty()) {
                content.put("text", message.text);
            }

            if (message.location != null) {
                content.put("location", message.location.toJson());
            }
            if (message.attachments.size() > 0) {
                content.put("attachments", message.attachments.toJson());
            }
            if (chatClient.getMessageContextInfo() != null) {
                content.put("context", chatClient.getMessageContextInfo());
            }

            // The structured-reply pair is sent only when both uuids are non-empty.
            if (message.structuredReplyUuid != null && message.structuredReplyUuid.length() > 0 && message.inReplyToUuid != null && message.inReplyToUuid.length() > 0) {
                content.put("structured_reply_uuid", message.structuredReplyUuid);
                content.put("in_reply_to_uuid", message.inReplyToUuid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            ByteArrayOutputStream content_stream = new ByteArrayOutputStream();

            // The first part has no leading CRLF. Every later part passes true so that a CRLF
            // comes before its boundary.
            writeMultipartPart(content,
                    content_stream,
                    null,
                    "message",
                    "application/json",
                    "",
                    false);

            if (message.threadUuid != null) {
                writeMultipartPart(message.threadUuid,
                        content_stream,
                        null,
                        "threadUuid",
                        "application/json",
                        "",
                        true);
            }


            if (message.attachments.size() > 0) {

                for (MessageMetadata metadata : message.attachments.getItems()) {
                    // Attachments without bytes are only described inside the JSON "attachments"
                    // field. The content argument is ignored here because writeMultipartPart
                    // writes the bytes instead when they are given.
                    if (metadata.data != null) {
                        // First append data
                        writeMultipartPart(content,
                                content_stream,
                                metadata.data,
                                metadata.fileName,
                                metadata.contentType,
                                metadata.fileName,
                                true);
                    }

                }
            }

            // The closing delimiter ends the body; it uses the same boundary constant as the
            // header set below.
            content_stream.write(String.format("\r\n--%s--", "DMXMultipart83c4lq15a4Snje4na2h5kqt8lqr97sp219").getBytes(Charset.forName("UTF-8")));

            MitanixRequest request = new JsonObjectMitanixRequest(
                    1,
                    buildUrl("/messages"),
                    content,
                    new Response.Listener() {
                        public void handleResponse(JSONObject response) {
                            DimeLog.debug("Request \"/sendMessages\" success: " + response);
                            // The server's "active" flag updates the static switch, and a missing
                            // flag counts as true.
                            messagingEnabled = response.optBoolean("active", true);
                            finishRequest(true);
                            if (localContextInfo != null && chatClient.getMessageContextInfo() != null && chatClient.getMessageContextInfo().toString().equals(localContextInfo.toString())) {
                                chatClient.setMessageContextInfo(null);
                            }
                            callback.onSuccess(response);
                        }

                        @Override
                        public void onResponse(Object response) {
                            handleResponse((JSONObject) response);
                        }
                    },
                    new SendErrorListener(this, message, callback)

            ) {
                // The body sent is the multipart stream, not the content object passed to the
                // constructor.
                @Override
                public byte[] getBody() {
                    return content_stream.toByteArray();
                }
            };

            request.addHeader("Accept-Encoding", "gzip,deflate");
            // This header must name the same boundary string that writeMultipartPart and the
            // closing delimiter use.
            request.addHeader("Content-Type", "multipart/form-data; boundary=DMXMultipart83c4lq15a4Snje4na2h5kqt8lqr97sp219");

            DimeLog.debug("Request \"/sendMessages\" sent !");
            this.updateNetworkState();
            // While connected, the normal gating applies. While offline, the request skips
            // registration and the held queue and is dispatched directly, so its failure reaches
            // SendErrorListener's offline retry.
            if (connected) {
                submit(request, callback);
            } else {
                if (callback != null) {
                    callback.onStart();
                }
                dispatch(request);
            }

        } catch (IOException e) {
            DimeLog.debug("Request \"/sendMessages\" failed ! " + e.getLocalizedMessage());
            callback.onError(new ApiError(-4,e.getLocalizedMessage(),e.getLocalizedMessage()));
        }

    }

    /**
     * True starts the next held task, or registration if the state is 0. False only signals the
     * event listener, pairing the onRequestStarted raised in onPreAdd.
     */
    void finishRequest(boolean pending) {
        if (pending) {
            processPendingTasks();
        }
        if (chatClient.getEventListener() != null) {
            chatClient.getEventListener().onRequestFinished(chatClient);
        }
    }

    // --- Internal ---

    private boolean isReady() {
        updateNetworkState();
        return (registerState == 2) && connected;
    }

    private void markReady() {
        registerState = 2;
        processPendingTasks();
    }

    /**
     * Starts at most one task per call. With state 1 nothing happens, because the register
     * response will drain the queue.
     */
    private void processPendingTasks() {
        if (pendingTasks != null) {
            if (registerState == 2) {
                if (pendingTasks.size() > 0) {
                    // As soon as one task completes, we'll enqueue another
                    Runnable command = (Runnable) pendingTasks.get(0);
                    pendingTasks.remove(0);
                    command.run();
                }
            } else if (registerState == 0) {
                register(null);
            }
        }
    }

    /**
     * Every request, held or not, reaches the queue through this method.
     */
    private void dispatch(MitanixRequest request) {
        request.setShouldCache(false);
        // The tag lets cancelAll find this client's requests.
        request.setTag(this);
        // With multiplier 1.0, Volley's DefaultRetryPolicy adds the current timeout to itself on
        // each retry, so the four attempts wait 30, 60, 120 and 240 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(WAIT_TIMEOUT, MAX_RETRIES, 1.0f));
        requestQueue.add(request);
    }


    /**
     * Full header set for image loads, which are not MitanixRequest instances and so do not get
     * addAuthHeader.
     */
    private void addHeaders(HashMap headers) {
        String language = Locale.getDefault().getLanguage().replace("_", "-");
        headers.put("Accept-Language", language);
        headers.put("Accept", "application/json");
        headers.put("Accept-Charset", "utf-8");
        headers.put("Content-Type", "application/json");
        headers.put("X-Mitanix-Platform", "android");
        headers.put("X-Mitanix-Version", "2.1.0");
        String token = chatClient.getUserToken();
        // The token header is added only when a user token is set.
        if (token != null) {
            headers.put("X-DML-JWT", token);
        }
    }

    /**
     * The JSON goes through the two-argument constructor, so the callback gets status 0 with error
     * and localizedError both "Source disabled". Any callback that is not a ResponseCallback is
     * cast to PreviewCallback.
     */
    private void failSourceDisabled(Object callback, String url) {
        if (url != null) {
            DimeLog.debug("Request \"/" + url + "\" Error: 0 and Source disabled");
        }
        if (callback != null) {
            if (callback instanceof ResponseCallback) {
                ((ResponseCallback) callback).onError(new ApiError(0,
                        "{\"error\":\"Source disabled\", \"localizedError\":\"Source disabled\"}"));
            } else {
                ((PreviewCallback) callback).onError(new ApiError(0,
                        "{\"error\":\"Source disabled\", \"localizedError\":\"Source disabled\"}"));
            }

        }
    }

    /**
     * Called from the queue's pre-add listener, so every MitanixRequest carries the current token
     * at the time it is added.
     */
    private void addAuthHeader(MitanixRequest request) {

        String token = chatClient.getUserToken();
        if (token != null) {
            request.addHeader("X-DML-JWT", token);
        }
    }

    private void applyConfig(JSONObject response) {
        applyServerSettings(response);
        applySourceInfo(response);
        applyMaxParallelThreads(response);
    }

    /**
     * Passes the whole register response to the parser reached through config.chatClient.
     */
    private void applyServerSettings(JSONObject response) {
        MessageParser serverSettings = config.chatClient.getMessageParser();
        ChatSdk.getInstance().getUnreadCountListener();
        serverSettings.update(response, null);
    }

    /**
     * "sourceInfo" updates the data cache, and "active" overwrites the static messaging switch. A
     * malformed value is logged and the previous state is kept.
     */
    private void applySourceInfo(JSONObject response) {
        if (response.has("sourceInfo")) {
            try {
                JSONObject sourceInfo = response.getJSONObject("sourceInfo");
                config.chatClient.getDataCache().update(sourceInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if( response.has("active")){
            try {
                messagingEnabled = response.getBoolean("active");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void applyMaxParallelThreads(JSONObject response) {
        if (!response.has("maxParallelOpenThreads")) {
            return;
        }

        // optInt returns 1 if the value is not an integer.
        maxParallelThreads = response.optInt("maxParallelOpenThreads", 1);
    }

    /**
     * Uses the configured host name if set; otherwise it uses the domain name plus the messaging
     * suffix. The result is https, the host, "/api/1.0", then the path.
     */
    private String buildUrl(String relativeUrl) {
        String API_VERSION = "1.0";
        String domain = chatClient.getHostName() != null ? chatClient.getHostName() : chatClient.getDomainName() + ".messaging.mitanix.com";
        return String.format("https://%s/api/%s%s", domain, API_VERSION, relativeUrl);
    }

    /**
     * Wraps the request in a Runnable that dispatches it, and tells the caller onFinish at once.
     */
    private void enqueue(final MitanixRequest request, final ApiClient.ResponseCallback callback) {
        if (callback != null) {
            callback.onFinish();
        }

        Runnable command = new Runnable() {
            @Override
            public void run() {
                dispatch(request);
            }
        };

        pendingTasks.add(command);
    }

    private void runOrQueue(Runnable command, ApiClient.PreviewCallback callback) {
        // A ready client with held tasks still holds the new command, so it cannot get ahead of
        // earlier ones.
        if (isReady() && pendingTasks.isEmpty()) {
            command.run();
        } else {
            if (callback != null) {
                callback.onFinish();
            }
            pendingTasks.add(command);
        }
    }

    /**
     * When the client is ready but tasks are held, the request is added at the tail and the head
     * is started, which keeps the order of arrival.
     */
    private void submit(MitanixRequest request, final ResponseCallback callback) {
        if (callback != null) {
            callback.onStart();
        }

        if (isReady()) {
            if (pendingTasks.isEmpty()) {
                dispatch(request);
            } else {
                enqueue(request, callback);
                processPendingTasks();
            }
        } else {
            enqueue(request, callback);
        }
    }

    /**
     * Writes one part header (and an optional leading CRLF), then either the raw bytes or, when
     * none are given, the text form of data.
     */
    private void writeMultipartPart(Object data, ByteArrayOutputStream output_stream,
                                    byte[] stream_data, String name, String content_type,
                                    String filename, boolean add_separator) throws IOException {

        // Worked example: name "message", empty filename and no separator give "--", the boundary,
        // "\r\nContent-Disposition: form-data; name=\"message\"\r\nContent-Type:
        // application/json\r\nContent-Transfer-Encoding: binary\r\n\r\n". A null name becomes
        // "file".
        String format = String.format("%s--%s\r\nContent-Disposition: form-data; name=\"%s\"%s\r\nContent-Type: %s\r\nContent-Transfer-Encoding: binary\r\n\r\n",
                add_separator ? "\r\n" : "",
                "DMXMultipart83c4lq15a4Snje4na2h5kqt8lqr97sp219",
                name != null ? name : "file",
                filename.length() > 0 ? String.format("; filename=\"%s\"", filename) : "",
                content_type);

        if (stream_data == null) {
            output_stream.write((format + data).getBytes(Charset.forName("UTF-8")));
        } else {
            output_stream.write(format.getBytes(Charset.forName("UTF-8")));
            output_stream.write(stream_data);
        }
    }

}
