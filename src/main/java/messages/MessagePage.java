package messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.MessageStorage;
import com.mitanix.dimelosdk.main.ChatManager;
import com.mitanix.dimelosdk.main.ChatSdk;
import com.mitanix.dimelosdk.helpers.OneParamCallable;
import com.mitanix.dimelosdk.helpers.DimeLog;

/**
 * A chronologically ordered slice of the conversation that is persisted as one storage page and
 * reports every insert, move, update and removal to its listeners with page-relative positions.
 */
public class MessagePage {

    /** Indicates which page this is. */
    private int pageIndex;

    /**
     * Kept oldest first, so index 0 holds the smallest createdAt; findInsertPosition and the
     * store's page lookup both rely on this order.
     */
    private final LinkedList messages;

    /** Listeners who want to register for the page changes. */
    private final ArrayList listeners;

    /**
     * Wall-clock millis of the last write, starting at zero so the first save always runs;
     * saveIfDue uses it to throttle disk writes.
     */
    long lastSaveTime;
    private final ChatManager session;
    private final MessageStorage storage;

    /**
     * Initializes the messages collection.
     *
     * @param session
     * @param storage
     * @param mPageIndex
     */
    public MessagePage(ChatManager session, MessageStorage storage, int mPageIndex) {
        this.session = session;
        this.storage = storage;
        this.messages = new LinkedList();
        listeners = new ArrayList();
        pageIndex = mPageIndex;
        // The page fills itself at construction, so listeners added later receive the loaded
        // messages through addListener's initial onAdded.
        loadFromStorage();
    }

    /**
     * Converts the list of messages to JSONArray to save it into disk.
     *
     * @return the messages list serialized to JSONArray.
     */
    private JSONArray serializeMessages() {
        JSONArray jsonArray = new JSONArray();
        // Walks newest to oldest, so the array is stored newest first; parseMessages reads it back
        // from the end, which restores the oldest-first order.
        for (int i = messages.size() - 1; i > -1; i--) {
            // The reply target message is not persisted.
            if (messages.get(i) != session.getThreadStore().getReplyTarget())
            {
                // Compared by identity, so only the very reply-target instance is skipped, and an
                // equal copy would still be written.
                jsonArray.put(((Message2) messages.get(i)).toJson());
            }
        }
        return jsonArray;
    }

    /**
     * Inserts a list of messages into messages list.
     *
     * @param parsedMessages the list of messages to be inserted.
     * @param shouldSave     a flag indicating whether the messages should be saved or not.
     */
    private void insertAll(ArrayList parsedMessages, boolean shouldSave) {
        // Each accepted message becomes the anchor for the next one, so messages sharing a
        // timestamp keep their input order.
        Message2 lastMessage = null;
        for (Object item : parsedMessages) {
            Message2 message = (Message2) item;

            // Check if should only show the messages from the non-resolved thread.
            if (!ChatSdk.getInstance().getThreadsListEnabled() || message.threadUuid.equals(ChatSdk.getInstance().getChatTitle())) {
                mergeMessage(message, lastMessage, false);
                lastMessage = message;
            }
        }

        if (shouldSave) {
            save();
        }
    }

    /**
     * Notifies the listeners of an operation being performed on the page.
     *
     * @param parsedMessages the messages that will be updated/added/moved.
     * @param position       the position of the first message where the operation started.
     * @param newPosition    the position where the last message being moved will end up.
     * @param operation      the type of operation being performed.
     */
    private void notifyOperation(final List parsedMessages, final int position, final int newPosition, int operation) {
        // Operation codes: 1 is added, 0 is moved, and any other value is treated as updated.
        if (operation == 1) {
            notifyAdded(parsedMessages, position);
        } else if (operation == 0) {
            notifyMoved(parsedMessages, position, newPosition);
        } else {
            notifyUpdated(parsedMessages, position);
        }
    }

