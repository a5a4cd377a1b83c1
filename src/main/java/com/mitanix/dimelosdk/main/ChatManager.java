/*
 * Sends chat messages, pages message history, marks messages read, and loads thread lists and
 * images. Each action is an asynchronous ApiClient call whose ResponseCallback updates the shared
 * MessageParser and MessageStore, then passes start, finish, error and result on to a caller
 * callback. One MessageStorage backs the store, the parser and the data cache. New messages go
 * into the store before they are sent; on failure they are flagged failed and added again, where
 * retryPendingThread resends them. Paging state lives in lastMessageId and messagesLoaded:
 * fetchMessages updates them and the reset methods zero them.
 */
package com.mitanix.dimelosdk.main;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.mitanix.dimelosdk.helpers.Image.ImageData;
import storage.MessageStorage;
import messages.Conversation;
import messages.DataCache;
import messages.Message2;
import messages.MessageMetadata;
import messages.MessageParser;
import messages.MessageStore;
import com.mitanix.dimelosdk.Models.Location;

public class ChatManager {

    /**
     * Message id of the last item of the latest accepted page. 0 means no page yet, which makes
     * the next fetchMessages take the first-page branch. ReloadCallback reads it, and it is the
     * fromId of older-page and reload fetches.
     */
    long lastMessageId;
    private boolean isReady = false;
    /**
     * Set true after any successful fetch, even an empty page. Each reset method sets it back to
     * false.
     */
    private Boolean messagesLoaded = false;
    private final ApiClient api;
    private final MessageStorage storage;
    private final MessageStore threadStore;
    private final MessageParser messageParser;
    private final DataCache dataCache;

    /**
     * The store, the parser and the data cache share one MessageStorage, and the store also holds
     * this manager. The API client comes from the config.
     */
    ChatManager(Context context, ChatSdk.SdkConfig config) {
        this.api = config.chatController;
        this.storage = new MessageStorage(context);
        this.threadStore = new MessageStore(this, this.storage);
        this.messageParser = new MessageParser(this.storage);
        this.dataCache = new DataCache(this.storage);
    }

    /**
     * The message is added to the store before it is sent, so it is listed while the request runs;
     * syncThread flags it failed if sending fails.
     */
    private Message2 createThread(String threadName, ImageData imageData, String caption, Location tag, String forceClose, boolean flagged, ThreadCallback callback) {
        Message2 message = new Message2(forceClose, flagged, threadName, imageData, caption, tag);
        getThreadStore().addMessage(message);
        syncThread(message, callback);
        return message;
    }

    /**
     * Same flow as createThread, but the message is never flagged. threadText fills the Message2
     * constructor's first argument, and sender and agentName go to structuredReplyUuid and
     * inReplyToUuid.
     */
    private Message2 createThreadWithFields(String threadName, String sender, String agentName, ImageData imageData, String caption, Location tag, String threadText, ThreadCallback callback) {
        Message2 message = new Message2(threadText, false, threadName, imageData, caption, tag);
        message.structuredReplyUuid = sender;
        message.inReplyToUuid = agentName;
        getThreadStore().addMessage(message);
        syncThread(message, callback);
        return message;
    }

