package com.mitanix.dimelosdk.Models;

import com.mitanix.dimelosdk.helpers.DimeLog;
import com.mitanix.dimelosdk.helpers.OneParamCallable;
import com.mitanix.dimelosdk.main.DataCacheManager;
import com.mitanix.dimelosdk.main.DataManager;
import com.mitanix.dimelosdk.main.Mitanix;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cached page of the conversation, kept in display order (oldest first), mirrored to the disk
 * cache under its page number and reported to observers by position within the page.
 */
public class Page {
    private static class JSONField {}

    interface PageDataObserver {
        void onMessagesUpdated(List<Message> messageList, int pageNumber, int position);
        void onMessagesAdded(List<Message> messageList, int pageNumber, int position);
        void onMessagesRemoved(List<Message> messageList, int pageNumber, int position);
        void onMessagesMoved(List<Message> messageList, int pageNumber, int fromPosition, int toPosition);
    }

    private final DataManager dataManager;
    private final DataCacheManager cacheManager;
    private final LinkedList<Message> messages;
    private final ArrayList<PageDataObserver> observers;

    long lastSaveTime;

    private int pageNumber;

    public Page(DataManager dataManager, DataCacheManager cacheManager, int pageNumber) {
        this.dataManager = dataManager;
        this.cacheManager = cacheManager;
        messages = new LinkedList<>();
        observers = new ArrayList<>();
        this.pageNumber = pageNumber;

        loadFromCache();
    }

    /**
     * Writes newest first, the reverse of the in-memory order; parseMessages reads the array from
     * its end, so a save and reload round-trip keeps the oldest-first order. The shared
     * placeholder message is never persisted.
     */
    private JSONArray toJsonArray() {
        JSONArray jsonArray = new JSONArray();

        for (int i = messages.size() - 1; i > -1; --i) {
            if (messages.get(i) != dataManager.getPages().getPlaceholderMessage())
                jsonArray.put(messages.get(i).toJson());
        }

        return jsonArray;
    }

    private void insertMessages(ArrayList<Message> newMessageList, boolean saveMessages) {
        Message lastMessage = null;

        for (Message m : newMessageList) {

            // With a threads list, only messages of the current thread (getRcTag) are kept; the
            // others are skipped and do not become lastMessage.
            if (Mitanix.getInstance().isUsingThreadsList() &&
                    !m.threadUuid.equals(Mitanix.getInstance().getRcTag()))
                continue;

            // lastMessage lets messages of one batch that share a timestamp stay in their batch
            // order instead of jumping ahead of each other.
            upsertMessage(m, lastMessage, false);
            lastMessage = m;
        }

        if (saveMessages)
            saveMessages();
    }

    // Operation types: 1 = add, 0 = move, anything else = update
    private void dispatchChange(List<Message> messageList, int atPosition, int atPositionTwo,
                                int opType) {
        if (opType == 1) {
            notifyAdded(messageList, atPosition);
        } else if (opType == 0) {
            notifyMoved(messageList, atPosition, atPositionTwo);
        } else {
            notifyUpdated(messageList, atPosition);
        }
    }

    private void dispatchRemoved(List<Message> messageList, int atPosition) {
        notifyRemoved(messageList, atPosition);
    }