    /**
     * Notifies listeners that messages have been removed from this page.
     *
     * @param messages       list of messages that have been removed.
     * @param removePosition this is the position of the first message that has been removed.
     */
    private void notifyRemoved(List messages, int removePosition) {
        notifyRemovedAt(messages, removePosition);
    }

    /**
     * Finds the correct position to insert a new message.
     *
     * @param message            this is a new message.
     * @param prependAfterSamets
     */
    private int findInsertPosition(Message2 message, Message2 prependAfterSamets) {
        // if the message has not been sent yet, add it at the end
        if (message.sent || !message.isOutgoing()) {
            // Sent messages and incoming ones are placed by createdAt, while an outgoing message
            // not yet sent always goes last.
            int i = 0;
            // Index of an existing entry with the same id but a different timestamp; once set, the
            // loop looks for where the message now belongs after that entry.
            int sameUserIndex = -1;

            Message2 prevMessage = null;
            for (int count = messages.size(); i < count; i++) {
                Message2 mNextMessage = (Message2) messages.get(i);

                // once the existing copy of this message has been passed,
                // the message goes before the first later message
                if (sameUserIndex != -1) {
                    // Equal timestamps go before the first match unless an anchor is given, in
                    // which case they go after earlier messages with the same time.
                    if (message.createdAt < mNextMessage.createdAt || (message.createdAt.equals(mNextMessage.createdAt) && prependAfterSamets == null)) {
                        return i;
                    }

                } else if (mNextMessage.id.equals(message.id)) {
                    // The existing copy keeps its slot when the timestamp is unchanged, or when
                    // the entry just before it is the anchor.
                    if (mNextMessage.createdAt.equals(message.createdAt)
                            || (prependAfterSamets != null && prevMessage != null && prevMessage.id.equals(prependAfterSamets.id))) {
                        return i;
                    }
                    sameUserIndex = i;

                } else if (message.createdAt.equals(mNextMessage.createdAt) && prependAfterSamets != null
                        && mNextMessage.id.equals(prependAfterSamets.id)) {
                    // The slot right after the anchor with the same timestamp, so a batch keeps
                    // its input order.
                    return i + 1;

                } else if (message.createdAt < mNextMessage.createdAt) {
                    return i;
                }

                prevMessage = mNextMessage;
            }

            // the existing copy of the message is still in the list,
            // so the last position is one less than the size
            if (sameUserIndex != -1) {
                // The old copy is still counted in the size, so after it is removed the last index
                // is size minus one.
                return i - 1;
            }
        }
        return messages.size();
    }

    /**
     * @return True if this is the last page. False otherwise
     */
    private boolean isLastPage() {
        // Only the page whose index is pageCount-1 is the newest page; an empty store (count 0)
        // makes this true for index -1.
        return storage.getPageCount() - 1 == pageIndex;
    }

