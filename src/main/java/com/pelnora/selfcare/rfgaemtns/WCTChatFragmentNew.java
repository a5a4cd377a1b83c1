/*
 * Runs a customer-support chat screen that keeps a local message store, talks to a bound chat
 * service over a websocket, and posts outgoing messages through ApiRequests. When the view is
 * created it requests the chat config (request 3), and the config's events array drives the
 * first-time, disconnected and inactive status panels before stored history is shown. Sending
 * needs a flow number. When none is stored, the message is saved first and a session request (11,
 * 12 or 13) is made; onApiResponse then connects the service and sends once the number arrives.
 * Send replies (request 2) mark messages sent, show a loading animation until socket messages
 * arrive, and retry stored failed messages.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.MessageListAdapter;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import listeners.ApiListener;

import app.core.AnalyticsEvents;
import app.core.ApiRequests;
import app.core.AppStringsManager;
import app.core.SecurePrefs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chatstore.ChatMessage;
import app.chatstore.ChatStore;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.MessageDialog;
import com.pelnora.selfcare.dialogfragments.PhotoOptionBottomSheet;
import com.pelnora.selfcare.services.WCTChatService;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.CryptoDateUtils;
import com.pelnora.selfcare.utils.DocScanner;
import com.pelnora.selfcare.utils.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okio.ByteString;

import tech.gusavila92.websocketclient.WebSocketClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback for API replies (routed by request id), socket events from the chat
 * service, dialogs, the attachment sheet and the file pickers, so most work starts in one of the
 * overridden callbacks.
 */
public class WCTChatFragmentNew extends Parent implements ResponseListener, View.OnClickListener, ActionListener , ApiListener, WCTChatService.ChatListener{

    /**
     * Config events from the request 3 reply; while this is null, applyEventStatus changes
     * nothing.
     */
    private JSONArray events;
    /**
     * Text of the last matched event. setStatusMessage rewrites it in place, and it keeps its old
     * value when no event matches a requested type.
     */
    private String message = "";
    /**
     * Path of the latest picked attachment. The request 12 reply reads it back to find and resend
     * that message, so it must be set before sendAttachment runs.
     */
    private String filePath;
    private String iconUrl = "";
    private ImageView sendButton;
    private EditText messageInput;

    private Pelnora pelnora;
    private TextView errorView;
    private TextView statusText;
    private View loadingView;
    private RecyclerView messageList;
    /**
     * Text captured when send is tapped, kept so onSessionOpened can send it once a session
     * started by request 11 connects.
     */
    private String pendingText = "";
    private LinearLayout inactiveLayout;
    private ImageView attachButton;
    private View emptyView;
    /**
     * Set only after the service actually connects, while bindRequested is set as soon as binding
     * is asked for; unbinding is keyed on bindRequested.
     */
    private boolean serviceBound;
    private boolean bindRequested;

