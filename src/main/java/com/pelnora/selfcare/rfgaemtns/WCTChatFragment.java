/*
 * Runs a live support chat screen that shows stored history, sends typed text and picked files as
 * HTTP requests, and receives replies through the socket callbacks of a bound chat service.
 * onCreate binds the service, and the connection callback registers this fragment as a listener
 * and connects when a flow number already exists. onCreateView wires the views and requests the
 * chat config with id 3; its response fills the event texts and then loads the history. Each send
 * first checks for a session: with no flow number it starts one with id 11 (text) or 12 (file),
 * and onApiResponse resumes the send once the returned flowNo is stored. The fields
 * pendingMessage, queued, filePath and hasThrottledMessage carry state between these callbacks.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.MessageListAdapter;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsEvents;
import app.core.ApiRequests;
import app.core.AppStringsManager;
import app.core.SecurePrefs;

import app.chatstore.ChatMessage;
import app.chatstore.ChatStore;

import listeners.ApiListener;

import socket.SocketConnection;

import binary.BinaryPayload;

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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the listener for API responses, view clicks, dialog and picker actions,
 * and the chat service's socket callbacks, so every asynchronous result for this screen comes back
 * to one of its methods.
 */
public class WCTChatFragment extends Parent implements ResponseListener, View.OnClickListener, ActionListener, ApiListener, WCTChatService.MessageListener {
    private Pelnora activity;
    private WCTChatService chatService;
    /**
     * Set only by the service connection, and checked in onDestroy so that unbindService runs only
     * after a connection was made.
     */
    private boolean serviceBound = false;

