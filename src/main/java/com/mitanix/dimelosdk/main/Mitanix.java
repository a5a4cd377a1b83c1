/*
 * Acts as the SDK's single shared facade: it holds the chat configuration (domain or host name,
 * API key and secret, user identity, language, JWT) and persists each change through the data
 * manager's user-data store. initialize builds the one instance, wires a MitanixConnection and a
 * DataManager into a shared MitanixInternal, and starts the connection. Setters that change
 * identity set needsReload and post a delayed reload on the main looper; the reload registers with
 * the connection only when a JWT can be obtained. That JWT is either supplied and decoded, or
 * signed lazily from the API secret over a payload built from the current user fields. The class
 * also tracks live chat and threads-list fragments, launches the chat or threads activity
 * according to a static flag, and sends text messages through the data manager.
 */
package com.mitanix.dimelosdk.main;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.mitanix.dimelosdk.Models.Message;
import com.mitanix.dimelosdk.helpers.DimeLog;
import com.mitanix.dimelosdk.helpers.TwoParamCallable;
import com.mitanix.dimelosdk.helpers.attachments.AttachmentsState;
import com.mitanix.dimelosdk.utilities.DMXData;
import com.mitanix.dimelosdk.utilities.DMXJWT;
import com.mitanix.dimelosdk.utilities.MitanixTaskDelayer;
import com.mitanix.glide.Glide;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Main entry point of the SDK.
 */
public class Mitanix {
    private static String sdkVersion;
    /**
     * Set once by initialize; getInstance throws while it is null.
     */
    private static Mitanix instance;
    /**
     * Static so that createIntent, BasicNotificationDisplayer and sendMessageWithCallback all read
     * the same choice between the threads list and a single chat.
     */
    private static Boolean useThreadsList = false;
    /**
     * Created lazily by scheduleReload and bound to the main looper, so reloads always run on the
     * UI thread.
     */
    private static Handler mainHandler;
    /**
     * Built in init; package-private so that other classes in this package can reach the
     * connection and the data manager.
     */
    MitanixInternal internal;
    /**
     * domainPattern accepts lowercase letters and digits with inner hyphens only, so "acme-1"
     * passes while "Acme" and "-acme" fail. hostPattern accepts dot-separated labels of letters,
     * digits and inner hyphens, so "chat.example.com" passes while "a..b" fails.
     */
    private final Pattern domainPattern = Pattern.compile("\\A[a-z\\d]([a-z\\d\\-]*[a-z\\d])?\\z"), hostPattern = Pattern.compile("^(([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)*([A-Za-z0-9]|[A-Za-z0-9][A-Za-z0-9\\-]*[A-Za-z0-9])$");
    private ArrayList<ThreadsListFragment> threadsListFragments;
    private MitanixListener listener;
    private ArrayList<Chat> chats;
    /**
     * Only autoRefresh starts true. needsReload gates whether reload registers again.
     */
    private boolean receiverEnabled, sendNotifications, connectionEnabled, needsReload, autoRefresh = true;
    private String hostName, domainName, apiKey, jwt, language, userName, userId, installationId, rcTag;
    private JSONObject userExtra, messageContextInfo;
    /**
     * Raw bytes decoded from the hex secret; they sign generated JWTs, and their hash becomes
     * apiKey.
     */
    private byte[] apiSecretBytes;
    /**
     * Replaced on every createUpdaterCallback call. Callbacks read this field rather than a
     * captured copy, so an older callback acts on whichever delayer was created last.
     */
    private MitanixTaskDelayer taskDelayer;
    private UnreadCountChangedCallback unreadCountCallback = null;
    boolean appearanceSetup = true;
    private OnActivitySetupAppearanceListener appearanceListener = null;
    /**
     * Counts the registrations started by reload.
     */
    private int pendingReloads;

    // constructor

    private Mitanix() {
    }

    public interface NotificationDisplayer {

    }

    public interface UnreadCountChangedCallback {
        void onUnreadCountChanged(final int unreadCount);
    }