    /**
     * Null until onServiceConnected and again after unbinding, so every later use checks it first.
     */
    private WCTChatService chatService;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Hides the bot loading view. It is posted with the configured delay after a send reply and
     * cancelled early when socket messages arrive.
     */
    private final Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
            // Removing itself drops any other pending posts of this same runnable, so after
            // several quick sends the earliest timer hides the view once.
            mainHandler.removeCallbacks(this);
        }
    };

    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Exactly one of the two buttons is visible: attach while the input is empty, send
            // once it has text.
            if (TextUtils.isEmpty(messageInput.getText().toString())) {
                sendButton.setVisibility(View.GONE);
                attachButton.setVisibility(View.VISIBLE);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                attachButton.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Messages added during this screen's life, kept apart from the adapter items;
     * handleMessageSent scans this list by id.
     */
    private final ArrayList<ChatMessage> messages = new ArrayList<>();

    private MessageListAdapter chatAdapter;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WCTChatService.LocalBinder binder = (WCTChatService.LocalBinder) service;

            chatService = binder.getService();
            serviceBound = true;

            AppLogger.logInfo("WS", "WS: onServiceConnected: ");

            chatService.addListener(WCTChatFragmentNew.this);

            // Connects at once only when a flow number already exists; otherwise connecting waits
            // for a session reply in onApiResponse.
            if (!TextUtils.isEmpty(AppUtils.getFlowNo(activity))) {
                chatService.connect(false);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared here; chatService keeps its reference until
            // unbindChatService runs.
            serviceBound = false;
            AppLogger.logInfo("WS", "WS: onServiceDisconnected: ");
        }
    };

    /**
     * Shows the expiry dialog when the newest stored message is at least seven days old; an empty
     * time from an empty store skips the check.
     */
    private void checkSessionExpiry() {
        String lastTime = ChatStore.getInstance(activity).getLatestCreateTime();

        if(!TextUtils.isEmpty(lastTime) && isOlderThanWeek(lastTime)){
            showMessageDialog();
        }
    }

    /**
     * Both the stored time and the current time are parsed with the same pattern, so
     * currentDateTimeIso output must fit it or the parse exception path returns false. A
     * daysBetween result of 6 gives false; 7 or more gives true.
     */
    private boolean isOlderThanWeek(String lastTime) {

        String pattern = "yyyy-MM-dd HH:mm:ss";

        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);

        try {
            Date oldDate = sdf.parse(lastTime);
            Date currentDate = sdf.parse(CryptoDateUtils.currentDateTimeIso());

            if (oldDate != null && currentDate != null) {

                // Days passed
                long days = CryptoDateUtils.daysBetween(oldDate, currentDate);

                if (days >= 7) {
                    return true;
                }
            }

        } catch (ParseException e) {
            AppLogger.logException(e);
        }

        return false;
    }

    private String pendingMessage = "";

    /**
     * Starts a session only when no flow number is stored, and does nothing otherwise. The request
     * code comes back as requestId in onApiResponse, where it selects what follows the session.
     */
    private void fetchFlowNo(int requestCode) {
        if(TextUtils.isEmpty(AppUtils.getFlowNo(pelnora))){
            ApiRequests.getInstance().startWctSession(requestCode, this, activity);
        }
    }

    /**
     * Copies message and icon from the first event whose "event" field matches type ignoring case,
     * then switches the panels. The switch itself is case-sensitive, and types other than its
     * three cases only update message and icon.
     */
    private void applyEventStatus(String type) {

        try {

            if (events != null && events.length() > 0) {

                for (int i = 0; i < events.length(); i++) {
                    JSONObject event = events.getJSONObject(i);
                    if (event != null && event.optString("event").equalsIgnoreCase(type)) {
                        message = event.optString("message");
                        iconUrl = event.optString("icon");
                        break;
                    }
                }

                switch (type) {

                    // First-time state shows only the empty panel, with the event text in its own
                    // status view.
                    case "FIRSTTIME":
                        emptyView.setVisibility(View.VISIBLE);
                        inactiveLayout.setVisibility(View.GONE);
                        messageList.setVisibility(View.GONE);

                        TextView firsttime = emptyView.findViewById(R.id.emptyStatusText);
                        setStatusMessage(firsttime);
                        break;

                    // Both states keep the history list visible alongside the inactive banner and
                    // write the text into statusText.
                    case "DISCONNECTED":
                    case "INACTIVE":
                        emptyView.setVisibility(View.GONE);
                        inactiveLayout.setVisibility(View.VISIBLE);
                        messageList.setVisibility(View.VISIBLE);

                        setStatusMessage(statusText);
                        break;

                }
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Shows stored history when the store has incoming messages and the first-time panel
     * otherwise; in both cases the loader is hidden.
     */
    private void loadHistory() {
        ArrayList<ChatMessage> history = ChatStore.getInstance(activity).getMessages();
        if(ChatStore.getInstance(activity).hasIncomingMessages()) {

            showMessageList();

            chatAdapter.setItems(history);
            chatAdapter.notifyDataSetChanged();
            messageList.scrollToPosition(history.size() - 1);

            // When the store reports hasNewMessageSinceLatest, the disconnected panel is shown
            // over the loaded history.
            if (ChatStore.getInstance(activity).hasNewMessageSinceLatest()) {
                applyEventStatus("DISCONNECTED");
            }
        }else{
            applyEventStatus("FIRSTTIME");
        }
        loaderView.setVisibility(View.GONE);
    }

    private View loaderView;

    public static WCTChatFragmentNew newInstance() {
        WCTChatFragmentNew fragment = new WCTChatFragmentNew();
        return fragment;
    }

    /**
     * A no-argument Handler binds to the looper of the thread creating the fragment. It is used
     * only for the delayed pending-message send.
     */
    private final Handler delayHandler = new Handler();

    /**
     * Stores the reply's flowNo under "flowNo" in SecurePrefs; optString yields "" when the field
     * is absent. A null result only hides the loader and error views, while a parse failure shows
     * errorView.
     */
    private void handleFlowResponse(Object result) {

        try {
            loaderView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            if (result != null) {
                JSONObject response = new JSONObject(result.toString());
                SecurePrefs.getInstance(activity).putString("flowNo", response.optString("flowNo"));
                messageInput.setText("");
                checkSessionExpiry();
            }
            errorView.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.logException(e);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a request 2 reply: it updates the stored flowNo, marks the sent message, and starts
     * the bot loading animation.
     */
    private void handleMessageSent(Object result, Object object) {
        if (result != null) {

            try {
                JSONObject object1 = new JSONObject(result.toString());
                SecurePrefs.getInstance(activity).putString("flowNo", object1.optString("flowNo"));
                ChatMessage chatMessage = (ChatMessage) object;
                for (ChatMessage chatMessage1 : messages) {

                    // Matches by id against the local list. Each match marks the message read in
                    // the adapter and sent in the store, so a message appended twice is marked
                    // twice.
                    if (AppUtils.longsEqual(chatMessage1.getId(), chatMessage.getId())) {

                        chatAdapter.markItemAsRead(chatMessage);
                        ChatStore.getInstance(activity).markSent(chatMessage);
                    }
                }

                loadingView.setVisibility(View.VISIBLE);
                ImageView bot = loadingView.findViewById(R.id.botImage);
                ImageLoader.loadResourceImage(activity, bot, R.drawable.bot);

                // postDelayed takes milliseconds, so the animation lasts getWctAnimInterval ms
                // unless incoming messages hide it first.
                long timeout = AppUtils.getWctAnimInterval(activity);
                mainHandler.postDelayed(hideLoadingTask, timeout);

            }catch (Exception e){
                AppLogger.logException(e);
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles the request 3 reply. A missing "events" field makes optString return "", and new
     * JSONArray("") throws, which shows errorView and skips loadHistory. A null result keeps the
     * old events and still loads history.
     */
    private void handleEventsResponse( Object result) {

        try {
            errorView.setVisibility(View.GONE);

            if (result != null) {
                JSONObject response = new JSONObject(result.toString());
                events = new JSONArray(response.optString("events"));
            }

            loadHistory();
            errorView.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.logException(e);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void sendStoredMessages() {

        // Runs off the UI thread. Appends to the plain messages list, which the UI thread also
        // changes, are posted to the UI thread.
        new Thread(()->{
            // Each failed message is appended again and resent as request 2. Types "1" (text) and
            // "3" (location) go as text; any other type is treated as a file path and sent
            // base64-encoded as png.
            for(ChatMessage chatMessage : ChatStore.getInstance(activity).getFailedMessages()){

                String data = chatMessage.getMainInfo();

                pelnora.runOnUiThread(() -> messages.add(chatMessage));

                if(
                        "1".equalsIgnoreCase(chatMessage.getMessageType()) ||
                                "3".equalsIgnoreCase(chatMessage.getMessageType())
                ){

                    if("3".equalsIgnoreCase(chatMessage.getMessageType())) {

                        try {
                            JSONObject geo = new JSONObject(data);
                            // Location payloads are JSON: loc_url is sent when present, otherwise
                            // the raw JSON string. A non-JSON payload is logged and sent
                            // unchanged.
                            data = geo.has("loc_url")? geo.optString("loc_url") : data;

                        }catch (JSONException e){
                            AppLogger.logException(e);
                        }
                    }

                    // Every request 2 reply calls sendStoredMessages again, so the failed list is
                    // read again after each send reply.
                    ApiRequests.getInstance().sendWctMessage(2, this, activity, data, chatMessage);
                }else{
                    ApiRequests.getInstance().sendWctMessageWithFile(2, this, activity, DocScanner.getInstance().encodeFileToBase64(data), "png", chatMessage);
                }
            }

        }).start();
    }

    /**
     * Builds an outgoing text message (type "1", source "1", send status 1), hands it to
     * appendAndSend, then clears the input and both pending fields and pings the socket. Running
     * on the UI thread lets the socket callback and the delay handler call it; empty text is
     * ignored.
     */
    private void sendTextMessage(String pendingText1) {
        pelnora.runOnUiThread(() -> {
            if(!TextUtils.isEmpty(pendingText1)){
                // ---- UI / UX (IMMEDIATE) ----
                ChatMessage chatMessage = new ChatMessage();
                // The millisecond time doubles as the id that handleMessageSent matches on, so two
                // messages made in the same millisecond share an id.
                chatMessage.setId(System.currentTimeMillis());
                chatMessage.setCreateTime(CryptoDateUtils.currentDateTimeIso());
                chatMessage.setMessageType("1");
                chatMessage.setSource("1");
                chatMessage.setMainInfo(pendingText1);
                chatMessage.setSendStatus(1);
                appendAndSend(chatMessage, null);

                messageInput.setText("");

                pendingText = "";
                pendingMessage = "";

                if (chatService != null) {
                    chatService.sendPing();
                }
            }
        });
    }

    private void showMessageList() {
        messageList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        inactiveLayout.setVisibility(View.GONE);
    }

    /**
     * Swaps the configured separator token for an HTML line break before rendering the
     * message as HTML.
     */
    private void setStatusMessage(TextView statusText1) {

        // The icon is always looked up in emptyView, even when the target is statusText. It is
        // hidden for an empty iconUrl and otherwise loaded without caching.
        ImageView icon = emptyView.findViewById(R.id.icon);
        if(TextUtils.isEmpty(iconUrl)) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            ImageLoader.loadImageNoCache(activity, iconUrl, emptyView.findViewById(R.id.icon));
        }

        String lineSeparator = "<br>";
        // replaceAll reads the configured separator as a regular expression. The result is written
        // back to message, so a second call on the same text finds it already replaced.
        message = message.replaceAll(AppStringsManager.getInstance().getStringOrResource(activity, "wctconfig_lineseparator", R.string.wctconfig_lineseparator), lineSeparator);
        statusText1.setText(Html.fromHtml(message));
    }

    /**
     * Routes replies by request id. Ids 1 and 11 connect after a session reply, and 11 also arms
     * sendOnOpen. Id 12 resends the attachment at filePath, 13 resends stored failures, 2 is a
     * send reply and 3 the config reply.
     */
    @Override
    public void onApiResponse(int requestId, Object result, boolean fromCache, Object object) {

        try {
            if (requestId == 1 || requestId == 11) {
                handleFlowResponse(result);

                if (chatService != null && !TextUtils.isEmpty(AppUtils.getFlowNo(activity))) {
                    // True only for 11, so onSessionOpened sends pendingText only for a session
                    // started from the send button; a reply to 1 disarms it.
                    sendOnOpen = 11 == requestId;

                    chatService.connect(false);
                }

            } else if (requestId == 12) {
                handleFlowResponse(result);

                if (chatService != null && !TextUtils.isEmpty(AppUtils.getFlowNo(activity))) {
                    chatService.connect(false);

                    // Finds the stored message whose info equals filePath and passes it as the
                    // send's tag, so its reply marks the right message.
                    ChatMessage chatMessage = ChatStore.getInstance(activity).findMessageByInfo(filePath);

                    ApiRequests.getInstance().sendWctMessageWithFile(2, this, activity , DocScanner.getInstance().encodeFileToBase64(filePath),
                            "png", chatMessage);
                }

            } else if (requestId == 13) {
                handleFlowResponse(result);

                if (chatService != null && !TextUtils.isEmpty(AppUtils.getFlowNo(activity))) {
                    chatService.connect(false);

                    sendStoredMessages();
                }
            } else if (requestId == 2) {
                handleMessageSent(result, object);
                // Runs after every send reply, including a null result.
                sendStoredMessages();
            } else if (requestId == 3) {
                handleEventsResponse(result);
            }
        }catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onMessageBytes(WebSocketClient session, ByteString payload) {
        // Binary frames are only logged.
        AppLogger.logInfo("WS", "WS: onMessage: , bytes: " + payload);
    }

    @Override
    public void onEvent(int eventId, Object event_data) {

    }

    @Override
    public void onStatusEvent(int actionId, Object data) {

    }

    /**
     * BIND_AUTO_CREATE creates the service if needed and reports through serviceConnection.
     * bindRequested is set whatever bindService returns.
     */
    public void bindChatService() {
        AppLogger.logInfo("WS", "WS: bindToWCTChatService");
        Intent intent = new Intent(pelnora, WCTChatService.class);
        pelnora.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        bindRequested = true;
    }

    /**
     * Does nothing without a prior bind, so a second call is harmless. Clearing chatService makes
     * later callbacks skip their reconnect and ping.
     */
    private void unbindChatService() {
        if (bindRequested) {
            pelnora.unbindService(serviceConnection);
            bindRequested = false;
            serviceBound = false;
            chatService = null;
        }
    }

    private boolean sendOnOpen = false;

    /**
     * Every opened session gets a ping. sendOnOpen stays true afterwards, but sendTextMessage
     * clears pendingText, so a later reopen passes empty text, which is ignored.
     */
    @Override
    public void onSessionOpened(WebSocketClient session) {
        if(chatService != null){
            chatService.sendPing();
        }
        AppLogger.logInfo("WS", "WS: Fragment onOpen: "+ sendOnOpen);

        if(sendOnOpen) {
            sendTextMessage(pendingText);
        }
    }

    @Override
    public void onMessagesReceived(WebSocketClient session, String message, ArrayList result) {
        // Work is posted to the UI thread because it touches views. The loading view is hidden and
        // its timer cancelled before any item is added.
        activity.runOnUiThread(() -> {
            try {
                AppLogger.logInfo("WS", "WS: onMessage: , TEXT: "+ result);
                loadingView.setVisibility(View.GONE);
                mainHandler.removeCallbacks(hideLoadingTask);

                if(result != null && !result.isEmpty()) {
                    for (int i = 0; i < result.size(); i++) {

                        ChatMessage chatMessage = (ChatMessage) result.get(i);
                        // Only messages with non-empty info are shown; the checks below still run
                        // for the rest.
                        if(!TextUtils.isEmpty(chatMessage.getMainInfo())) {
                            chatAdapter.addItem(chatMessage);
                            chatAdapter.notifyItemInserted(chatAdapter.getItemCount() - 1);
                            messageList.scrollToPosition(chatAdapter.getItemCount() - 1);
                        }

                        // Type "98" always disconnects the service. If its text also contains the
                        // session-closed string, the flow number is cleared and the disconnected
                        // panel shown, so the next send starts a new session.
                        if (chatMessage.getMessageType().equalsIgnoreCase("98")) {

                            //Session closed
                            String sessionclosed = getResources().getString(R.string.wct_session_closed);
                            if (chatMessage.getMainInfo().contains(sessionclosed)) {
                                CryptoDateUtils.clearFlowNo(activity);
                                applyEventStatus("DISCONNECTED");
                            }

                            try {
                                if (chatService != null) {
                                    chatService.disconnect();
                                }
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                        }

                        // A null type or session state throws into the outer catch, which stops
                        // processing the rest of the batch.
                        if (chatMessage.getSessionState().equalsIgnoreCase("F")) {
                            applyEventStatus("INACTIVE");
                        }
                    }
                }
            }catch (Exception e){
                AppLogger.logException(e);
            }
        });
    }

    @Override
    public void onSessionClosed(WebSocketClient session) {
        AppLogger.logInfo("WS", "WS: onClosed: ");
    }

    public void openLocation() {
        try {
            activity.openFragment(WCTChatLocationFragment.newInstance(), WCTChatLocationFragment.class.getName());
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    /**
     * On the UI thread it adds the message to the list, the store and the adapter, then clears the
     * input. With a flow number it sends as request 2, using filepath as the payload when
     * non-empty. Without one it requests session 13 and marks the message delivered.
     */
    public void appendAndSend(ChatMessage chatMessage, String filepath) {

        pelnora.runOnUiThread(() -> {
            // ---- UI / UX (IMMEDIATE) ----

            // Ensure message list is visible for first message
            showMessageList();
            messages.add(chatMessage);

            ChatStore.getInstance(activity).saveMessage(chatMessage, null);

            // Add to adapter and refresh UI
            chatAdapter.addItem(chatMessage);
            chatAdapter.notifyDataSetChanged();
            messageList.scrollToPosition(chatAdapter.getItems().size() - 1);

            // Clear input
            messageInput.setText("");

            if(TextUtils.isEmpty(AppUtils.getFlowNo(activity))){
                fetchFlowNo(13);
                ChatStore.getInstance(activity).markDelivered(chatMessage);
            } else {
                String data = filepath;
                if(TextUtils.isEmpty(data)) {
                    data = chatMessage.getMainInfo();
                }
                ApiRequests.getInstance().sendWctMessage(2, this, activity, data, chatMessage);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be the Pelnora activity and a ResultListener, or the casts throw
        // ClassCastException.
        pelnora = (Pelnora) context;
        listener = (ResultListener) context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send) {

            AppLogger.logInfo("WS", "WS: isServiceRunning: " + activity.isServiceRunning(WCTChatService.class.getName()));
            AppLogger.logInfo("WS", "WS: isFlowNoCreated: " + TextUtils.isEmpty(AppUtils.getFlowNo(activity)));

            showMessageList();

            pendingText = messageInput.getText().toString();

            // Without a flow number the text waits in pendingText until the 11 reply connects and
            // onSessionOpened sends it; otherwise it is sent at once.
            if(TextUtils.isEmpty(AppUtils.getFlowNo(activity))){
                fetchFlowNo(11);
            } else {
                sendTextMessage(pendingText);
            }
        }

        else if (v.getId() == R.id.attach) {
            // The sheet gets this fragment as click listener, so its gallery, camera and location
            // options come back through onClick.
            PhotoOptionBottomSheet bottomSheetDialog = PhotoOptionBottomSheet.newInstance();
            bottomSheetDialog.setTitle(getString(R.string.attachment));
            bottomSheetDialog.setMode(3);
            bottomSheetDialog.setClickListener(this);
            bottomSheetDialog.show(pelnora.getSupportFragmentManager(), "bottomOptionsDialog");
        }

        else if (v.getId() == R.id.tvGallery) {
            // Gallery uses code 200, camera 100 and location 400; results arrive in
            // onActivityResult, where 400 opens the location screen.
            activity.dispatchPickerRequestWithOptions(200, null, this, true, false);
        }

        else if (v.getId() == R.id.tvCamera) {
            activity.startPickerRequestWithOptions(100, null, this, true, false);
        }

        else if (v.getId() == R.id.ppCont) {
            activity.startPickerFlow(400, null, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding here, with unbinding in onDestroy, keeps the service bound across view
        // recreation.
        bindChatService();
        AppLogger.logInfo("WS", "WS: onCreate");
    }

    @Override
    public void onDestroy() {
        unbindChatService();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            // Reapplies the toolbar each time the fragment is shown again.
            listener.updateToolbar(R.color.deep_red, true, false, AppStringsManager.getInstance().getStringOrResource(activity, "customercare", R.string.customercare), R.drawable.ic_arrow_back_white_24dp);
            activity.onLocaleChecked(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Language is applied before inflating, so the layout's strings use it.
        AppUtils.toggleLanguage(activity);

        View view = inflater.inflate(R.layout.fragment_wct_chat, container, false);

        try {

            loaderView = view.findViewById(R.id.dummyLayout);
            errorView = view.findViewById(R.id.error);
            emptyView = view.findViewById(R.id.emptyLayout);
            messageInput = view.findViewById(R.id.messageInput);
            statusText = view.findViewById(R.id.statusText);
            inactiveLayout = view.findViewById(R.id.inactiveLayout);
            loadingView = view.findViewById(R.id.loadingLayout);

            messageInput.addTextChangedListener(inputWatcher);
            sendButton = view.findViewById(R.id.send);
            sendButton.setOnClickListener(this);

            attachButton = view.findViewById(R.id.attach);
            attachButton.setOnClickListener(this);

            messageList = view.findViewById(R.id.messageList);
            messageList.setNestedScrollingEnabled(false);
            messageList.setHasFixedSize(false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(pelnora);
            messageList.setLayoutManager(linearLayoutManager);
            messageList.setItemAnimator(new DefaultItemAnimator());
            chatAdapter = new MessageListAdapter(pelnora);
            chatAdapter.setOnItemClickListener(this);
            messageList.setAdapter(chatAdapter);
            AnalyticsEvents.getInstance().sendPageview(pelnora, "WCT Chat");

            // Runs before history loads and reads the store directly.
            checkSessionExpiry();

        }catch (Exception e){
            AppLogger.logException(e);
        }

        activity.onLocaleChecked(false);

        // The loader stays visible until loadHistory or onError2 hides it.
        loaderView.setVisibility(View.VISIBLE);

        ApiRequests.getInstance().getLiveChatConfig(3, activity, this);

        // One second later it sends any message given through setPendingMessage; sendTextMessage
        // moves the work to the UI thread.
        delayHandler.postDelayed(() -> {
            if (!TextUtils.isEmpty(pendingMessage)) {
                sendTextMessage(pendingMessage);
            }
        }, 1000);
        return view;
    }

     @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (chatService != null) {
            chatService.removeListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Re-registers when the view is recreated while the service is already bound; if the
        // service connects later, onServiceConnected registers instead.
        if (chatService != null) chatService.addListener(this);

        try {
            listener.updateToolbar(R.color.deep_red, true, false,
                    AppStringsManager.getInstance().getStringOrResource(activity, "customercare", R.string.customercare),
                    R.drawable.ic_arrow_back_white_24dp);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sleeps 5 s on the calling thread before reconnecting. The reconnect runs only if the service
     * is still attached, since unbinding in onDestroy sets it to null.
     */
    @Override
    public void onSessionError(WebSocketClient session, Throwable error, String message) {
        AppLogger.logInfo("WS", "WS: onFailure: , response: " + message + ", throwable: " + error);
        try{
            Thread.sleep(5000);

            pelnora.runOnUiThread(() -> {
                // Also requires a non-null session, so a failure reported without one is never
                // retried.
                if (chatService != null && session != null) {
                    AppLogger.logInfo("WS", "WS: onFailure: Now retrying again");
                    chatService.connect(false);
                }
            });

        }catch (Exception e){
            AppLogger.logException(e);

        }
    }

    /**
     * To be sent, the value must be set before the one-second timer from onCreateView fires.
     */
    public void setPendingMessage(String pendingMessage) {
        this.pendingMessage = pendingMessage;
    }

    /**
     * Shows the expiry notice with request id -1, only a positive button, and this fragment as
     * listener.
     */
    public void showMessageDialog() {
        try {
            String message = getString(R.string.wct_session_expired);
            Bundle args = new Bundle();
            args.putInt("drawableId", R.drawable.ic_empty);
            args.putString("message", TextUtils.isEmpty(message) ? "" : message);
            args.putInt("requestId", -1);
            args.putString("positiveBut", getString(R.string.okay));
            args.putString("negativeBut", null);
            MessageDialog messageDialog = MessageDialog.newInstance(args);
            messageDialog.setListener(this);
            messageDialog.setPayload(null);
            messageDialog.setTextSize(getResources().getDimension(R.dimen.med_ts));
            messageDialog.show(activity.getSupportFragmentManager(), "dialog");
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Object response) {

        // Location results open the location screen and skip the file checks.
        if(requestCode == 400){
            openLocation();
            return;
        }

        if (data == null) {
            activity.showSnackbarResource(R.string.msg_un_expected_error);
            return;
        }

        AppLogger.logInfo("Filepicker", "Filepicker: Req id: " + requestCode + ", " + resultCode +
                ", response: " + data + ", \nname: " + data.getStringExtra("fileName") +
                "\nPath: " + data.getStringExtra("filePath"));

        // Without a filePath extra nothing is stored or sent; only the snackbar appears.
        if(data.getStringExtra("filePath") == null){
            pelnora.showSnackbarResource(R.string.msg_un_expected_error);
            return;
        }

        // Ensure message list is visible for first message
        showMessageList();

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setId(System.currentTimeMillis());
        chatMessage.setCreateTime(CryptoDateUtils.currentDateTimeIso());
        // Type "2" marks a file message, with the local path as its main info.
        chatMessage.setMessageType("2");
        chatMessage.setSource("1");
        chatMessage.setMainInfo(data.getStringExtra("filePath"));
        chatMessage.setSendStatus(1);

        // Saved before sendAttachment so a request 12 reply can look the message up.
        filePath = data.getStringExtra("filePath");

        sendAttachment(data.getStringExtra("filePath"), chatMessage);

        activity.clearMediaPicker();
    }

    /**
     * Adds the message to the adapter, the list and the store. With a flow number it sends the
     * file base64-encoded as png. Without one it starts session 12 and marks the message
     * delivered.
     */
    public void sendAttachment(String filePath1, ChatMessage chatMessage) {

        chatAdapter.addItem(chatMessage);
        messages.add(chatMessage);

        // Add to adapter and refresh UI
        chatAdapter.notifyItemInserted(chatAdapter.getItems().size()-1);
        messageList.scrollToPosition(chatAdapter.getItemCount() - 1);

        ChatStore.getInstance(activity).saveMessage(chatMessage, null);

        if(TextUtils.isEmpty(AppUtils.getFlowNo(activity))){
            fetchFlowNo(12);
            ChatStore.getInstance(activity).markDelivered(chatMessage);
        } else {
            ApiRequests.getInstance().sendWctMessageWithFile(2, this, activity ,
                    DocScanner.getInstance().encodeFileToBase64(filePath1),
                    "png", chatMessage);
        }
    }

    @Override
    public void onError2(int requestId, String error) {
        loaderView.setVisibility(View.GONE);
        super.onError2(requestId, error);

        if(requestId == 3){
            loadHistory();
        } else if(requestId == 2){
            if(chatAdapter != null){
                loadHistory();
            }
        }
    }
}