    /**
     * Event descriptors from the config response; updateStatusView matches each entry by its
     * "event" field and takes its message and icon. It stays null when the config request fails,
     * and then no status text is taken from it.
     */
    private JSONArray events;
    private View loadingView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted after a successful send response to hide the loading indicator after the configured
     * interval; an incoming socket message hides the indicator sooner and removes this pending
     * post.
     */
    private final Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
            mainHandler.removeCallbacks(this);
        }
    };

    private View emptyStateView;
    private TextView errorView, statusText;
    /**
     * Hold the text and icon of the last matched event; they are not reset when no entry matches,
     * so an unmatched name shows the previous values again.
     */
    private String eventMessage = "", eventIcon = "";

    private EditText messageInput;
    private ImageView sendButton;
    private ImageView attachButton;
    /**
     * Keeps exactly one of the two buttons visible: empty input shows attach, and any text shows
     * send.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(messageInput.getText().toString())) {
                sendButton.setVisibility(View.GONE);
                attachButton.setVisibility(View.VISIBLE);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                attachButton.setVisibility(View.GONE);
            }
        }
    };

    private RecyclerView recyclerView;
    private MessageListAdapter chatAdapter;
    /**
     * Messages created on this screen while it lives; onUploadResponse searches it by id. History
     * loaded from the store goes to the adapter only, not into this list.
     */
    private final ArrayList<ChatMessage> messages = new ArrayList<>();

    private View progressBar;
    private LinearLayout chatContainer;

    /**
     * Bridges the asynchronous bind started in onCreate; until onServiceConnected runs,
     * chatService is null and every call on it is skipped by null checks.
     */
    final private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            WCTChatService.ChatBinder binder = (WCTChatService.ChatBinder) service;
            chatService = binder.getService();
            serviceBound = true;
            AppLogger.logInfo("WS", "WS: onServiceConnected: ");
            // Register as listener for message callbacks
            chatService.addListener(WCTChatFragment.this);

            // Start WebSocket connection
            if(!TextUtils.isEmpty(AppUtils.getFlowNo(activity2))){
                // Connects only when a session flow number already exists; otherwise the connect
                // happens later in onApiResponse, once a session start response has stored a
                // flowNo.
                chatService.connect(false);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
            AppLogger.logInfo("WS", "WS: onServiceDisconnected: ");

        }
    };

    /**
     * Created without a looper, so it posts to the thread that constructs the fragment; it runs
     * the one-second delayed sends.
     */
    private final Handler delayHandler = new Handler();
    /**
     * True after a session start for typed text (id 11) completes, so that onSocketOpen sends
     * pendingMessage once the socket is open.
     */
    private boolean hasThrottledMessage = false;

    /**
     * Shows the expiry dialog when the newest stored message is old enough; an empty store time
     * skips the check.
     */
    private void checkSessionExpiry() {
        String latestTime = ChatStore.getInstance(activity2).getLatestCreateTime();
        if (!TextUtils.isEmpty(latestTime) && isSessionExpired(latestTime)) {
            showExpiryDialog();
        }
    }


    /**
     * Parses both times with the same pattern, so the current time must come back in that form. A
     * create time seven days before now gives a difference of 7 and returns true, while six days
     * returns false. A parse failure is logged and returns false, so unreadable times never show
     * the dialog.
     */
    private boolean isSessionExpired(String createTime) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date date = formatter.parse(createTime);
            Date currentDate = formatter.parse(CryptoDateUtils.currentDateTimeIso());

            if (date != null && currentDate != null) {
                long difference = CryptoDateUtils.daysBetween(date, currentDate);
                if (difference >= 7) return true;
            }
        } catch (ParseException e) {
            AppLogger.logException(e);
        }
        return false;
    }

    /**
     * Runs on the UI thread: the message is shown, stored and the input cleared at once, then
     * after 1000 ms it is sent with request id 2, so its response goes to onUploadResponse. A
     * non-empty path replaces the message's own text as the sent content.
     */
    public void addAndSendMessage(ChatMessage msg, String path){
        activity.runOnUiThread(() -> {

            // Starts a session with id 1 if no flow number exists, but the delayed send below is
            // scheduled either way.
            ensureLoggedIn(1);

            // 1. Update UI immediately
            showChatList();
            messages.add(msg);

            ChatStore.getInstance(activity2).saveMessage(msg, null);
            chatAdapter.addItem(msg);
            chatAdapter.notifyDataSetChanged();
            // Scrolls to the last adapter index; for example, with 5 items it scrolls to position
            // 4.
            recyclerView.scrollToPosition(chatAdapter.getItems().size() - 1);
            messageInput.setText("");

            // 2. Send after a short delay
            delayHandler.postDelayed(() -> {
                // Send msg here
                String mainInfo = TextUtils.isEmpty(path)? msg.getMainInfo(): path;
                ApiRequests.getInstance().sendWctMessage(2, WCTChatFragment.this, activity2, mainInfo, msg);
            }, 1000);
        });
    }

    /**
     * Starts a session only when there is no flow number; req comes back as the identifier in
     * onApiResponse and decides what follows: 1 reconnects, 11 reconnects and marks the pending
     * text, 12 resends the picked file.
     */
    private void ensureLoggedIn(int req){
        if(TextUtils.isEmpty(AppUtils.getFlowNo(activity))){
            ApiRequests.getInstance().startWctSession(req, this, activity2);
        }
    }

    private void updateStatusView(String eventName) {
        try {
            // The lookup ignores case, but the switch below compares exactly, so event names must
            // be passed in upper case for the views to change.
            if (events == null || events.length() <= 0) return;
            for (int index = 0; index < events.length(); index++) {
                JSONObject jobj = events.getJSONObject(index);
                if (jobj != null && jobj.optString("event").equalsIgnoreCase(eventName)) {
                    eventMessage = jobj.optString("message");
                    eventIcon = jobj.optString("icon");
                    break;
                }
            }

            // Names other than the three cases keep the current layout, though the matched text
            // and icon are still updated above.
            switch (eventName) {
                // First use: only the empty state is shown, with the event text in its subtitle,
                // and both the input row and the list are hidden.
                case "FIRSTTIME":
                    emptyStateView.setVisibility(View.VISIBLE);
                    chatContainer.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);

                    showEventMessage(emptyStateView.findViewById(R.id.tvEmptyStateSubtitle));
                    break;

                // Both cases show the list and input row and put the event text in the status
                // line.
                case "DISCONNECTED":
                case "INACTIVE":
                    emptyStateView.setVisibility(View.GONE);
                    chatContainer.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);

                    showEventMessage(statusText);
                    break;
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }


    /**
     * The list is shown only when the store holds incoming messages; otherwise the first-time
     * empty state is shown, even if outgoing messages are stored.
     */
    private void loadHistory() {
        ArrayList<ChatMessage> list = ChatStore.getInstance(activity2).getMessages();
        if (ChatStore.getInstance(activity2).hasIncomingMessages()) {
            showChatList();
            chatAdapter.setItems(list);
            chatAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(list.size() - 1);
            // Marks the chat as disconnected when the store reports a newer message after the
            // latest one it tracks.
            if (ChatStore.getInstance(activity2).hasNewMessageSinceLatest()) {
                updateStatusView("DISCONNECTED");
            }
        } else {
            updateStatusView("FIRSTTIME");
        }

        // Runs on both branches because this method is the end of both the config success and
        // config error paths.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Stores the flowNo from the session response in secure prefs; a missing field stores an empty
     * string. A parse error leaves the error view visible.
     */
    private void onMessageSent(Object response) {
        try {
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);

            if (response != null) {
                JSONObject jObj = new JSONObject(String.valueOf(response));
                SecurePrefs.getInstance(activity2).putString("flowNo", jObj.optString("flowNo"));
                messageInput.setText("");
                checkSessionExpiry();
            }
            errorView.setVisibility(View.GONE);
        } catch (Exception ex) {
            AppLogger.logException(ex);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Path of the last picked file, set in onActivityResult; case 12 uses it to find the stored
     * message and resend the file after a session starts.
     */
    private String filePath;
    /**
     * Handles every id 2 response, which covers both text and file sends. The sent message is
     * matched by id against messages and marked in the adapter, then a loading indicator runs for
     * the interval given by AppUtils.getWctAnimInterval.
     */
    private void onUploadResponse(Object response, Object payload) {
        if (response != null) {
            try {
                JSONObject jObj = new JSONObject(String.valueOf(response));
                SecurePrefs.getInstance(activity2).putString("flowNo", jObj.optString("flowNo"));

                // The payload is the ChatMessage passed to the send request, so the cast holds for
                // every request made with id 2 here.
                ChatMessage cmsg = (ChatMessage) payload;
                for (ChatMessage msg : messages) {
                    if (AppUtils.longsEqual(msg.getId(), cmsg.getId())) {
                        chatAdapter.markItemAsRead(cmsg);
                    }
                }

                // The indicator stays until a socket message arrives or hideLoadingRunnable fires,
                // whichever comes first.
                loadingView.setVisibility(View.VISIBLE);
                ImageLoader.loadResourceImage(activity2, loadingView.findViewById(R.id.ivLoadingImage), R.drawable.logo_dots);
                long REMOVE_BAR_AFTER = AppUtils.getWctAnimInterval(activity2);
                mainHandler.postDelayed(hideLoadingRunnable, REMOVE_BAR_AFTER);
            } catch (Exception ex) {
                AppLogger.logException(ex);
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles the config response (id 3). A null response keeps the old events and still loads
     * history.
     */
    private void onEventsLoaded(Object response) {
        try {
            errorView.setVisibility(View.GONE);
            if (response != null) {
                JSONObject jObj = new JSONObject(String.valueOf(response));
                // The events are read as a string field and parsed again; a missing field yields
                // an empty string, which fails to parse, so the error view shows and history is
                // not loaded on that path.
                events = new JSONArray(jObj.optString("events"));
            }
            loadHistory();
            errorView.setVisibility(View.GONE);
        } catch (Exception ex) {
            AppLogger.logException(ex);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Text captured at the send click, kept so it can be sent after the session and socket are
     * ready.
     */
    private String pendingMessage = "";

    @Override
    public void onApiResponse(int identifier, Object response, boolean isSuccess, Object payload) {

        // The identifier is the req value given to each request on this screen: 1 and 11 start a
        // session, 2 sends content, 3 loads config, 12 starts a session before a file.
        switch (identifier) {
            case 1:
                try {
                    onMessageSent(response);
                    // Without a bound service or a stored flow number the reconnect is skipped;
                    // the error view state from onMessageSent still applies.
                    if(chatService == null || TextUtils.isEmpty(AppUtils.getFlowNo(activity2))) return;
                    // In this case identifier is 1, so the flag ends up false and no pending text
                    // is sent on socket open.
                    if(11 == identifier){
                        
                        hasThrottledMessage = true;
                    }else hasThrottledMessage = false;
                    chatService.connect(false);
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
                break;
            case 2:
                try {
                    onUploadResponse(response, payload);
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
                break;
            case 3:
                try {
                    onEventsLoaded(response);
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
                break;
            // Session started from the send button; the flag makes onSocketOpen send
            // pendingMessage after the connect below opens the socket.
            case 11:
                try {
                    onMessageSent(response);
                    if(chatService == null || TextUtils.isEmpty(AppUtils.getFlowNo(activity2))) return;
                    if(11 == identifier){

                        hasThrottledMessage = true;
                    }else hasThrottledMessage = false;
                    chatService.connect(false);
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
                break;
            // Session started for a file: reconnect, find the stored message whose main info
            // equals filePath, and resend the file with id 2 so its reply reaches
            // onUploadResponse.
            case 12:
                try {
                    onMessageSent(response);
                    if(chatService == null || TextUtils.isEmpty(AppUtils.getFlowNo(activity2))) return;
                    chatService.connect(false);
                    ChatMessage msg = ChatStore.getInstance(activity2).findMessageByInfo(filePath);
                    ApiRequests.getInstance().sendWctMessageWithFile(
                            2, this, activity2, DocScanner.getInstance().resolveDocPath(filePath), "png", msg);
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
                break;
        }
    }

    @Override
    public void onEvent(int requestId, Object payload) {}

    @Override
    public void onStatusEvent(int requestId, Object payload) {}

    /**
     * Shows the list and hides the input row as well as the empty state.
     */
    private void showChatList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyStateView.setVisibility(View.GONE);
        chatContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the icon in the empty state view even when the text goes to the status line, and hides
     * it when the event has no icon.
     */
    private void showEventMessage(TextView tView) {
        ImageView imageLead = emptyStateView.findViewById(R.id.ivLeadingImage);
        if (TextUtils.isEmpty(eventIcon)) {
            imageLead.setVisibility(View.GONE);
        } else {
            imageLead.setVisibility(View.VISIBLE);
            ImageLoader.loadImageNoCache(activity2, eventIcon, emptyStateView.findViewById(R.id.ivLeadingImage));
        }

        // Swaps the configured separator token for an HTML line break before the HTML is
        // rendered. Note that replaceAll treats the token as a regular expression.
        String nextLine = "<br>";
        String ineBrk = AppStringsManager.getInstance().getStringOrResource(activity2, "wctconfig_lineseparator", R.string.wctconfig_lineseparator);
        eventMessage = eventMessage.replaceAll(ineBrk, nextLine);
        // The text is rendered as HTML, so tags in the event message become formatting.
        tView.setText(Html.fromHtml(eventMessage));
    }

    /**
     * A failed config request (id 3) still loads the stored history, with events left as they
     * were.
     */
    @Override
    public void onError2(int identifier, String response){
        progressBar.setVisibility(View.GONE);
        super.onError2(identifier, response);
        if (identifier == 3) loadHistory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding here, before the view exists, lets the service connect while the layout is still
        // being built.
        bindChatService();
        AppLogger.logInfo("WS", "WS: onCreate");
    }

    /**
     * Uses the activity set in onAttach; BIND_AUTO_CREATE creates the service if it is not already
     * running.
     */
    public void bindChatService() {
        AppLogger.logInfo("WS", "WS: bindToWCTChatService");
        Intent intent = new Intent(activity, WCTChatService.class);
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Flushes the service's queue, then sends pendingMessage when flagged. The flag is not reset
     * here, but sendTextMessage clears pendingMessage, so a later open sends an empty string,
     * which is ignored.
     */
    @Override
    public void onSocketOpen(SocketConnection webSocket) {
        if (chatService != null) chatService.flushQueue();
        AppLogger.logInfo("WS", "WS: Fragment onOpen: " + hasThrottledMessage);
        if(hasThrottledMessage) sendTextMessage(pendingMessage);
    }

    /**
     * Runs its work on the UI thread because the socket callback may arrive on another thread.
     * Each message with non-empty main info is appended and scrolled to.
     */
    @Override
    public void onSocketMessage(SocketConnection webSocket, String data, ArrayList<ChatMessage> list) {
        activity2.runOnUiThread(() -> {
            try {
                AppLogger.logInfo("WS", "WS: onMessage: , TEXT: " + list);
                loadingView.setVisibility(View.GONE);
                mainHandler.removeCallbacks(hideLoadingRunnable);

                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        ChatMessage msg = list.get(i);
                        if (!TextUtils.isEmpty(msg.getMainInfo())) {
                            chatAdapter.addItem(msg);
                            chatAdapter.notifyItemInserted(chatAdapter.getItemCount() - 1);
                            recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                        }
                        // For type 98, the session ended string in the text clears the flow number
                        // and shows the disconnected state, and the socket is closed with or
                        // without that string.
                        if (msg.getMessageType().equalsIgnoreCase("98")) {
                            String sessionendedMsg = getResources().getString(R.string.chat_session_ended);
                            if (msg.getMainInfo().contains(sessionendedMsg)) {
                                CryptoDateUtils.clearFlowNo(activity2);
                                updateStatusView("DISCONNECTED");
                            }
                            try {
                                if (chatService != null) chatService.disconnect();
                            } catch (Exception ex) {
                                AppLogger.logException(ex);
                            }
                        }

                        // A session state of "F" shows the inactive status; a null type or state
                        // throws and the outer catch drops the rest of the list.
                        if (msg.getSessionState().equalsIgnoreCase("F")) {
                            updateStatusView("INACTIVE");
                        }
                    }
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        });
    }

    @Override
    public void onSocketFailure(SocketConnection webSocket, Throwable throwable, String response) {
        AppLogger.logInfo("WS", "WS: onFailure: , response: " + response + ", throwable: " + throwable);
        try {
            Thread.sleep(5000);
            activity.runOnUiThread(() -> {
                if(chatService == null || webSocket == null) return;
                AppLogger.logInfo("WS", "WS: onFailure: Now retrying again");
                chatService.connect(false);
            });
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onSocketClosed(SocketConnection webSocket) {
        AppLogger.logInfo("WS", "WS: onClosed: ");
    }

    @Override
    public void onSocketBytes(SocketConnection webSocket, BinaryPayload bytes) {
        AppLogger.logInfo("WS", "WS: onMessage: , bytes: " + bytes);
    }

    /**
     * Text sent by the delayed task in onCreateView when non-empty; sendTextMessage clears it.
     */
    private String queued = "";

    /**
     * The context must be the host activity class and a Parent.ResultListener, otherwise the casts
     * throw ClassCastException.
     */
    @Override
    public void onAttach(Context di) {
        super.onAttach(di);
        activity = (Pelnora) di;
        listener = (Parent.ResultListener) di;
    }

    /**
     * Send captures the text and either sends it now or, with no flow number, starts a session
     * with id 11 and defers the send to socket open. The attach sheet calls back here with the
     * doc, images and location rows, which start pickers with ids 200, 100 and 400.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivSend) {
            AppLogger.logInfo("WS", "WS: isServiceRunning: " + activity2.isServiceRunning(WCTChatService.class.getName()));
            showChatList();
            pendingMessage = messageInput.getText().toString();
            if(TextUtils.isEmpty(AppUtils.getFlowNo(activity2))){
                ensureLoggedIn(11);
            }else sendTextMessage(pendingMessage);
        } else if (v.getId() == R.id.ivAttach) {
            PhotoOptionBottomSheet bottomOptionsDialog = PhotoOptionBottomSheet.newInstance();
            bottomOptionsDialog.setTitle(getString(R.string.pick_cab_media));
            bottomOptionsDialog.setMode(3);
            bottomOptionsDialog.setClickListener(this);
            bottomOptionsDialog.show(activity.getSupportFragmentManager(), "bottomOptionsDialog");
        } else if (v.getId() == R.id.layDoc) {
            activity2.dispatchPickerRequestWithOptions(200, null, this, true, false);
        } else if (v.getId() == R.id.layImages) {
            activity2.startPickerRequestWithOptions(100, null, this, true, false);
        } else if (v.getId() == R.id.layLocation) {
            activity2.startPickerFlow(400, null, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity2);
        View view = inflater.inflate(R.layout.fragment_wct_chat, container, false);
        try {
            progressBar = view.findViewById(R.id.progress);
            errorView = view.findViewById(R.id.error);

            emptyStateView = view.findViewById(R.id.layEmptyState);

            messageInput = view.findViewById(R.id.etMessage);
            statusText = view.findViewById(R.id.tvStatusChat);
            chatContainer = view.findViewById(R.id.layInput);
            loadingView = view.findViewById(R.id.layLoading);
            messageInput.addTextChangedListener(inputWatcher);
            sendButton = view.findViewById(R.id.ivSend);
            sendButton.setOnClickListener(this);
            attachButton = view.findViewById(R.id.ivAttach);
            attachButton.setOnClickListener(this);

            // Find RecyclerView in layout
            recyclerView = view.findViewById(R.id.recyclerView);
            // Disable nested scrolling
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setHasFixedSize(false);

            // Create LinearLayoutManager
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setItemAnimator(new DefaultItemAnimator());

            chatAdapter = new MessageListAdapter(activity);
            chatAdapter.setOnItemClickListener(this);

            recyclerView.setAdapter(chatAdapter);
            AnalyticsEvents.getInstance().sendPageview(activity, "WCT Chat");
            checkSessionExpiry();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

        activity2.setLocaleChecked(false);
        // The progress bar stays visible until loadHistory or onError2 hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Id 3 routes the config response to onEventsLoaded, or the failure to onError2.
        ApiRequests.getInstance().getLiveChatConfig(3, activity2, this);

        // Sends queued text one second after the view is built, if any was set.
        delayHandler.postDelayed(() -> {
            if(!TextUtils.isEmpty(queued)) sendTextMessage(queued);
                                        }, 1000);
        return view;
    }

    /**
     * Builds an outgoing text message with the current time in milliseconds as its id, type "1",
     * source "1" and send status 1, then clears the input, pendingMessage and queued so they are
     * not sent twice; empty text does nothing.
     */
    private void sendTextMessage(String txt){
        activity.runOnUiThread(() -> {
            if (!TextUtils.isEmpty(txt)) {
                ChatMessage msg = new ChatMessage();
                msg.setId(System.currentTimeMillis());
                msg.setCreateTime(CryptoDateUtils.currentDateTimeIso());
                msg.setMessageType("1");
                msg.setSource("1");
                msg.setMainInfo(txt);
                msg.setSendStatus(1);

                addAndSendMessage(msg, null);
                messageInput.setText("");
                pendingMessage = "";
                queued = "";

                if (chatService != null) chatService.flushQueue();

            }
        });
    }

    /**
     * Opens the location screen; failures are logged and the chat stays open.
     */
    public void openLocation() {
        try {
            activity2.openFragment(WCTChatLocationFragment.newInstance(), WCTChatLocationFragment.class.getName());
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    /**
     * Restores the toolbar title and back icon whenever the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            listener.updateToolbar(R.color.toolbar_background,
                    true, false, AppStringsManager.getInstance()
                            .getStringOrResource(activity2, "customercare", R.string.customercare), R.drawable.new_back);
            activity2.setLocaleChecked(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Re-registers the listener when the service is already bound, pairing with its removal in
        // onDestroyView.
        if (chatService != null) chatService.addListener(this);
        try {
            listener.updateToolbar(R.color.toolbar_background,
                    true, false, AppStringsManager.getInstance()
                            .getStringOrResource(activity2, "customercare", R.string.customercare), R.drawable.new_back);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (chatService != null) {
            chatService.removeListener(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unbinds only after a connection was made; otherwise unbindService would be called for a
        // binding that never completed.
        if (serviceBound) {
            activity.unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    /**
     * Shows a one-button expiry notice with request id -1 and this fragment as listener.
     */
    public void showExpiryDialog() {
        try {
            String msg = getString(R.string.chat_has_expired);
            Bundle dlg = new Bundle();
            dlg.putInt("drawableId", R.drawable.wctexpire);
            dlg.putString("message", TextUtils.isEmpty(msg) ? "" : msg);
            dlg.putInt("requestId", -1);
            dlg.putString("positiveBut", getString(R.string.ok));
            dlg.putString("negativeBut", null);
            MessageDialog messageDialog = MessageDialog.newInstance(dlg);
            messageDialog.setListener(this);
            messageDialog.setPayload(null);
            messageDialog.setTextSize(getResources().getDimension(R.dimen._15sdp));
            messageDialog.show(activity2.getSupportFragmentManager(), "dialog");
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Shows and stores the file message first, then either starts a session with id 12, whose
     * response resends the file, or sends it now with id 2. The type "png" is passed for every
     * attachment.
     */
    public void sendAttachment(String path, ChatMessage msg) {
        chatAdapter.addItem(msg);
        messages.add(msg);
        chatAdapter.notifyItemInserted(chatAdapter.getItems().size() - 1);
        recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        ChatStore.getInstance(activity2).saveMessage(msg, null);

        if(TextUtils.isEmpty(AppUtils.getFlowNo(activity2))){
            ensureLoggedIn(12);
        }else{

            ApiRequests.getInstance().sendWctMessageWithFile(
                    2, this, activity2, DocScanner.getInstance().resolveDocPath(path), "png", msg);
        }
    }

    @Override
    public void onActivityResult(int requestId, int resultCode, Intent fileItem, Object payload) {

        // The location request (400) opens the location screen without checking the result.
        if (requestId == 400) {
            openLocation();
            return;
        }

        // Other requests need a result intent carrying a "filePath" extra; without either, a
        // no-choice message is shown.
        if (fileItem == null) {
            activity2.showSnackbarResource(R.string.no_choice);
            return;
        } else {
            AppLogger.logInfo("Filepicker", "Filepicker: Req id: " + requestId + ", " + resultCode + ", " +
                    "response: " + fileItem + ", \nname: " + fileItem.getStringExtra("fileName")
                    + "\nPath: " + fileItem.getStringExtra("filePath"));
        }


        if (fileItem.getStringExtra("filePath") == null) {
            activity.showSnackbarResource(R.string.no_choice);
            return;
        } else {
            showChatList();

            ChatMessage msg = new ChatMessage();
            msg.setId(System.currentTimeMillis());
            msg.setCreateTime(CryptoDateUtils.currentDateTimeIso());
            // Type "2" marks a file message, with the picked path as its main info.
            msg.setMessageType("2");
            msg.setSource("1");
            msg.setMainInfo(fileItem.getStringExtra("filePath"));
            msg.setSendStatus(1);
            // Stored before sending so that case 12 can find this message again after a session
            // start.
            filePath = fileItem.getStringExtra("filePath");
            sendAttachment(fileItem.getStringExtra("filePath"), msg);
            activity2.clearMediaPicker();
        }
    }
}