    /**
     * Marks the messages returned for forceClose as read, first on the server and then in the
     * store. An empty list returns at once with no request. The store's marking-as-read flag is
     * set for the length of the request and cleared on both success and error.
     */
    public void deleteThreads(final String forceClose) {
        final ArrayList messages = this.threadStore.getMessagesFrom(forceClose);
        if (messages.isEmpty()) {
            return;
        }
        this.threadStore.setMarkingAsRead(true);
        this.api.markMessagesRead(messages, new ApiClient.ResponseCallback() {
            public void handleResponse(JSONObject responseObject) {
                // The flag is cleared before markAllRead, and local read state changes only in the
                // success path.
                ChatManager.this.threadStore.setMarkingAsRead(false);
                ChatManager.this.threadStore.markAllRead(messages);
                MessageParser messageParserLocal = ChatManager.this.getMessageParser();
                ChatSdk.getInstance().getUnreadCountListener();
                messageParserLocal.update(responseObject, null);
            }

            @Override
            public void onSuccess(Object obj) {
                handleResponse((JSONObject) obj);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(ApiClient.ApiError apiError) {
                ChatManager.this.threadStore.setMarkingAsRead(false);
            }
        });
    }

    /**
     * Same as deleteThreads but reports to callback. With nothing to mark it calls
     * onSuccess(false) and never calls onStart or onFinish. After success it calls
     * onSuccess(true); on error it clears the flag first, then calls onError.
     */
    public void deleteThreadsWithCallback(final String forceClose, final SuccessCallback callback) {
        final ArrayList messages = this.threadStore.getMessagesFrom(forceClose);

        if (messages.isEmpty()) {
            callback.onSuccess(false);
            return;
        }
        this.threadStore.setMarkingAsRead(true);
        this.api.markMessagesRead(messages, new ApiClient.ResponseCallback() {
            public void handleResponse(JSONObject responseObject) {
                ChatManager.this.threadStore.setMarkingAsRead(false);
                ChatManager.this.threadStore.markAllRead(messages);
                MessageParser messageParserLocal = ChatManager.this.getMessageParser();
                ChatSdk.getInstance().getUnreadCountListener();
                messageParserLocal.update(responseObject, null);

                callback.onSuccess(true);
            }

            @Override
            public void onSuccess(Object obj) {
                handleResponse((JSONObject) obj);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onError(ApiClient.ApiError apiError) {
                ChatManager.this.threadStore.setMarkingAsRead(false);
                callback.onError(apiError);
            }
        });
    }

    /**
     * Requests one page bounded by fromId and toId. fetchLatestMessages passes 0 for both,
     * fetchOlderMessages passes lastMessageId as fromId, and fetchNewerMessages passes the store's
     * first id as toId. The response updates the parser, the store turns it into messages, and
     * paging state is updated before the caller's onMessages runs.
     */
    public void fetchMessages(int count, final long fromId, final long toId, final String forceClose, final MessagesCallback callback) {
        this.api.fetchMessages(count, fromId, toId, forceClose, new ApiClient.ResponseCallback() {
            public void handleResponse(JSONObject responseObject) {
                MessageParser messageParserLocal = ChatManager.this.getMessageParser();
                ChatSdk.getInstance().getUnreadCountListener();
                messageParserLocal.update(responseObject, null);
                List<Message2> messages = ChatManager.this.threadStore.parseMessages(responseObject);
                boolean hasMoreMessages = false, threadClosed = false;

                try {
                    // has() guards a missing key. A value that is not a boolean makes getBoolean
                    // throw, which leaves both flags false, because threadClosed is read later in
                    // the same try.
                    hasMoreMessages = responseObject.has("moreMessages") && responseObject.getBoolean("moreMessages");
                    // threadClosed is read only when the threads list is enabled and forceClose is
                    // non-null; optBoolean gives false when the key is absent.
                    if (ChatSdk.getInstance().getThreadsListEnabled() && forceClose != null) {
                        threadClosed = responseObject.optBoolean("threadClosed");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With a non-empty page, for example ids 50 to 41, lastMessageId becomes 41, but
                // only on the first page, on a page fetched from it, or when the server reports no more. An empty or null page
                // leaves it unchanged.
                if (messages != null && messages.size() > 0 && (ChatManager.this.lastMessageId == 0L || !hasMoreMessages || fromId == ChatManager.this.lastMessageId)) {
                    // Remember the last message id on the first page, on a page fetched from it, or once no more messages remain
                    ChatManager.this.lastMessageId = messages.get(messages.size() - 1).messageId;
                }

                ChatManager.this.messagesLoaded = true;
                callback.onMessages(messages, fromId, toId, hasMoreMessages, threadClosed);
            }

            @Override
            public void onSuccess(Object obj) {
                handleResponse((JSONObject) obj);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onError(ApiClient.ApiError apiError) {
                callback.onError(apiError);
            }
        });
    }

    public void fetchLatestMessages(int count, String forceCloseUuid, MessagesCallback callback) {
        fetchMessages(count, 0L, 0L, forceCloseUuid, callback);
    }

    public void fetchOlderMessages(int count, String forceCloseUuid, MessagesCallback callback) {
        // With an empty store this falls back to the latest page. Otherwise it pages from
        // lastMessageId: for example, lastMessageId 41 gives fetchMessages(count, 41, 0, ...).
        if (this.threadStore.isEmpty()) {
            fetchLatestMessages(count, forceCloseUuid, callback);
            return;
        }
        fetchMessages(count, this.lastMessageId, 0L, forceCloseUuid, callback);
    }

    public void fetchNewerMessages(int count, String forceClose, MessagesCallback callback) {
        if (this.threadStore.isEmpty()) {
            fetchLatestMessages(count, forceClose, callback);
            return;
        }
        // The store's first message sets the toId bound: for example, a first message with id 80
        // gives fetchMessages(count, 0, 80, ...).
        fetchMessages(count, 0L, this.threadStore.getFirstMessage().messageId, forceClose, callback);
    }

    /**
     * Sends one message and reports the outcome to callback. On success the response goes through
     * the parser and onSuccess receives null. On error the message is flagged failed, added to the
     * store again and passed to onError.
     */
    void syncThread(final Message2 message, final ThreadCallback callback) {
        this.api.sendMessage(message, new ApiClient.ResponseCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            public void handleResponse(JSONObject responseObject) {
                // A missing active key counts as active. An explicit false clears the static
                // messagingEnabled flag, which stops retryPendingThread, and flags this message
                // failed; the parser update and onSuccess below still run.
                if (!responseObject.optBoolean("active", true)) {
                    ApiClient.messagingEnabled = false;
                    message.failed = true;
                    getThreadStore().addMessage(message);
                }
                MessageParser messageParserLocal = ChatManager.this.getMessageParser();
                ChatSdk.getInstance().getUnreadCountListener();
                messageParserLocal.update(responseObject, null);
                callback.onSuccess(null);
            }

            @Override
            public void onSuccess(Object obj) {
                handleResponse((JSONObject) obj);
            }


            @Override
            public void onError(ApiClient.ApiError apiError) {

                message.failed = true;
                getThreadStore().addMessage(message);
                callback.onError(message, apiError);
            }
        });
    }

    void ensureThreadSynced(final Message2 message, final ThreadCallback callback) {
        // A register state of 0 triggers registration before sending; if registration fails the
        // message is kept failed, as a failed send keeps it.
        if (this.api.getRegisterState() == 0) {
            this.api.register(new ApiClient.ResponseCallback() {
                public void handleResponse(JSONObject responseObject) {
                    // Once registration succeeds, the send goes ahead just as when no registration
                    // was needed.
                    syncThread(message, callback);
                }

                @Override
                public void onSuccess(Object obj) {
                    handleResponse((JSONObject) obj);
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onError(ApiClient.ApiError error) {
                    message.failed = true;
                    getThreadStore().addMessage(message);
                    callback.onError(message, error);
                }
            });
            return;
        }
        syncThread(message, callback);
    }

    /**
     * Sends the message, registering first if needed. After a successful send it fetches 10
     * messages from lastMessageId with a null forceClose, so threadClosed stays false. Every
     * callback here is empty: the fetch runs only for what fetchMessages itself does to the
     * parser, lastMessageId and messagesLoaded.
     */
    public void loadInitialMessages(final Message2 message) {
        ensureThreadSynced(message, new ThreadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            public void onLoaded(final Void result) {
                fetchMessages(10, ChatManager.this.lastMessageId, 0L, null, new MessagesCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onError(ApiClient.ApiError apiError) {
                    }

                    @Override
                    public void onMessages(List messages, long fromId, long toId, boolean hasMoreMessages, boolean threadClosed) {
                    }
                });
            }

            @Override
            public void onError(Message2 failedMessage, ApiClient.ApiError error) {
            }


            @Override
            public void onSuccess(Object obj) {
                // syncThread passes null, so the Void cast holds.
                onLoaded((Void) obj);
            }
        });
    }

    /**
     * Resends only the first stored message, and only while messaging is enabled, the store is
     * non-empty and the refreshed network state reports a connection. ReloadCallback and
     * ReloadPageCallback call this again after each attempt, so the chain runs until one of those
     * conditions fails or a send error has status code -4.
     */
    void retryPendingThread(String forceCloseUuid) {
        if (ApiClient.messagingEnabled) {
            List<Message2> messages = threadStore.getAllMessages();

            if (!messages.isEmpty()) {
                api.updateNetworkState();
                if (api.isConnected()) {
                    syncThread(messages.get(0), new ReloadCallback(this, forceCloseUuid));
                }
            }
        }
    }

    /**
     * Returns the id of the first attachment item, so the message built from imageData must have
     * at least one attachment or get(0) throws.
     */
    public String createMediaThread(ImageData imageData, String forceClose, String threadText, ThreadCallback callback) {
        Message2 message = createThreadWithFields(null, null, null, imageData, forceClose, null, threadText, callback);
        return ((MessageMetadata) message.attachments.getItems().get(0)).id;
    }

    /**
     * Returns the new message's text, not an id. threadSenderName and threadSenderId end up in
     * structuredReplyUuid and inReplyToUuid.
     */
    public String createTextThread(String threadName, String threadSenderName, String threadSenderId, String threadText, ThreadCallback callback) {
        Message2 message = createThreadWithFields(threadName, threadSenderName, threadSenderId, null, null, null, threadText, callback);
        return message.text;
    }

    /**
     * createThread receives forceClose as its threadName and threadText as its forceClose, and the
     * message keeps the flagged value. The message text is returned.
     */
    public String createFlaggedThread(String forceClose, boolean flagged, String threadText, ThreadCallback callback) {
        Message2 message = createThread(forceClose, null, null, null, threadText, flagged, callback);
        return message.text;
    }

    public String createThreadFromTag(Location tag, String threadText, ThreadCallback callback) {
        Message2 message = createThreadWithFields(null, null, null, null, null, tag, threadText, callback);
        return message.text;
    }

    /**
     * Saves every stored message through saveAll(true); nothing is fetched.
     */
    public void refreshThreads() {
        getThreadStore().saveAll(true);
    }

    /**
     * Fetches by imageId through fetchConversation and passes the ImageData and its fromCache flag
     * on unchanged.
     */
    public void loadImage(String imageId, final ImageCallback callback) {
        this.api.fetchConversation(imageId, new ApiClient.PreviewCallback() {
            public void handleResult(ImageData data, boolean fromCache) {
                callback.onImage(data, fromCache);
            }

            @Override
            public void onSuccess(Object result, boolean fromCache) {
                handleResult((ImageData) result, fromCache);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onError(ApiClient.ApiError apiError) {
                callback.onError(apiError);
            }
        });
    }

    /**
     * If context is non-null and the attachment yields a local bitmap, answers at once with
     * fromCache true, without onStart or onFinish. Otherwise it downloads the image through
     * sendPreview.
     */
    public void loadAttachmentImage(final Message2 message, final MessageMetadata attachment, final Context context, final ImageCallback callback) {
        if (context != null) {
            Bitmap bitmap = attachment.loadBitmap(context);
            if (bitmap != null) {
                // A cacheable message whose attachment is not yet loaded also gets a background
                // sendPreview. Its result only updates the attachment and sets loaded, so later
                // calls skip it, and its errors are silent.
                if (message.cacheable && !attachment.loaded) {
                    this.api.sendPreview(attachment, new ApiClient.PreviewCallback() {
                        public void handleResult(ImageData imageData, boolean fromCache) {
                            attachment.setImage(imageData.bitmap);
                            attachment.loaded = true;
                        }


                        @Override
                        public void onSuccess(Object obj, boolean fromCache) {
                            handleResult((ImageData) obj, fromCache);
                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onError(ApiClient.ApiError apiError) {
                        }
                    });
                }

                // The reply uses the local bitmap with a null second field, not the background
                // download.
                callback.onImage(new ImageData(bitmap, null), true);
                return;
            }
        }
        // Network path: the attachment image is set before the caller is told, and fromCache is
        // reported false whatever the client passes.
        api.sendPreview(attachment, new ApiClient.PreviewCallback() {
            public void handleResult(ImageData data, boolean fromCache) {
                attachment.setImage(data.bitmap);
                callback.onImage(data, false);
            }


            @Override
            public void onSuccess(Object obj, boolean fromCache) {
                handleResult((ImageData) obj, fromCache);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onError(ApiClient.ApiError apiError) {
                callback.onError(apiError);
            }
        });
    }

    //Exposed ChatManager Methods

    public String getDeviceToken() {
        return this.storage.getDeviceToken();
    }

    /**
     * Result of fetchMessages. fromId and toId echo the request, and threadClosed is false unless
     * the threads list is enabled and a forceClose was given.
     */
    public interface MessagesCallback {
        void onStart();

        void onFinish();

        void onError(ApiClient.ApiError error);

        void onMessages(List<Message2> messages, long fromId, long toId, boolean hasMoreMessages, boolean threadClosed);
    }

    /**
     * onError receives the message already flagged failed and added to the store again; syncThread
     * calls onSuccess with null.
     */
    public interface ThreadCallback<T> {
        void onStart();

        void onFinish();

        void onError(Message2 message, ApiClient.ApiError error);

        void onSuccess(T obj);
    }

    public String getThreadLabel(String uuid) {
        return this.threadStore.getLatestText(uuid);
    }


    public MessageStore getThreadStore() {
        return this.threadStore;
    }

    public ArrayList getPendingThreads() {
        return this.threadStore.getMessages();
    }

    public DataCache getDataCache() {
        return this.dataCache;
    }

    /**
     * Linear search that returns the first conversation whose uuid equals the argument, or null if
     * there is none. A conversation with a null uuid throws.
     */
    public Conversation findThread(String uuid, List<Conversation> conversationList) {
        for (Conversation conversation : conversationList) {
            if (conversation.uuid.equals(uuid)) {
                return conversation;
            }
        }
        return null;
    }

    public ArrayList getThreadList() {
        return this.threadStore.getUnsentMessages();
    }

    public MessageParser getMessageParser() {
        return this.messageParser;
    }

    /** A welcome message is shown in an empty conversation, or one is still shown. */
    public boolean isWelcomeMessageEnabled() {
        return dataCache.getWelcomeMessage() != null || threadStore.getReplyTarget() != null;
    }

    public Boolean getMessagesLoaded() {
        return this.messagesLoaded;
    }

    /**
     * Full reset: clears persisted storage and the data cache as well as everything resetState
     * clears. With lastMessageId back at 0, the next fetch takes the first-page branch again.
     */
    public void resetAll() {
        this.storage.clear();
        this.api.cancelAll();
        this.threadStore.reload();
        this.messageParser.clear();
        this.dataCache.clear();
        this.messagesLoaded = false;
        this.lastMessageId = 0L;
    }

    /**
     * Like resetAll, but storage and the data cache are kept.
     */
    public void resetState() {
        this.api.cancelAll();
        this.threadStore.reload();
        this.messageParser.clear();
        this.messagesLoaded = false;
        this.lastMessageId = 0L;
    }

    /**
     * Like resetState, but the store reloads with the given uuid.
     */
    public void resetStateForThread(String uuid) {
        this.api.cancelAll();
        this.threadStore.reloadWith(uuid);
        this.messageParser.clear();
        this.messagesLoaded = false;
        this.lastMessageId = 0L;
    }


    /**
     * Builds one Conversation for each element of the response's threads array, in order. A
     * missing array or a bad element throws a JSONException that is swallowed here, so the caller
     * then gets neither onThreads nor onError.
     */
    public void loadThreads(final ThreadsCallback callback) {
        this.api.fetchThreads(new ApiClient.ResponseCallback() {
            public void handleResponse(JSONObject responseObject) {
                try {
                    ArrayList<Conversation> convArray = new ArrayList<>();

                    int i = 0;
                    while (i < responseObject.getJSONArray("threads").length()) {
                        convArray.add(new Conversation(responseObject.getJSONArray("threads").getJSONObject(i)));
                        i++;
                    }
                    callback.onThreads(convArray);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onSuccess(Object obj) {
                handleResponse((JSONObject) obj);
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onError(ApiClient.ApiError apiError) {
                callback.onError(apiError);
            }
        });
    }

    public interface ThreadsCallback {
        void onStart();

        void onFinish();

        void onError(ApiClient.ApiError error);

        void onThreads(List<Conversation> threads);
    }

    /**
     * deleteThreadsWithCallback reports a Boolean: false when nothing needed marking, true after
     * the server call succeeds.
     */
    public interface SuccessCallback<T> {
        void onStart();

        void onFinish();

        void onError(ApiClient.ApiError error);

        void onSuccess(T value);
    }

    /**
     * fromCache is true for a locally loaded bitmap; loadImage passes the client's flag through.
     */
    public interface ImageCallback {
        void onStart();

        void onFinish();

        void onError(ApiClient.ApiError error);

        void onImage(ImageData data, boolean fromCache);
    }
}