    /**
     * Returns the index at which newMessage belongs, by date, assuming the list is already sorted
     * by date. Unsent user messages always go to the end so they stay visible after everything
     * else.
     */
    private int findInsertPosition(Message newMessage, Message lastMessage) {
        int insertPosition = 0;

        if (!newMessage.syncedWithServer && newMessage.isUser())
            return messages.size();

        boolean afterMessageEncountered = false;
        Message previousOldMessage = null;

        for (Message oldMessage : messages) {
            // Past the old copy of this message: find the first later message, or an equal date
            // when not inside a batch.
            if (afterMessageEncountered) {
                if (newMessage.date < oldMessage.date)
                    return insertPosition;

                if (newMessage.date.equals(oldMessage.date) && lastMessage == null)
                    return insertPosition;
            } else {
                // Same message already present: keep its index if the date is unchanged, or if it
                // still directly follows the previous message of the batch.
                if (oldMessage.uuid.equals(newMessage.uuid)) {
                    if (oldMessage.date.equals(newMessage.date))
                        return insertPosition;

                    if (lastMessage != null && previousOldMessage != null
                            && previousOldMessage.uuid.equals(lastMessage.uuid))
                        return insertPosition;

                    afterMessageEncountered = true;
                } else {
                    // Equal date to the batch's previous message: insert right after it, keeping
                    // the server order.
                    if (newMessage.date.equals(oldMessage.date)
                            && lastMessage != null
                            && oldMessage.uuid.equals(lastMessage.uuid))
                        return insertPosition + 1;

                    if (newMessage.date < oldMessage.date)
                        return insertPosition;
                }
            }

            ++insertPosition;
            previousOldMessage = oldMessage;
        }

        // The old copy is still counted in insertPosition and is removed before insertion, so the
        // index shifts back by one. Example: 5 messages, old copy at 1, nothing later: 5 - 1 = 4,
        // the last slot of the 4 left.
        if (afterMessageEncountered)
            return insertPosition - 1;

        return insertPosition;
    }

    private boolean isLastPage() {
        // Page numbers start at 0, so the last page is getMessagePageNumber() - 1.
        return (cacheManager.getMessagePageNumber() - 1) == pageNumber;
    }