    public interface OnActivitySetupAppearanceListener {
        void onSetupAppearance(final RcFragment.Customization customization);
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Steps run in order: the package name is needed for the version lookup, the installation id
     * is cached before the connection exists, and the data manager receives the internal bundle so
     * it can reach the connection.
     */
    private Mitanix init(Context context) {
        chats = new ArrayList<Chat>();
        threadsListFragments = new ArrayList<ThreadsListFragment>();

        //build the internal
        internal = new MitanixInternal();
        internal.packageName = context.getPackageName();

        AttachmentsState.init(context);
        AttachmentsState.load(context);

        // If the lookup fails, appVersion stays null and initialization carries on.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(internal.packageName, 0);
            internal.appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The return value is dropped; the call exists to fill the installationId field used by
        // buildJwtPayload.
        getInstallationId(context);

        internal.connection = new MitanixConnection(context);
        internal.dataManager = new DataManager(context, internal);

        // A fresh instance always needs registration, so the first reload goes on to register.
        needsReload = true;
        connect();

        return this;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Only logs offending keys and never rejects them. A key is logged when it is blank or
     * contains '.' or '$', so "a.b" and "  " are logged. A null object is ignored.
     */
    private void validateKeys(String type, JSONObject info) {
        if (info == null)
            return;

        Iterator<String> keys = info.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.trim().isEmpty() || key.contains(".") || key.contains("$"))
                DimeLog.error("invalid " + type + " key: " + key);
        }
    }

    /**
     * The addActionBar extra is for the launched activity to read.
     */
    private void launchIntent(Context context, Intent intent, boolean addActionBar) {
        intent.putExtra("addActionBar", addActionBar);
        context.startActivity(intent);
    }

    private void launchActivity(Context context, boolean addActionBar) {
        launchIntent(context, createIntent(context), addActionBar);
    }

    private void connect() {
        internal.connection.init(this, internal);
    }

