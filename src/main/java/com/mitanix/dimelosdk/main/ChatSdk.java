/*
 * Keeps one process-wide chat SDK object that holds connection and user settings (domain or host,
 * API key and secret, user identity, push token, context info) and passes each change to the chat
 * client's message parser. setup builds it once: it fills SdkConfig with package data, a persisted
 * installation id, an ApiClient and a ChatManager, then links them, and getInstance throws until
 * then. Most setters mark the state as changed and call scheduleUpdate, which runs
 * verifyConnection 500 ms later; if a user token can be had, that asks the ApiClient to register.
 * Outgoing text goes through sendMessageWithCallback to ChatManager, with a callback that drives a
 * shared TypingTimer and cancels a notification. The object also tracks open chats and thread
 * lists and switches a connectivity receiver component on or off.
 */
package com.mitanix.dimelosdk.main;

import app.media.ByteCodec;
import app.media.TokenSigner;
import app.media.TypingTimer;

import messages.Message2;

import com.mitanix.dimelosdk.helpers.DimeLog;
import com.mitanix.dimelosdk.helpers.TwoParamCallable;
import com.mitanix.dimelosdk.helpers.attachments.AttachmentsState;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSdk {

    /**
     * Read from shared preferences or generated once by loadInstallationId; both methods that
     * touch it are synchronized on this object.
     */
    private String installationId;
    /**
     * The singleton, assigned only inside setup; isSetUp, getInstance and getOrCreate all read it.
     */
    private static ChatSdk instance;
    /**
     * Created on the first scheduleUpdate and bound to the main looper, so verifyConnection always
     * runs on the main thread.
     */
    private static Handler mainHandler;
    /**
     * Static, so it outlives the instance; it picks ThreadsListActivity over ChatActivity and
     * makes sends create flagged threads keyed by chatTitle.
     */
    private static Boolean threadsListEnabled = Boolean.FALSE;
    private String chatTitle;
    private String domainName;
    private String hostName;
    /**
     * Raw list of Chat objects, each added at most once by registerChat; setChatsVisible walks it.
     */
    private ArrayList openChats;
    private ArrayList openThreadsLists;

    SdkConfig config;
    private EventListener eventListener;
    private String apiKey;
    /**
     * The hex-decoded secret; getApiSecret re-encodes it and getUserToken signs with it.
     */
    private byte[] apiSecretBytes;
    private JSONObject messageContextInfo;
    private String pushToken;

    private String userId;
    private String userName;
    /**
     * Cleared by setUserId, setUserName and setAuthenticationInfo so that getUserToken signs a
     * fresh token from the new data.
     */
    private String userToken;
    private JSONObject authenticationInfo;

    /**
     * Counts register requests that verifyConnection has sent.
     */
    private int updateCount;
    boolean active = true;
    private boolean connected;
    /**
     * Set by init and by each setter that changes connection data, and cleared by verifyConnection
     * when it starts a registration, so true means there is configuration not yet registered.
     */
    private boolean initialized;
    private boolean receiverRegistered;
    private boolean pendingUpdate = true;

    /**
     * Accepts one label of lowercase letters, digits and inner hyphens with no dots: "my-site1"
     * matches, while "-site", "Site" and "a.b" throw in setDomainName.
     */
    private final Pattern domainPattern = Pattern
            .compile("\\A[a-z\\d]([a-z\\d\\-]*[a-z\\d])?\\z");

    /**
     * Accepts dot-separated labels of mixed-case letters, digits and inner hyphens: "a.b-c.d"
     * matches, while "a..b" and "a-.b" fail.
     */
    private final Pattern hostPattern = Pattern
            .compile("^(([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)*([A-Za-z0-9]|[A-Za-z0-9][A-Za-z0-9\\-]*[A-Za-z0-9])$");

    private boolean pushEnabled;

    private TypingTimer idleTimer;
    private static String staticToken;


    /**
     * Shared holder: ApiClient gets it through setConfig and ChatManager through its constructor,
     * so both see the same packageName, versionName and peer references.
     */
    static class SdkConfig {
        public String packageName;
        public String versionName;
        public ChatManager chatClient;
        public ApiClient chatController;

        private SdkConfig() {
        }
    }

    private ChatSdk() {
    }

    /**
     * Order matters: config must exist before the ApiClient and ChatManager are built, and
     * notifyConfigured needs both fields set. If the package lookup fails, versionName stays null
     * and setup goes on.
     */
    private ChatSdk init(Context context) {
        openChats = new ArrayList();
        openThreadsLists = new ArrayList();
        config = new SdkConfig();
        config.packageName = context.getPackageName();

        AttachmentsState.canUseCamera(context);
        AttachmentsState.hasMapsKey(context);

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(config.packageName, 0);
            config.versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Fills installationId before anything can build the user JSON that carries it.
        loadInstallationId(context);
        config.chatController = new ApiClient(context);
        config.chatClient = new ChatManager(context, config);
        initialized = true;
        notifyConfigured();
        return this;
    }

    public static boolean isSetUp() {
        return instance != null;
    }

    /**
     * Only logs, and never rejects or changes the object: a key that is blank or holds '.' or '$'
     * is reported, so "a.b" logs "invalid authenticationInfo key: a.b" while "ab" passes silently.
     */
    private void validateKeys(String label, JSONObject info) {
        if (info != null) {
            Iterator keys = info.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (!(key.trim().isEmpty() || key.contains(".")) && !key.contains("$")) {
                    continue;
                }
                DimeLog.debug("invalid " + label + " key: " + key);
            }
        }
    }

    /**
     * The flag travels as the "addActionBar" intent extra to whichever activity createLaunchIntent
     * chose.
     */
    private void launchIntent(Context context, Intent intent, boolean addActionBar) {
        intent.putExtra("addActionBar", addActionBar);
        context.startActivity(intent);
    }

    private void launchChatScreen(Context context, boolean addActionBar) {
        launchIntent(context, createLaunchIntent(context), addActionBar);
    }

    private void notifyConfigured() {
        config.chatController.setConfig(this, config);
    }

    /**
     * Each call posts its own delayed check. When configureAll fires several setters at once, the
     * first post to run sees initialized true and registers; it clears the flag, so later posts
     * find it false and, with a null callback, do nothing.
     */
    private void scheduleUpdate() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                verifyConnection(null);
            }
        }, 500);
    }

    /**
     * Three outcomes: nothing pending reports TRUE; a pending change with a token (signed from the
     * secret if needed) starts a registration without calling the callback; a pending change with
     * no token reports FALSE with an Error.
     */
    private void verifyConnection(TwoParamCallable<Void, Boolean, Error> resultCallback) {
        if (!initialized) {
            if (resultCallback != null) {
                resultCallback.apply(Boolean.TRUE, null);
            }
        } else if (getUserToken() != null) {
            initialized = false;
            updateCount++;
            config.chatController.register(null);
        } else if (resultCallback != null) {
            resultCallback.apply(Boolean.FALSE, new Error());
        }
    }

    /**
     * Null or non-matching input throws; the same value again is a no-op. A new value resets the
     * chat client and notifies the parser but, unlike setHostName, posts no update.
     */
    private void setDomainName(String domainName) {
        if (domainName == null) {
            throw new IllegalArgumentException("Mitanix: Invalid domainName");
        } else if (domainPattern.matcher(domainName).find()) {
            if (this.domainName == null || !this.domainName.equals(domainName)) {
                this.domainName = domainName;
                initialized = true;
                config.chatClient.resetAll();
                config.chatClient.getMessageParser().onDomainNameChanged(this);
            }
        } else {
            throw new IllegalArgumentException("Mitanix: Invalid domainName");
        }
    }

    private void setHostName(String host) {
        if (host == null) {
            throw new IllegalArgumentException("Mitanix: Invalid hostName");
        } else if (hostPattern.matcher(host).find()) {
            if (hostName == null || !hostName.equals(host)) {

                hostName = host;
                initialized = true;
                config.chatClient.resetAll();
                config.chatClient.getMessageParser().onHostNameChanged(this);
                scheduleUpdate();
            }
        } else {
            throw new IllegalArgumentException("Mitanix: Invalid hostName");
        }
    }

    /**
     * No validation; the key is stored and forwarded even if null, and setApiSecret calls this
     * with a key derived from the secret.
     */
    private void setApiKey(String key) {
        apiKey = key;
        initialized = true;
        config.chatClient.getMessageParser().onApiKeyChanged(this);
        scheduleUpdate();
    }

    /**
     * First run stores a random UUID through apply, which writes in the background; later launches
     * read it back, so the id stays the same for the app's install.
     */
    private synchronized String loadInstallationId(Context context) {
        if (this.installationId == null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "Mitanix_installationIdentifier",
                    Context.MODE_PRIVATE);

            this.installationId = prefs.getString(
                    "Mitanix_installationIdentifier",
                    null
            );

            if (this.installationId == null) {
                this.installationId = UUID.randomUUID().toString();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(
                        "Mitanix_installationIdentifier",
                        this.installationId
                );
                editor.apply();
            }
        }
        return this.installationId;
    }


    static void initLibrary() {
        // The SDK's Glide 3 was set up here before each load; Glide 4 sets itself up on first use.
    }

    /**
     * Reads the static threadsListEnabled at launch time, so setThreadsListEnabled only affects
     * screens opened afterwards.
     */
    private Intent createLaunchIntent(Context context) {
        return new Intent(
                context,
                threadsListEnabled ? ThreadsListActivity.class : ChatActivity.class
        );
    }

    /**
     * Only the first call builds the instance, with its context; later calls ignore their context
     * and return the existing one.
     */
    public static ChatSdk setup(Context context) {
        if (instance == null) {
            instance = new ChatSdk();
            instance.init(context);
        }
        return getInstance();
    }

    public static ChatSdk getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException("\"Mitanix.getInstance()\" cannot be called before \"Mitanix.setup()\" (Mitanix must be initialized)");
    }

    /**
     * Same as setup for package code, returning the instance directly.
     */
    static ChatSdk getOrCreate(Context context) {
        if (instance == null) {
            setup(context);
        }
        return instance;
    }

    public static String getStaticToken() {
        return staticToken;
    }

    UnreadCountListener getUnreadCountListener() {
        return null;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * A null name is replaced by "" and kept, so after this call buildUserJson sends an empty
     * userName instead of omitting it.
     */
    public String getUserName() {
        if (userName == null) {
            userName = "";
        }
        return userName;
    }

    /**
     * The key is stored directly, so unlike setApiKey it neither notifies the parser nor posts an
     * update. If setDomainName throws, the key is already stored but the listener is not.
     */
    public ChatSdk configure(String key, String domain, EventListener eventListener) {
        apiKey = key;
        setDomainName(domain);
        this.eventListener = eventListener;
        return this;
    }

    boolean isConnected() {
        return connected;
    }

    public Boolean getThreadsListEnabled() {
        return threadsListEnabled;
    }

    Chat createChat() {
        return new Chat();
    }

    /**
     * chatTitle is handed to the fragment as its thread uuid.
     */
    ThreadsListFragment createThreadsListFragment() {
        ThreadsListFragment threahdListFragment = new ThreadsListFragment();
        threahdListFragment.setThreadUuid(chatTitle);
        return threahdListFragment;
    }

    /**
     * Passes the visibility state to every open chat.
     * @param visible  true | false
     */
    public void setChatsVisible(boolean visible) {
        Iterator it = openChats.iterator();
        while (it.hasNext()) {
            ((Chat) it.next()).scrollAfterFooterToggle(visible);
        }
    }

    public void openMainScreen(Context context) {
        launchChatScreen(context, true);
    }

    void deactivate() {
        active = false;
    }

    /**
     * contains uses equals, so a chat registered twice stays listed once.
     */
    void registerChat(Chat chat, String threadUuid) {
        if (!openChats.contains(chat)) {
            openChats.add(chat);
        }
    }

    void registerThreadsList(ThreadsListFragment threadsList) {
        if (!openThreadsLists.contains(threadsList)) {
            openThreadsLists.add(threadsList);
        }
    }

    /**
     * Sends with a callback that has no notification to cancel.
     */
    public void sendMessage(String text) {
        sendMessageWithCallback(text, createSendCallback(null));
    }

    public void sendMessageWithCallback(String text, ChatManager.ThreadCallback threadCallback) {
        // Line breaks are dropped and spaces trimmed only for this emptiness check: "\n  \n"
        // becomes "" and nothing is sent, while "hi\n" sends the original text with its newline.
        String trimmed = text.replaceAll("\\r|\\n", "").trim();
        if (!trimmed.equals("")) {
            // the length of the original text decides, and the original text is cut
            String truncated = text.length() > 1000 ? text.substring(0, 1000) : text;
            // Goes through the static instance, so setup must have run.
            instance.config.chatController.setRegisterState(2);

            String data = null;

            try {
                // Encodes with the platform default charset and decodes as UTF-8; on Android the
                // default is UTF-8, so the text round-trips unchanged.
                data = new String(truncated.getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // With the threads list on, the message starts a flagged thread keyed by chatTitle;
            // otherwise a plain text thread.
            if (threadsListEnabled) {
                instance.config.chatClient.createFlaggedThread(data, false, chatTitle, threadCallback);
            } else {
                instance.config.chatClient.createTextThread(data, null, null, null, threadCallback);
            }
        }
    }

    /**
     * Clearing userToken makes the next getUserToken sign a token whose "extra" holds this object.
     */
    public void setAuthenticationInfo(JSONObject authenticationInfo) {
        this.authenticationInfo = authenticationInfo;
        validateKeys("authenticationInfo", authenticationInfo);
        userToken = null;
        initialized = true;
        config.chatClient.getMessageParser().onAuthenticationInfoChanged(this);
        scheduleUpdate();
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
        config.chatClient.getMessageParser().onPushEnabledChanged(this);
    }

    /**
     * Only a changed value notifies and posts an update; null over a null field still counts as a
     * change, because the first test is on the stored field.
     */
    public void setPushToken(String pushToken) {
        if (this.pushToken == null || !this.pushToken.equals(pushToken)) {
            this.pushToken = pushToken;
            initialized = true;
            config.chatClient.getMessageParser().onPushTokenChanged(this);
            scheduleUpdate();
        } else {
            this.pushToken = pushToken;
        }
    }

    /**
     * Each call replaces the shared idleTimer, and the callbacks read the field when they run, so
     * they act on the timer made by the latest call. The timer's own task reschedules that same
     * current timer.
     */
    public ChatManager.ThreadCallback createSendCallback(final NotificationManager notificationManager) {
        this.idleTimer = new TypingTimer(new Runnable() {
            public void run() {
                if (ChatSdk.this.idleTimer != null) {
                    ChatSdk.this.idleTimer.reschedule();
                }
            }
        });
        return new ChatManager.ThreadCallback() {
            public void onStart() {
                ChatSdk.this.idleTimer.start();
            }

            public void onFinish() {
                if (notificationManager != null) {
                    // Cancels the notification with id 5347 in the manager passed in, if any.
                    notificationManager.cancel(5347);
                }
            }

            public void onError(Message2 message, ApiClient.ApiError apiError) {
                if (ChatSdk.this.idleTimer != null) {
                    ChatSdk.this.idleTimer.stop();
                }
                // The error reaches the singleton's listener, so it needs setup to have run.
                EventListener baseListener = ChatSdk.getInstance().getEventListener();
                if (baseListener != null) {
                    baseListener.onError(apiError);
                }
                if (notificationManager != null) {
                    notificationManager.cancel(5347);
                }
            }

            public void handleSuccess(Void messageResult) {
                if (ChatSdk.this.idleTimer != null) {
                    ChatSdk.this.idleTimer.stop();
                }
                if (notificationManager != null) {
                    notificationManager.cancel(5347);
                }
            }

            @Override
            public void onSuccess(Object o) {
                // The result is cast to Void and then ignored by handleSuccess.
                handleSuccess((Void) o);
            }
        };
    }

    void activate() {
        active = true;
    }

    /**
     * Needs non-empty, even-length hex: "0a1b" becomes two bytes, while "abc" throws. The API key
     * is then replaced by the hex digest of the secret bytes, which also posts an update.
     */
    public void setApiSecret(String apiSecret) {
        if (apiSecret == null || apiSecret.isEmpty() || apiSecret.length() % 2 == 1) {
            throw new IllegalArgumentException("Mitanix: Invalid apiSecret");
        }
        this.apiSecretBytes = ByteCodec.fromHex(apiSecret);
        config.chatClient.getMessageParser().onApiSecretChanged(this);
        setApiKey(ByteCodec.toHex(ByteCodec.digest(this.apiSecretBytes)));
    }

    void setConnected(boolean isConnected) {
        connected = isConnected;
        // Passes the stored value on, so ApiClient sees the same flag this class keeps.
        config.chatController.setConnected(isConnected());
    }

    /**
     * A token equal to the stored one is ignored. Otherwise TokenSigner.decode supplies userId,
     * userName and "extra", overwriting the separate setters, and the chat client is reset.
     */
    public void applyUserData(String userToken) {
        if (this.userToken == null || !this.userToken.equals(userToken)) {
            this.userToken = userToken;
            initialized = true;
            HashMap map = TokenSigner.decode(userToken);
            this.userId = (String) map.get("userId");
            this.userName = (String) map.get("userName");
            this.authenticationInfo = (JSONObject) map.get("extra");
            config.chatClient.getMessageParser().onUserIdChanged(this);
            config.chatClient.getMessageParser().onUserNameChanged(this);
            config.chatClient.getMessageParser().onAuthenticationInfoChanged(this);
            config.chatClient.resetAll();
            scheduleUpdate();
        }
    }

    /**
     * A non-null hostName is required: a non-empty one wins over domainName. A secret given here
     * overrides apiKey, and userToken is applied last, so its decoded user data wins over userId
     * and userName. Malformed JSON strings are printed and skipped.
     */
    public void configureAll(String gcmSenderID, String apiKey, boolean pushEnabled, String apiSecret, String domainName, String hostName, String messageContextInfu, String authenticationInfo, String userId, String userName, String userToken, String chatTitle, boolean displayThreadlist) {

        if (hostName.isEmpty()) {
            setDomainName(domainName);
        } else {
            setHostName(hostName);
        }

        this.setPushToken(gcmSenderID);
        this.setApiKey(apiKey);
        // An empty secret only logs, keeping any secret already stored.
        if (apiSecret == null || apiSecret.length() <= 0) {
            DimeLog.error("Error", "Invalid apiSecret");
        } else {
            setApiSecret(apiSecret);
        }

        JSONObject jsonObject;
        try {
            if (messageContextInfu != null && !messageContextInfu.equals("")) {
                jsonObject = new JSONObject(messageContextInfu);
                this.setMessageContextInfo(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (authenticationInfo != null && !authenticationInfo.equals("")) {
                jsonObject = new JSONObject(authenticationInfo);
                this.setAuthenticationInfo(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Called even with null values; each one clears userToken and posts an update.
        this.setUserId(userId);
        this.setUserName(userName);
        this.setPushEnabled(pushEnabled);
        // Placed after setUserId and setUserName so that the token's decoded values are the ones
        // kept.
        if (userToken != null) {
            this.applyUserData(userToken);
        }

        if (chatTitle != null) {
            this.setChatTitle(chatTitle);
        }

        // The primitive is boxed into the static Boolean.
        this.setThreadsListEnabled(displayThreadlist);
    }

    public void setMessageContextInfo(JSONObject messageContextInfo) {
        this.messageContextInfo = messageContextInfo;
        validateKeys("messageContextInfo", messageContextInfo);
        config.chatClient.getMessageParser().onMessageContextInfoChanged(this);
    }

    public String getApiKey() {
        return apiKey;
    }

    void setChatTitle(String title) {
        chatTitle = title;
    }

    /**
     * Null until a secret is set.
     */
    public String getApiSecret() {
        return this.apiSecretBytes == null ? null : ByteCodec.toHex(this.apiSecretBytes);
    }

    public void setThreadsListEnabled(Boolean enabled) {
        threadsListEnabled = enabled;
    }

    public JSONObject getAuthenticationInfo() {
        return authenticationInfo;
    }

    /**
     * Unlike setUserName, this also resets the chat client, because a different user means
     * different threads.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        this.userToken = null;
        initialized = true;
        config.chatClient.resetAll();
        config.chatClient.getMessageParser().onUserIdChanged(this);
        scheduleUpdate();
    }

    public void setUserName(String userName) {
        this.userName = userName;
        this.userToken = null;
        initialized = true;
        config.chatClient.getMessageParser().onUserNameChanged(this);
        scheduleUpdate();
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public String getPushToken() {
        // An empty or missing push token falls back to the chat client's device token and caches
        // it in the field. As a result, this getter can change state.
        if (pushToken == null || pushToken.equals("")) {
            pushToken = config.chatClient.getDeviceToken();
        }
        return pushToken;
    }

    void setRcListener(RcFragment.RcFragmentStyle rcFragmentStyle) {
    }

    EventListener getEventListener() {
        return eventListener;
    }

    /**
     * Switches the manifest receiver component; DONT_KILL_APP keeps the process alive. The flag
     * only lives in this object, so a new process calls the package manager again.
     */
    void enableReceiver(Context context) {
        if (!receiverRegistered) {
            ComponentName receiver = new ComponentName(context, ConnectionChangeReceiver.class);
            PackageManager pm = context.getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            receiverRegistered = true;
        }
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * Mirrors enableReceiver and only acts when this object enabled the receiver.
     */
    void disableReceiver(Context context) {
        if (receiverRegistered) {
            ComponentName receiver = new ComponentName(context, ConnectionChangeReceiver.class);
            PackageManager pm = context.getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            receiverRegistered = false;
        }
    }

    public String getHostName() {
        return hostName;
    }

    /**
     * Removes by equals; a chat that was never registered is ignored.
     */
    void unregisterChat(Chat chat, String threadUuid) {
        if (openChats.contains(chat)) {
            openChats.remove(chat);
        }
    }

    public synchronized String getInstallationId() {
        return installationId;
    }

    void unregisterThreadsList(ThreadsListFragment threadsList) {
        if (openThreadsLists.contains(threadsList)) {
            openThreadsLists.remove(threadsList);
        }
    }

    /**
     * Signs buildUserJson with the secret on first need and caches the result until a setter
     * clears it; with no secret and no token it returns null, and verifyConnection then reports
     * failure.
     */
    public String getUserToken() {
        if (this.userToken == null && this.apiSecretBytes != null) {
            this.userToken = new TokenSigner().setPayload(buildUserJson()).sign(this.apiSecretBytes, null);
        }
        return this.userToken;
    }

    /**
     * Null userId, userName or extra are left out, and org.json's put with a null apiKey removes
     * that key. With all set the result looks like
     * {"extra":{…},"userId":"u1","userName":"Ann","apiKey":"k","installationId":"…"}.
     */
    public JSONObject buildUserJson() {
        JSONObject userJson = new JSONObject();
        try {
            if (authenticationInfo != null) {
                userJson.put("extra", authenticationInfo);
            }
            if (userId != null) {
                userJson.put("userId", userId);
            }
            if (userName != null) {
                userJson.put("userName", userName);
            }
            userJson.put("apiKey", apiKey);
            userJson.put("installationId", getInstallationId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userJson;
    }

    public JSONObject getMessageContextInfo() {
        return messageContextInfo;
    }

    /**
     * Resolves the id first, so an app-defined string under the old key wins.
     */
    String getStringResource(Context context, String deprecatedKey, int newStringRessource) {
        int stringRessource = resolveStringId(context, deprecatedKey, newStringRessource);
        return context.getString(stringRessource);
    }

    /**
     * Looks the old key up among the app's string resources; a found id (non-zero) wins with a
     * warning, otherwise the given id is used.
     */
    int resolveStringId(Context context, String deprecatedKey, int newStringRessource) {
        if (context.getResources().getIdentifier(deprecatedKey, "string", context.getPackageName()) != 0) {
            DimeLog.warn(deprecatedKey + " key is deprecated, please use rc_" + deprecatedKey);
            return context.getResources().getIdentifier(deprecatedKey, "string", context.getPackageName());
        } else {
            return newStringRessource;
        }
    }

    public String getChatTitle() {
        return chatTitle;
    }

    /**
     * Every callback has an empty body, so subclasses override only the events they need.
     */
    public abstract static class EventListener {
        public void onReady() {
        }

        public void onDisconnected() {
        }

        public void onError(ApiClient.ApiError apiError) {
        }

        public void onChatOpened(ChatSdk chat) {
        }

        public void onChatClosed(ChatSdk chat) {
        }

        public void onThreadsOpened(ChatSdk chat) {
        }

        public void onThreadsClosed(ChatSdk chat) {
        }

        public void onRequestStarted(ChatSdk chat) {
        }

        public void onRequestFinished(ChatSdk chat) {
        }
    }

    public interface StatusListener {
        void onStatusChanged(int position, boolean newThread);
    }

    public interface UnreadCountListener {
        void onUnreadCountChanged(int unreadCount);
    }

}