    /**
     * Reads the page content from the cache and
     * Fills up the messages collection.
     */
    private void loadFromStorage() {
        try {
            String fileContent = storage.readPage(this.pageIndex);
            // Storage is assumed to return an empty string for a page that has no content; a
            // malformed page is logged and the page stays empty.
            if (!fileContent.equals(""))
                parseMessages(new JSONArray(fileContent), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the callbacks in registration order; a listener must not add or remove listeners during
     * the callback, or the iterator fails.
     */
    private void forEachListener(OneParamCallable callback) {
        if (!listeners.isEmpty()) {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                callback.apply(iterator.next());
            }
        }
    }

    private void notifyUpdated(final List messages, final int index) {
        forEachListener(new OneParamCallable() {
            @Override
            public Object apply(Object o) {
                return invoke((PageListener) o);
            }

            public Void invoke(PageListener newValue) {
                newValue.onUpdated(messages, pageIndex, index);
                return null;
            }
        });
    }

    private void notifyAdded(final List messages, final int index) {
        forEachListener(new OneParamCallable() {
            @Override
            public Object apply(Object o) {
                return invoke((PageListener) o);
            }

            public Void invoke(PageListener newValue) {
                newValue.onAdded(messages, pageIndex, index);
                return null;
            }
        });
    }

    private void notifyMoved(final List messages, final int index1, final int index2) {
        forEachListener(new OneParamCallable() {
            @Override
            public Object apply(Object o) {
                return invoke((PageListener) o);
            }

            public Void invoke(PageListener newValue) {
                newValue.onMoved(messages, pageIndex, index1, index2);
                return null;
            }
        });
    }

    private void notifyRemovedAt(final List messages, final int index) {
        forEachListener(new OneParamCallable() {
            @Override
            public Object apply(Object o) {
                return invoke((PageListener) o);
            }

            public Void invoke(PageListener newValue) {
                newValue.onRemoved(messages, pageIndex, index);
                return null;
            }
        });
    }

    /**
     * Returns the chosen index so that callers can notify listeners with the same position.
     */
    private int insertAt(Message2 message, Message2 messagePending) {
        int insertPosition = findInsertPosition(message, messagePending);
        this.messages.add(insertPosition, message);

        DimeLog.debug("mMessages: add: pos: " + insertPosition + " and " + message.toJson());
        return insertPosition;
    }

    /**
     * Matched by id, not identity, so a fresh copy of a message removes the stored one; the save
     * goes through the 30-second throttle.
     */
    private boolean removeFromPage(Message2 message) {

        int pos = indexOfMessage(message.id);
        if (pos != -1) {
            messages.remove(pos);
            ArrayList deleted = new ArrayList(1);
            deleted.add(message);
            notifyRemoved(deleted, pos);
            save();
            DimeLog.debug("Size: " + messages.size() + " remove to position: " + pos);
            return true;
        }
        return false;
    }

    /**
     * Returns the number of messages on this page
     *
     * @return number of messages
     */
    public int size() {
        return messages.size();
    }

    /**
     * Removes a message page listener.
     *
     * @param listener is the listener to be removed.
     */
    public void removeListener(PageListener listener) {
        // Compared by identity, and only the first match is removed; the break is needed because
        // removing during for-each would otherwise throw on the next step.
        for (Object aListener : listeners) {
            PageListener mListener = (PageListener) aListener;
            if (mListener == listener) {
                listeners.remove(aListener);
                break;
            }
        }
    }

    /**
     * Adds the array of messages into this page.
     *
     * @param newMessages is the list of messages to be added to the page.
     * @param shouldSave  if true, the page will be saved.
     * @return list of newly added messages.
     * @throws JSONException if the messages JSON is not valid.
     */
    ArrayList parseMessages(JSONArray newMessages, boolean shouldSave) throws JSONException {
        // An empty array returns null instead of an empty list, so callers must check for null.
        int messagesCount = newMessages.length();
        if (messagesCount == 0) {
            return null;
        }

        JSONObject messageObj;
        ArrayList parsedMessages = new ArrayList(messagesCount);

        // Parse JSON messages and create a list of message objects
        for (int i = messagesCount - 1; i > -1; i--) {
            // in case of cache, the messages are serialized messages without the avatar.
            messageObj = newMessages.getJSONObject(i);
            // A null second argument means the cached messages carry no agent avatar JSON.
            Message2 message = new Message2(messageObj, null);

            // Check if should only show the messages from the non-resolved thread.
            if (!ChatSdk.getInstance().getThreadsListEnabled() || message.threadUuid.equals(ChatSdk.getInstance().getChatTitle())) {
                parsedMessages.add(message);
            }
        }

        insertAll(parsedMessages, shouldSave);

        return parsedMessages;
    }

    /**
     * Merging a new message with the messages in the current page.
     *
     * @param message        message to be merged.
     * @param messagePending
     * @param shouldSave     if true, the page will be saved.
     * @return true if everything went well and false otherwise.
     */
    boolean mergeMessage(Message2 message, Message2 messagePending, boolean shouldSave) {

        ArrayList toNotify = new ArrayList();
        int operation = 0;
        int updateIndex, newPosition;
        // First occurrence by id; the page keeps at most one entry per id because merges replace
        // or move instead of adding.
        int oldIndex = indexOfMessage(message.id);
        if (oldIndex != -1) {
            Message2 oldMessage = (Message2) messages.get(oldIndex);

            if (message.hasStructuredContent()) {
                // Copies each item's UI state from the old copy, for the items both copies have.
                int menuCount = Math.min(oldMessage.structuredContent.getItems().size(),
                        message.structuredContent.getItems().size());
                for (int i = 0; i < menuCount; i++) {
                    ((MessageMetadata) message.structuredContent.getItems()
                            .get(i)).state = ((MessageMetadata) oldMessage.structuredContent.getItems().get(i)).state;
                }
            }

            // A copy that is already confirmed and has no pending update is left as is; operation
            // 1 with index -1 makes the notification below a no-op.
            if (oldMessage.sent && !oldMessage.pendingUpdate) {
                operation = 1;
                newPosition = -1;
                updateIndex = -1;
            } else {
                // Read state and structured content come from the stored copy, and the message is
                // marked sent.
                message.read = oldMessage.read;
                message.sent = true;
                if (oldMessage.hasStructuredContent()) {
                    message.setStructuredContent(oldMessage.structuredContent);
                }
                updateIndex = oldIndex;
                newPosition = findInsertPosition(message, messagePending);
                if (newPosition == oldIndex) {
                    messages.set(oldIndex, message);
                    newPosition = oldIndex;
                    operation = 2;
                } else if (newPosition == messages.size() - 1 && !isLastPage()) {
                    return false;
                } else {
                    // Removed before reinserting, so findInsertPosition's size-1 result for an
                    // existing copy still points at a valid slot.
                    messages.remove(oldIndex);
                    newPosition = insertAt(message, messagePending);
                    ArrayList moved = new ArrayList();
                    moved.add(message);
                    // The move is reported here; operation stays 0, so the generic notification
                    // below is skipped.
                    notifyOperation(moved, oldIndex, newPosition, 0);
                    updateIndex = newPosition;
                }
            }
        } else {
            updateIndex = insertAt(message, messagePending);
            newPosition = updateIndex;
            operation = 1;
        }
        DimeLog.debug("Page Size: " + messages.size() + "message: " + message.text + " operation: " + operation + " to position: " + updateIndex);
        // Skips the no-op case (index -1) and moves, which were already reported.
        if (!(updateIndex == -1 || operation == 0)) {
            toNotify.add(message);
            notifyOperation(toNotify, updateIndex, newPosition, operation);
        }
        if (shouldSave) {
            save();
        }
        return true;
    }

    /**
     * Add new message to the page.
     *
     * @param message is the new message.
     */
    public void addMessage(Message2 message) {
        // With the threads list on, messages from other threads are dropped silently.
        if (ChatSdk.getInstance().getThreadsListEnabled() && !message.threadUuid.equals(ChatSdk.getInstance().getChatTitle())) {
            // Do nothing
        } else {
            mergeMessage(message, null, false);
        }
    }

    /**
     * Finds a message by id in this page.
     *
     * @param id of the message.
     * @return the message with associated id if found, otherwise returns null.
     */
    public Message2 findMessage(String id) {
        // Searches from the newest end, since recent ids are looked up most often; ids are assumed
        // unique within a page.
        for (int i = messages.size() - 1; i > -1; i--) {
            Message2 m = (Message2) messages.get(i);
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    /**
     * @return the collection of messages.
     */
    public LinkedList getMessages() {
        // The live list is returned, not a copy; changing it skips listener notification.
        return messages;
    }

    /**
     * Index of this page.
     *
     * @return the pageIndex.
     */
    int getPageIndex() {
        return pageIndex;
    }

    /**
     * Finds the index of the first occurrence of a message by its ID.
     *
     * @param messageId is the ID of the message.
     * @return the index if found, otherwise -1.
     */
    public int indexOfMessage(String messageId) {
        int pos = -1;
        for (int i = 0, count = messages.size(); i < count; i++) {
            if (((Message2) messages.get(i)).id.equals(messageId)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Collects the messages sent/received that match the given sender.
     *
     * @param receiver     is the name of the sender.
     * @param targetBucket is the collection of messages to collect from.
     */
    void collectMessagesFrom(String receiver, ArrayList targetBucket) {
        for (Object obj : messages) {
            Message2 message = (Message2) obj;

            // Check if should only show the messages from the non-resolved thread.
            if (ChatSdk.getInstance().getThreadsListEnabled()) {
                // With threads enabled, only unread messages of that thread are collected;
                // otherwise every unread message is.
                if (message.threadUuid.equals(receiver) && !message.read) {
                    targetBucket.add(message);
                }
            } else {
                if (!message.read) {
                    targetBucket.add(message);
                }
            }
        }
    }

    /**
     * Collects messages that are not sent yet and places them in the collection.
     *
     * @param target the collection to collect pending messages in.
     */
    public void collectPending(List target) {
        for (Object obj : getMessages()) {
            Message2 msg = (Message2) obj;
            // A pending message is an outgoing one that is not yet sent; incoming messages never
            // count.
            if (!msg.sent && msg.isOutgoing()) {
                target.add(msg);
            }
        }
    }

    /**
     * @return true if the page has messages that are not sent yet.
     */
    public boolean hasPending() {
        for (Object obj : getMessages()) {
            Message2 msg = (Message2) obj;
            if (!msg.sent && msg.isOutgoing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Register observer for the changes of this page.
     *
     * @param listener is the observer who wants to register for the changes.
     */
    public void addListener(PageListener listener) {
        listeners.add(listener);
        // A new listener first gets the whole current content as one add at position 0, which
        // keeps its mirror in step.
        if (!messages.isEmpty()) {
            listener.onAdded(this.messages, pageIndex, 0);
        }
    }

    /**
     * Remove a message from the page.
     *
     * @param message is the message to be removed.
     * @return true if the message was successfully removed
     */
    public boolean removeMessage(Message2 message) {
        return removeFromPage(message);
    }

    public void save() {
        saveIfDue(false);
    }

    public void saveIfDue(boolean force) {
        // Integer seconds: a gap of 30.9 s still counts as 30 and is skipped, so a write needs at
        // least 31 whole seconds unless it is forced.
        if (!force && (System.currentTimeMillis() - lastSaveTime) / 1000 <= 30) {
            // Ignore saving if the last save is at most 30 seconds ago
            return;
        }
        // The time is stamped before the write, so a failing write is not retried until the next
        // window.
        lastSaveTime = System.currentTimeMillis();
        storage.writePage(serializeMessages().toString(), this.pageIndex);
    }

    /**
     * Sets the page number.
     *
     * @param newIndex the page index
     */
    void setPageIndex(int newIndex) {
        // Changes only the index used in notifications and storage calls; the content already on
        // disk is not moved.
        pageIndex = newIndex;
    }

    /**
     * Listener to be registered to listen for the changes to this page.
     */
    interface PageListener {

        /**
         * OneParamCallable for when any of the items on this page are updated.
         *
         * @param newItems the list of items that have been updated.
         * @param page     the index of the page that the updated items belong to.
         * @param position the index of the first element in the provided updated items.
         */
        void onUpdated(List newItems, int page, int position);

        /**
         * OneParamCallable for when any of the items on this page are removed.
         *
         * @param newItems the list of items that have been removed.
         * @param page     the index of the page that the updated items belong to.
         * @param position the index of the first element in the provided removed items.
         */
        void onRemoved(List newItems, int page, int position);

        /**
         * OneParamCallable for when any of the items on this page are moved.
         */
        void onMoved(List newItems, int page, int index1, int index2);

        /**
         * OneParamCallable for when any of the items on this page are added.
         *
         * @param newItems the list of items that have been added.
         * @param page     the index of the page that the updated items belong to.
         * @param position the index of the first element in the provided added items.
         */
        void onAdded(List newItems, int page, int position);
    }
}