    private void loadFromCache() {
        try {
            String jsonString = cacheManager.getEmptyText(pageNumber);

            // An empty cache entry means the page was never saved; the page stays empty.
            if (jsonString.equals(""))
                return;

            JSONArray jsonFromString = new JSONArray(jsonString);

            parseMessages(jsonFromString, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void forEachObserver(OneParamCallable<Void, PageDataObserver> cb) {
        if (observers.isEmpty())
            return;

        for (PageDataObserver observer : observers)
            cb.call(observer);
    }

    private void notifyUpdated(final List<Message> messageList, final int position) {
        forEachObserver(new OneParamCallable<Void, PageDataObserver>() {
            @Override
            public Void call(PageDataObserver observer) {
                observer.onMessagesUpdated(messageList, pageNumber, position);
                return null;
            }
        });
    }

    private void notifyAdded(final List<Message> messageList, final int position) {
        forEachObserver(new OneParamCallable<Void, PageDataObserver>() {
            @Override
            public Void call(PageDataObserver observer) {
                observer.onMessagesAdded(messageList, pageNumber, position);
                return null;
            }
        });
    }

    private void notifyMoved(final List<Message> messageList, final int fromPosition,
                             final int toPosition) {
        forEachObserver(new OneParamCallable<Void, PageDataObserver>() {
            @Override
            public Void call(PageDataObserver observer) {
                observer.onMessagesMoved(messageList, pageNumber, fromPosition, toPosition);
                return null;
            }
        });
    }

    private void notifyRemoved(final List<Message> messageList, final int position) {
        forEachObserver(new OneParamCallable<Void, PageDataObserver>() {
            @Override
            public Void call(PageDataObserver observer) {
                observer.onMessagesRemoved(messageList, pageNumber, position);
                return null;
            }
        });
    }

    /**
     * Adds the message to an appropriate place.
     *
     * @param message     Message to be added
     * @param lastMessage Last message in the current batch
     * @return position of the inserted message
     */
    private int addMessageAt(Message message, Message lastMessage) {
        int insertPosition = findInsertPosition(message, lastMessage);
        this.messages.add(insertPosition, message);

        DimeLog.log("mMessages: add: pos: " + insertPosition + " and " + message.toJson());

        return insertPosition;
    }

    /**
     * Returns the number of messages within this page.
     *
     * @return number of messages
     */
    public int getMessageCount() {
        return messages.size();
    }

    /**
     * Removes observer.
     *
     * @param observer Observer to remove
     */
    public void removeObserver(PageDataObserver observer) {
        // Removes by identity, not equals(), and only the first match; the loop stops right after
        // removing so the iterator is not advanced over a modified list.
        for (PageDataObserver o : observers) {
            if (o == observer) {
                observers.remove(o);
                break;
            }
        }
    }

    /**
     * Parses the given messages.
     *
     * @param jsonArray        Array of message objects
     * @param saveDataAndNotifyUsers Should save to disk and trigger new message events
     * @return parse message list
     */
    ArrayList<Message> parseMessages(JSONArray jsonArray, boolean saveDataAndNotifyUsers) throws JSONException {

        int messagesLength = jsonArray.length();

        // Returns null, not an empty list, when there is nothing to parse; callers must check.
        if (messagesLength == 0)
            return null;

        ArrayList<Message> newMessageList = new ArrayList<>(messagesLength);

        // Reads from the end so that a newest-first array yields an oldest-first list.
        for (int i = messagesLength - 1; i > -1; --i) {
            JSONObject messageData = jsonArray.getJSONObject(i);
            Message newMessage = new Message(messageData, null);

            if (!Mitanix.getInstance().isUsingThreadsList() ||
                    newMessage.threadUuid.equals(Mitanix.getInstance().getRcTag()))
                newMessageList.add(newMessage);
        }

        insertMessages(newMessageList, saveDataAndNotifyUsers);

        return newMessageList;
    }

    /**
     * Upserts the message.
     *
     * @param newMessage  Message to upsert
     * @param lastMessage Last message in the current batch
     * @return true if message has been upserted, false if not, when the message is modified and moved to another page
     */
    boolean upsertMessage(Message newMessage, Message lastMessage, boolean saveDataAndNotifyUsers) {
        // Outcome: a new message is inserted (add); a synced, non-pending copy already present is
        // left alone and nothing is notified; otherwise the copy is replaced in place (update) or
        // repositioned (move). Returns false, without changing the page, when the new position is
        // the last slot of a page that is not the last one, so the caller can put it on another
        // page.
        int atPosition = indexOfMessage(newMessage.uuid);
        int atPositionTwo = -1;
        // 0 = moved, 1 = added (or ignored), 2 = updated
        int opType;

        if (atPosition != -1) {
            Message oldMessage = this.messages.get(atPosition);
            // Keeps the locally downloaded image paths of the old attachments. The loop covers
            // only the attachments present in both copies.
            if (newMessage.hasAttachments() && oldMessage.hasAttachments()) {
                int attachmentsToHandle = Math.min(oldMessage.attachments.getAttachments().size(),
                        newMessage.attachments.getAttachments().size());

                for (int i = 0; i < attachmentsToHandle; i++)
                    newMessage.attachments.getAttachments().get(i).localImagePath =
                            oldMessage.attachments.getAttachments().get(i).localImagePath;
            }

            if (oldMessage.syncedWithServer && !oldMessage.pending) {
                // We already have a synced copy of this message, nothing to notify.
                opType = 1;
                atPosition = -1;
            } else {
                newMessage.localIsRead = oldMessage.localIsRead;
                newMessage.syncedWithServer = true;

                if (oldMessage.hasAttachments())
                    newMessage.copyMedia(oldMessage.attachments);

                int newPosition = findInsertPosition(newMessage, lastMessage);

                if (newPosition == atPosition) {
                    // we can replace the old message with the new one
                    this.messages.set(atPosition, newMessage);
                    opType = 2;
                } else if (newPosition != this.messages.size() - 1 || isLastPage()) {
                    opType = 0;

                    this.messages.remove(atPosition);
                    atPositionTwo = addMessageAt(newMessage, lastMessage);

                    List<Message> messageList = new ArrayList<>();
                    messageList.add(newMessage);

                    dispatchChange(messageList, atPosition, atPositionTwo, opType);
                    atPosition = atPositionTwo;
                } else {
                    // Moving to another page
                    return false;
                }
            }
        } else {
            atPosition = addMessageAt(newMessage, lastMessage);
            opType = 1;
        }

        DimeLog.log("Page Size: " + this.messages.size() + "message: " + newMessage.text
                + " operation: " + opType + " to position: " + atPosition);

        if (atPosition != -1 && opType != 0) {
            List<Message> messageList = new ArrayList<>();
            messageList.add(newMessage);

            dispatchChange(messageList, atPosition, 0, opType);
        }

        if (saveDataAndNotifyUsers) {
            saveMessages();
        }

        return true;
    }

    /**
     * Adds the message in a way that doesn't require a callback. Inserts the message in a proper
     * position.
     *
     * @param newMessage Message to be added
     */
    public void addMessage(Message newMessage) {
        if (!Mitanix.getInstance().isUsingThreadsList() ||
                newMessage.threadUuid.equals(Mitanix.getInstance().getRcTag())) {
            upsertMessage(newMessage, null, false);
        }
    }

    /**
     * Finds message in the current page with given uuid
     *
     * @param uuid Message uuid
     * @return Message if message found, null otherwise
     */
    public Message findMessage(String uuid) {
        for (int i = messages.size() - 1; i > -1; --i) {
            Message messageData = messages.get(i);

            if (messageData.uuid.equals(uuid))
                return messageData;
        }

        return null;
    }

    /**
     * Returns messages of the current page.
     *
     * @return messages
     */
    public LinkedList<Message> getMessages() {
        return messages;
    }

    /**
     * Returns page number.
     *
     * @return page number
     */
    int getPageNumber() {
        return pageNumber;
    }

    /**
     * Computes index of the message with the given message uuid.
     *
     * @param messageUuid message uuid
     * @return index of the message with the given message uuid or -1
     */
    public int indexOfMessage(String messageUuid) {
        int count = messages.size();

        for (int i = 0; i < count; ++i) {
            Message m = messages.get(i);

            if (m.uuid.equals(messageUuid))
                return i;
        }

        return -1;
    }

    void collectMessagesBySender(String threadUuid, ArrayList<Message> outMessages) {
        for (Message m : messages) {

            if (Mitanix.getInstance().isUsingThreadsList()) {
                if (m.threadUuid.equals(threadUuid) && !m.localIsRead)
                    outMessages.add(m);
            } else {
                if (!m.localIsRead)
                    outMessages.add(m);
            }
        }
    }

    public void collectUnsentMessages(List<Message> out) {
        for (Message message : getMessages()) {
            if (!message.syncedWithServer && message.isUser())
                out.add(message);
        }
    }

    /**
     * Returns true if at least one message of the current page is not on the server.
     *
     * @return true if at least one message of the current page is not on the server
     */
    public boolean hasUnsentMessages() {
        for (Message message : getMessages()) {
            if (!message.syncedWithServer && message.isUser())
                return true;
        }

        return false;
    }

    /**
     * Adds new observer.
     *
     * @param observer Observer to add
     */
    public void addObserver(PageDataObserver observer) {
        // A new observer gets the current content at once as one insertion at position 0.
        observers.add(observer);

        if (!messages.isEmpty())
            observer.onMessagesAdded(messages, pageNumber, 0);
    }

    /**
     * Tries to find and remove the given message.
     *
     * @param message Message to remove
     * @return true if the message was removed, false otherwise
     */
    public boolean tryRemoveMessage(Message message) {
        return removeMessage(message);
    }

    /**
     * Removes the provided message from the page.
     *
     * @param message Message to remove
     * @return true if the message was removed
     */
    private boolean removeMessage(Message message) {
        int removedPosition = indexOfMessage(message.uuid);

        if (removedPosition != -1) {
            messages.remove(removedPosition);
            List<Message> removedMessages = new ArrayList<>(1);
            removedMessages.add(message);

            dispatchRemoved(removedMessages, removedPosition);
            saveMessages();

            DimeLog.log("Size: " + messages.size() + " remove to position: " + removedPosition);

            return true;
        }

        return false;
    }

    /**
     * Saves page messages in cache.
     */
    public void saveMessages() {
        saveMessagesIfNeeded(false);
    }

    /**
     * Saves page messages in cache if needed.
     */
    public void saveMessagesIfNeeded(boolean onAppPause) {
        // Throttles disk writes to at most one per 30 seconds unless the app is pausing. A change
        // made within that window is only written on a later save.
        if (onAppPause || (System.currentTimeMillis() - lastSaveTime) / 1000 > 30) {
            lastSaveTime = System.currentTimeMillis();
            cacheManager.handleStringIndex(toJsonArray().toString(), pageNumber);
        }
    }

    /**
     * Replaces page number.
     *
     * @param pageNumber new page number
     */
    void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