    /**
     * Each call posts its own runnable 500 ms later. A burst of setters, as in configure, posts
     * several reloads; the first one clears needsReload, so the later ones return early unless
     * another setter sets the flag in between.
     */
    private void scheduleReload() {
        if (mainHandler == null)
            mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reload(null);
            }
        }, 500);
    }

    /**
     * Has three outcomes: nothing pending reports success at once; no obtainable JWT reports
     * failure with a new Error; otherwise it clears the flag, counts the attempt and registers
     * with a null callback, so the given callback is not called on that path.
     */
    private void reload(final TwoParamCallable<Void, Boolean, Error> callback) {
        if (!needsReload) {
            if (callback != null)
                callback.call(true, null);

            return;
        }

        // getJwt may sign and cache a new token here as a side effect.
        if (getJwt() == null) {
            if (callback != null)
                callback.call(false, new Error());

            return;
        }

        needsReload = false;
        pendingReloads++;
        internal.connection.register(null);
    }

    /**
     * A null value or a pattern mismatch throws IllegalArgumentException. The same value returns
     * early and keeps cached data; a new value wipes the data manager before it is persisted.
     * Unlike setHostName, this does not schedule a reload.
     */
    private void setDomainName(String domainName) {
        if (domainName == null)
            throw new IllegalArgumentException("Mitanix: Invalid domainName");

        if (!domainPattern.matcher(domainName).find())
            throw new IllegalArgumentException("Mitanix: Invalid domainName");

        if (this.domainName != null && this.domainName.equals(domainName))
            return;

        this.domainName = domainName;
        needsReload = true;
        internal.dataManager.resetAll();
        internal.dataManager.getUserDatas().saveDomainName(this);
    }

    /**
     * Applies the same checks as setDomainName, but also schedules a reload after resetting and
     * persisting.
     */
    private void setHostName(String hostName) {
        if (hostName == null)
            throw new IllegalArgumentException("Mitanix: Invalid hostName");

        if (!hostPattern.matcher(hostName).find())
            throw new IllegalArgumentException("Mitanix: Invalid hostName");

        if (this.hostName != null && this.hostName.equals(hostName))
            return;

        this.hostName = hostName;
        needsReload = true;
        internal.dataManager.resetAll();
        internal.dataManager.getUserDatas().saveHostName(this);
        scheduleReload();
    }

    /**
     * Has no validation or equality check, so every call persists the key and schedules a reload.
     */
    private void setApiKey(String apiKey) {
        this.apiKey = apiKey;
        needsReload = true;
        internal.dataManager.getUserDatas().saveApiKey(this);
        scheduleReload();
    }

    /**
     * The secret must be non-empty hex with two characters per byte, so an odd length such as
     * "abc" is rejected. The API key is then replaced by the hex of the secret's hash, overriding
     * any key set earlier.
     */
    public void setApiSecret(String apiSecret) {
        if (apiSecret == null || apiSecret.isEmpty() || apiSecret.length() % 2 == 1)
            throw new IllegalArgumentException("Mitanix: Invalid apiSecret");

        apiSecretBytes = DMXData.hexToBytes(apiSecret);
        internal.dataManager.getUserDatas().saveApiSecret(this);
        setApiKey(DMXData.bytesToHex(DMXData.hash(apiSecretBytes)));
    }

    /**
     * Pushes the new flag to the connection through the getter.
     */
    void setConnectionEnabled(boolean connectionEnabled) {
        this.connectionEnabled = connectionEnabled;
        internal.connection.setConnected(isConnectionEnabled());
    }

    /**
     * An identical token is ignored. Otherwise its decoded claims replace userId, userName and
     * userExtra; a missing claim becomes null, and a claim of another type makes the cast throw
     * ClassCastException. The fields are assigned before the saves so that the saves persist the
     * new values.
     */
    public void setJwt(String jwt) {
        if (this.jwt != null && this.jwt.equals(jwt))
            return;

        this.jwt = jwt;
        needsReload = true;
        HashMap<String, Object> jwtBody = DMXJWT.decode(jwt);
        this.userId = (String) jwtBody.get("userId");
        this.userName = (String) jwtBody.get("userName");
        this.userExtra = (JSONObject) jwtBody.get("extra");
        internal.dataManager.getUserDatas().saveUserId(this);
        internal.dataManager.getUserDatas().saveUserName(this);
        internal.dataManager.getUserDatas().saveAuthenticationInfo(this);
        internal.dataManager.resetAll();
        scheduleReload();
    }

    /**
     * The order matters. An empty hostName selects the domain path. The key is set before the
     * secret, which then replaces it with the secret's hash. setUserId and setUserName clear any
     * JWT, so initialJwt is applied after them, and its claims then override userId and userName.
     */
    public void configure(String language, String key, boolean sendNotifications, String apiSecret, String domainName, String hostName,
                          String messageContextInfo, String authInfo, String userId, String userName, String initialJwt,
                          String rcTag, boolean useThreadsList) {
        if (hostName.isEmpty())
            this.setDomainName(domainName);
        else
            this.setHostName(hostName);

        this.setLanguage(language);
        this.setApiKey(key);

        // A missing secret is only logged; getJwt then yields null unless initialJwt is given, so
        // reload reports failure.
        if (apiSecret == null || apiSecret.length() <= 0)
            DimeLog.log("Error", "Invalid apiSecret");
        else
            this.setApiSecret(apiSecret);

        // One JSONException ends the whole block: if messageContextInfo fails to parse, authInfo
        // is not applied.
        try {
            if (messageContextInfo != null && !messageContextInfo.equals(""))
                this.setMessageContextInfo(new JSONObject(messageContextInfo));

            if (authInfo != null && !authInfo.equals(""))
                this.setAuthenticationInfo(new JSONObject(authInfo));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both setters clear jwt and schedule a reload; setUserId also resets the data manager.
        this.setUserId(userId);
        this.setUserName(userName);
        this.setSendNotifications(sendNotifications);
        if (initialJwt != null)
            this.setJwt(initialJwt);

        if (rcTag != null)
            this.setRcTag(rcTag);

        this.setUsingThreadsList(useThreadsList);
    }

    /**
     * The object is stored and persisted even when validateKeys logs bad keys.
     */
    public void setMessageContextInfo(JSONObject mci) {
        messageContextInfo = mci;
        validateKeys("messageContextInfo", mci);
        internal.dataManager.getUserDatas().saveMessageContextInfo(this);
    }

    public String getApiKey() {
        return apiKey;
    }

    void setRcTag(String rcTag) {
        this.rcTag = rcTag;
    }

    /**
     * Returns hex re-encoded from the stored bytes; it is null until setApiSecret succeeds.
     */
    public String getApiSecret() {
        if (apiSecretBytes == null)
            return null;

        return DMXData.bytesToHex(apiSecretBytes);
    }

    /**
     * Affects intents created later and BasicNotificationDisplayer instances built afterwards.
     */
    public void setUsingThreadsList(Boolean useThreadsList) {
        Mitanix.useThreadsList = useThreadsList;
    }

    public JSONObject getUserExtra() {
        return userExtra;
    }

    /**
     * Has no equality check. It clears jwt so that the next getJwt signs a token carrying this
     * userId, and it wipes cached data before persisting.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        this.jwt = null;
        this.needsReload = true;
        internal.dataManager.resetAll();
        internal.dataManager.getUserDatas().saveUserId(this);
        scheduleReload();
    }

    /**
     * Unlike setUserId, this leaves the data manager's cached data in place.
     */
    public void setUserName(String userName) {
        this.userName = userName;
        this.jwt = null;
        this.needsReload = true;
        internal.dataManager.getUserDatas().saveUserName(this);
        scheduleReload();
    }

    /**
     * When no language is set, it falls back to the data manager's getDeviceToken value and caches
     * it in the field.
     */
    public String getLanguage() {
        if (language == null || language.equals(""))
            this.language = internal.dataManager.getDeviceToken();

        return language;
    }

    void notifyAppearanceSetup(final RcFragment.Customization customization) {
        if (appearanceListener != null)
            appearanceListener.onSetupAppearance(customization);
    }

    MitanixListener getListener() {
        return listener;
    }

    /**
     * The flag avoids repeated package-manager calls. DONT_KILL_APP keeps the app process alive
     * while the component state changes.
     */
    void enableReceiver(Context context) {
        if (!receiverEnabled) {
            ComponentName receiver = new ComponentName(context, ConnectionChangeReceiver.class);
            context.getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
            receiverEnabled = true;
        }
    }

    public String getDomainName() {
        return domainName;
    }

    void disableReceiver(Context context) {
        if (receiverEnabled) {
            ComponentName receiver = new ComponentName(context, ConnectionChangeReceiver.class);
            context.getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
            receiverEnabled = false;
        }
    }

    public String getHostName() {
        return hostName;
    }

    /**
     * Removal uses the chat's equals; channelId plays no part.
     */
    void unregisterChat(Chat chatFragment, String channelId) {
        if (chats.contains(chatFragment))
            chats.remove(chatFragment);
    }

    /**
     * Synchronized like getInstallationId, so a reader never sees the field while it is being
     * filled.
     */
    public synchronized String getInstallationIdValue() {
        return installationId;
    }

    void unregisterThreadsListFragment(ThreadsListFragment threadListFragment) {
        if (threadsListFragments.contains(threadListFragment))
            threadsListFragments.remove(threadListFragment);
    }

    /**
     * Get reference to single Mitanix instance
     *
     * @return Instance of Mitanix
     * @throws IllegalStateException if {@link Mitanix#initialize(Context)} is not run
     */
    public static Mitanix getInstance() {
        if (instance == null)
            throw new IllegalStateException("\"Mitanix.getInstance()\" cannot be called before \"Mitanix.setup()\" (Mitanix must be initialized)");

        return instance;
    }

    /**
     * Lets package callers that hold a Context create the instance on first use instead of getting
     * an exception.
     */
    static Mitanix getOrCreateInstance(Context context) {
        if (instance == null)
            initialize(context);

        return instance;
    }

    UnreadCountChangedCallback getUnreadCountCallback() {
        return unreadCountCallback;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Replaces null with "" and stores it, so a later buildJwtPayload includes an empty userName.
     */
    public String getUserName() {
        if (userName == null)
            userName = "";

        return userName;
    }

    /**
     * Assigns apiKey directly, bypassing setApiKey, so the key is neither persisted nor followed
     * by a reload. setDomainName may throw before the listener is stored.
     */
    public Mitanix setup(String accountToken, String domainName, MitanixListener listener) {
        this.apiKey = accountToken;
        this.setDomainName(domainName);
        this.listener = listener;
        return this;
    }

    boolean isConnectionEnabled() {
        return connectionEnabled;
    }

    public Boolean isUsingThreadsList() {
        return useThreadsList;
    }

    Chat newChat() {
        return new Chat();
    }

    /**
     * The fragment receives the rcTag current at creation; later setRcTag calls do not reach it.
     */
    ThreadsListFragment newThreadsListFragment() {
        final ThreadsListFragment fragment = new ThreadsListFragment();
        fragment.setRcTag(rcTag);
        return fragment;
    }

    public void updateChatsState(boolean enabled) {
        for (Chat chat : chats)
            chat.updateState(enabled);
    }

    public void startChat(final Context context) {
        launchActivity(context, true);
    }

    void disableAppearanceSetup() {
        appearanceSetup = false;
    }

    void registerChat(Chat chatFragment, String channelId) {
        if (!chats.contains(chatFragment))
            chats.add(chatFragment);
    }

    void registerThreadsListFragment(ThreadsListFragment threadsListFragment) {
        if (!threadsListFragments.contains(threadsListFragment))
            threadsListFragments.add(threadsListFragment);
    }

    public void sendMessage(String message) {
        sendMessageWithCallback(message, createUpdaterCallback(null));
    }

    /**
     * The blank check and the length check use a copy without CR/LF and trimmed, but truncation
     * cuts the original text. So a 1200-character message keeps its first 1000 characters,
     * newlines included. It acts on the static instance and sets connection state 2 before
     * sending.
     */
    public void sendMessageWithCallback(String message, DataManager.AddMessageViewUpdaterCallback<Void> callback) {
        String messageTrimmed = message.replaceAll("\\r|\\n", "").trim();

        // Empty or whitespace-only input returns without calling the callback.
        if (messageTrimmed.equals(""))
            return;

        if (messageTrimmed.length() > 1000)
            message = message.substring(0, 1000);

        instance.internal.connection.setState(2);

        // Encodes with the platform default charset and decodes as UTF-8. On failure the message
        // becomes null and is still passed on.
        try {
            message = new String(message.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            message = null;
        }

        // Threads mode sends a simple message tagged with rcTag; otherwise it sends a plain text
        // message.
        if (Mitanix.useThreadsList)
            instance.internal.dataManager.sendSimpleMessage(message, false, rcTag, callback);
        else
            instance.internal.dataManager.sendTextMessage(message, null, null, null, callback);
    }

    /**
     * Replaces userExtra and clears jwt, so the next generated token carries the new extra.
     */
    public void setAuthenticationInfo(JSONObject extra) {
        userExtra = extra;
        validateKeys("authenticationInfo", extra);
        this.jwt = null;
        this.needsReload = true;
        internal.dataManager.getUserDatas().saveAuthenticationInfo(this);
        scheduleReload();
    }

    public void setSendNotifications(boolean sendNotifications) {
        this.sendNotifications = sendNotifications;
        internal.dataManager.getUserDatas().saveSendNotifications(this);
    }

    /**
     * The same value returns without a reload. Any other value, null included, is persisted and
     * schedules a reload.
     */
    public void setLanguage(String language) {
        if (this.language != null && this.language.equals(language)) {
            this.language = language;
            return;
        }

        this.language = language;
        needsReload = true;
        internal.dataManager.getUserDatas().saveLanguage(this);
        scheduleReload();
    }

    /**
     * Each call creates a new delayer whose runnable finishes that delayer when it fires. The
     * returned callback starts the delayer on start and cancels it on success or failure. When a
     * manager is given, notification 5347 is cancelled on success, completion and failure.
     * Failures are also forwarded to the singleton's listener.
     */
    public DataManager.AddMessageViewUpdaterCallback<Void> createUpdaterCallback(final NotificationManager notificationManager) {
        taskDelayer = new MitanixTaskDelayer(new Runnable() {
            @Override
            public void run() {
                if (taskDelayer != null)
                    taskDelayer.finish();
            }
        });

        return new DataManager.AddMessageViewUpdaterCallback<Void>() {
            @Override
            public void onStart() {
                // Has no null check, unlike the other handlers; it relies on the field set just
                // above.
                taskDelayer.start();
            }

            @Override
            public void onSuccess(Void result) {
                if (taskDelayer != null)
                    taskDelayer.cancel();

                if (notificationManager != null)
                    notificationManager.cancel(5347);
            }

            @Override
            public void onComplete() {
                if (notificationManager != null)
                    notificationManager.cancel(5347);
            }

            @Override
            public void onFailure(Message msg, MitanixConnection.MitanixError error) {
                if (taskDelayer != null)
                    taskDelayer.cancel();

                final MitanixListener listener = Mitanix.getInstance().getListener();
                if (listener != null)
                    listener.onError(error);

                if (notificationManager != null)
                    notificationManager.cancel(5347);
            }
        };
    }

    void enableAppearanceSetup() {
        appearanceSetup = true;
    }

    /**
     * <p>Initialize Mitanix
     *
     * @param context Context
     * @return Single instance of Mitanix
     */
    public static Mitanix initialize(Context context) {
        // Idempotent. The instance is assigned before init runs, so code reached from init that
        // calls getInstance gets the object that is still being built.
        if (instance == null)
            (instance = new Mitanix()).init(context);

        return getInstance();
    }

    /**
     * Every method has an empty body, so subclasses override only the events they need.
     */
    public static abstract class MitanixListener {
        public void onStart() {
        }

        public void onStop() {
        }

        /**
         * Called when an error occurred sending a message
         *
         * @param error Error
         */
        @Deprecated
        public void onError(MitanixConnection.MitanixError error) {
        }

        public void onChatOpened(Mitanix mitanix) {
        }

        public void onChatClosed(Mitanix mitanix) {
        }

        public void onThreadsOpened(Mitanix mitanix) {
        }

        public void onThreadsClosed(Mitanix mitanix) {
        }
    }

    /**
     * Shared between this class and the data manager, which receives it in init.
     */
    static class MitanixInternal {
        public DataManager dataManager;
        public MitanixConnection connection;
        public String packageName;
        public String appVersion;

        private MitanixInternal() {
        }
    }

    /**
     * Reads the static flag once at construction, so a later setUsingThreadsList leaves an
     * existing displayer unchanged.
     */
    public static class BasicNotificationDisplayer implements NotificationDisplayer {
        private Class<?> activityClass;

        public BasicNotificationDisplayer() {
            activityClass = Mitanix.useThreadsList ? ThreadsListActivity.class : ChatActivity.class;
        }
    }

    public interface UnreadCountCallback {
        void onSuccess(int count);

        void onError(MitanixConnection.MitanixError error);
    }

    public interface RecyclerViewClickListener { void onItemClick(int position, boolean clicked); }

    static void initImageLoader() {
        if (!Glide.r()) {
            Glide.u(false);
        }
    }

    private Intent createIntent(Context context) {
        return new Intent(context, useThreadsList ? ThreadsListActivity.class : ChatActivity.class);
    }

    /**
     * Resolves the id from the cached field, then from shared preferences, and otherwise generates
     * a UUID. A new UUID is written with apply, which returns before the write completes, and the
     * same id is reused on later launches.
     */
    private synchronized String getInstallationId(Context context) {
        if (installationId == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences("Mitanix_installationIdentifier", Context.MODE_PRIVATE);
            installationId = sharedPrefs.getString("Mitanix_installationIdentifier", null);

            if (installationId == null) {
                installationId = UUID.randomUUID().toString();

                SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
                sharedPrefsEditor.putString("Mitanix_installationIdentifier", installationId);
                sharedPrefsEditor.apply();
            }
        }

        return installationId;
    }

    /**
     * Signs a token lazily over buildJwtPayload and caches it until a setter clears jwt. It
     * returns null when no token was set and no secret is stored.
     */
    public String getJwt() {
        if (jwt == null && apiSecretBytes != null)
            jwt = new DMXJWT().setPayload(buildJwtPayload()).sign(apiSecretBytes, null);

        return jwt;
    }

    /**
     * userExtra, userId and userName are added only when non-null. A null apiKey passed to put
     * removes that key, so it is absent from the payload.
     */
    public JSONObject buildJwtPayload() {
        final JSONObject jwtBody = new JSONObject();
        try {
            if (userExtra != null)
                jwtBody.put("extra", userExtra);

            if (userId != null)
                jwtBody.put("userId", userId);

            if (userName != null)
                jwtBody.put("userName", userName);

            jwtBody.put("apiKey", apiKey);
            jwtBody.put("installationId", getInstallationIdValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jwtBody;
    }

    public JSONObject getMessageContextInfo() {
        return messageContextInfo;
    }

    String getStringResource(Context context, String oldRessourceString, int newIdentifier) {
        return context.getString(getStringResourceId(context, oldRessourceString, newIdentifier));
    }

    /**
     * getIdentifier returns 0 when no resource exists. If the app still defines the legacy name,
     * for example "chat_title", this logs a warning suggesting "rc_chat_title" and uses the legacy
     * resource; otherwise it returns newIdentifier.
     */
    int getStringResourceId(Context context, String oldRessourceString, int newIdentifier) {
        if (context.getResources().getIdentifier(oldRessourceString, "string", context.getPackageName()) != 0) {
            DimeLog.warning(oldRessourceString + " key is deprecated, please use rc_" + oldRessourceString);
            return context.getResources().getIdentifier(oldRessourceString, "string", context.getPackageName());
        } else
            return newIdentifier;
    }

    public String getRcTag() {
        return rcTag;
    }

    public boolean isSendingNotifications() {
        return sendNotifications;
    }
}
