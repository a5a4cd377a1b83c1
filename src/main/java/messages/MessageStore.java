package messages;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.MessageStorage;
import com.mitanix.dimelosdk.main.ChatManager;
import com.mitanix.dimelosdk.main.ChatSdk;
import com.mitanix.dimelosdk.helpers.OneParamCallable;
import com.mitanix.dimelosdk.helpers.DimeLog;

/**
 * Flattens the loaded pages into one list for a RecyclerView adapter and turns page-relative
 * events into absolute positions for its observers.
 */
public class MessageStore {

    private final MessageStorage storage;
    private int currentPageIndex;

    private final List pages;

    /**
     * Listener that will be called whenever any of the message pages are changed.
     */
    private final MessagePage.PageListener pageListener = new MessagePage.PageListener() {
        @Override
        public void onUpdated(List newItems, int pageIndex, int position) {
            // Positions are absolute, so this page's offset counts every page with a smaller
            // index, and it must run after the page has been changed.
            int p = offsetOf(position, pageIndex);
            for (int i = 0; i < newItems.size(); i++) {
                Message2 updatedItem = (Message2) newItems.get(i);
                // Replaced only when the id at that slot matches; the observer is told about the
                // whole range either way.
                if (messages.size() > p + i && ((Message2) messages.get(p + i)).id.equals(updatedItem.id)) {
                    if (!((Message2) messages.get(p + i)).hasSameContent(updatedItem)) {
                        // Replace the item only when its content has changed.
                        messages.set(p + i, updatedItem);
                    }

                }
            }
            notifyItemRangeChanged(p, newItems.size());
        }

        @Override
        public void onRemoved(List newItems, int pageIndex, int position) {
            int removePos = offsetOf(position, pageIndex);
            // Removes one flat entry at the start position even if the list holds more items, so
            // pages must remove one message at a time.
            messages.remove(removePos);
            notifyItemRangeRemoved(removePos, newItems.size());
        }

        @Override
        public void onMoved(List newItems, int pageIndex, int oldPos, int newPos) {
            int fromPos = offsetOf(oldPos, pageIndex);
            int toPos = offsetOf(newPos, pageIndex);
            messages.remove(fromPos);
            // Only the first item is moved; MessagePage always sends a single-element list for
            // moves.
            messages.add(toPos, newItems.get(0));
            notifyItemRangeMoved(fromPos, toPos, newItems.size());
        }

        @Override
        public void onAdded(List newItems, int pageIndex, int position) {
            int insertPos = offsetOf(position, pageIndex);
            // addAll inserts the whole batch, including a page's full content when a listener is
            // first registered.
            messages.addAll(insertPos, newItems);
            notifyItemRangeInserted(insertPos, newItems.size());
        }

    };

    private final ChatManager session;

    private final ArrayList messages;
    private final ArrayList unsentMessages;

    private Message2 replyTarget;
    private boolean replyTargetListed;
    private boolean markingAsRead;
    private int replyPosition;
    private final ArrayList observers = new ArrayList();

    /**
     * Initializes the messages and pages collection.
     * Then, reads all messages from storage and fill up the pages.
     *
     * @param session
     * @param storage
     */
    public MessageStore(ChatManager session, MessageStorage storage) {
        this.pages = new ArrayList();
        this.storage = storage;
        this.session = session;
        this.messages = new ArrayList();
        this.unsentMessages = new ArrayList();
        ensurePages();
    }

    /**
     * Loads the most recent pages from storage.
     */
    private void ensurePages() {
        int i;
        // Starts with the newest three pages; each page that still holds unsent messages extends
        // the window by one more older page.
        int pagesToLoad = 3;
        // The page count also serves as the index for the next page to be created.
        currentPageIndex = storage.getPageCount();
        // Walks from the newest page down, stopping at index 0 or when the window is full.
        for (i = currentPageIndex - 1; i > ((currentPageIndex - 1) - pagesToLoad) && i > -1; i--) {
            createPage(i);

            // Every page that still has unsent messages extends the range by one more page.
            MessagePage mPage = getPageAt(i);
            if (mPage != null && mPage.hasPending()) {
                pagesToLoad++;
            }
        }
    }

    /**
     * Calculates the offset of an item in the entire set of data.
     *
     * @param offsetInPage offset of the item relative to its page.
     * @param pageIndex    index of the page that item belongs to.
     * @return offset of the item in entire set of data.
     */
    private int offsetOf(int offsetInPage, int pageIndex) {
        // A reply target listed at position 0 shifts every page item by one.
        int offset = replyTargetListed ? 1 : 0;
        // Pages that are not loaded add nothing, so offsets count only the loaded pages.
        for (int i = 0; i < pageIndex; i++) {
            MessagePage p = getPageAt(i);
            if (p != null) {
                offset += p.size();
            }
        }
        offset += offsetInPage;
        return offset;
    }

    private void forEachObserver(OneParamCallable callback) {
        if (!observers.isEmpty()) {
            Iterator iterator = observers.iterator();
            while (iterator.hasNext()) {
                callback.apply(iterator.next());
            }
        }
    }

    private void notifyDataChanged() {
        forEachObserver(new OneParamCallable() {
            @Override
            public Object apply(Object o) {
                return invoke((RecyclerView.AdapterDataObserver) o);
            }

            public Void invoke(RecyclerView.AdapterDataObserver newValue) {
                newValue.onChanged();
                return null;
            }
        });
    }

    private void notifyItemRangeChanged(final int index, final int length) {
        forEachObserver(new OneParamCallable() {
            @Override
            public Object apply(Object o) {
                return invoke((RecyclerView.AdapterDataObserver) o);
            }

            public Void invoke(RecyclerView.AdapterDataObserver newValue) {
                newValue.onItemRangeChanged(index, length);
                return null;
            }
        });
    }

    private void notifyItemRangeInserted(final int index, final int length) {
        forEachObserver(new OneParamCallable() {
            @Override
            public Object apply(Object o) {
                return invoke((RecyclerView.AdapterDataObserver) o);
            }

            public Void invoke(RecyclerView.AdapterDataObserver newValue) {
                newValue.onItemRangeInserted(index, length);
                return null;
            }
        });
    }

    private void notifyItemRangeMoved(final int index1, final int index2, final int count) {
        forEachObserver(new OneParamCallable() {
            @Override
            public Object apply(Object o) {
                return invoke((RecyclerView.AdapterDataObserver) o);
            }

            public Void invoke(RecyclerView.AdapterDataObserver newValue) {
                newValue.onItemRangeMoved(index1, index2, count);
                return null;
            }
        });
    }

    private void notifyItemRangeRemoved(final int index, final int length) {
        forEachObserver(new OneParamCallable() {
            @Override
            public Object apply(Object o) {
                return invoke((RecyclerView.AdapterDataObserver) o);
            }

            public Void invoke(RecyclerView.AdapterDataObserver newValue) {
                newValue.onItemRangeRemoved(index, length);
                return null;
            }
        });
    }

    /**
     * Unregister from the listeners of the pages.
     */
    private void unregisterPages() {
        Iterator pagesIterator = pages.iterator();
        while (pagesIterator.hasNext()) {
            MessagePage messagePage = (MessagePage) pagesIterator.next();
            messagePage.removeListener(this.pageListener);
        }
    }

    /**
     * Parses the new messages JSON array into individual Message items
     * and inserts them according to their sent date-time with oldest
     * message being the first message in the collection.
     *
     * @param jsonMessages the JSON array to be parsed into an associated list of Messages.
     * @param agentJSON
     * @param alreadyHasAvatar
     * @param threadIsClosed
     * @param shouldSave       a flag whether this parsed result should be saved locally or not.
     * @return the array of new parsed messages.
     * @throws JSONException if the supplied {@link JSONArray} could not be parsed
     *                       into a valid {@link Message2} object.
     */
    private List parseMessages(JSONArray jsonMessages, JSONObject agentJSON, boolean alreadyHasAvatar, boolean threadIsClosed, boolean shouldSave) throws JSONException {
        int numberOfNewMessages = jsonMessages.length();
        if (numberOfNewMessages == 0) {
            return null;
        }
        List pagesToNotify = new LinkedList();
        List mNewMessages = new ArrayList(numberOfNewMessages);
        JSONObject jsonObj;
        // Walks in reverse to get oldest-first order, matching the ascending order inside each
        // page.
        for (int i = numberOfNewMessages - 1; i > -1; i--) {
            // index : new message json object
            // (inverts the loop in order to insert in DESC)
            jsonObj = jsonMessages.getJSONObject(i);

            Message2 message = new Message2(jsonObj, agentJSON);
            // The presence of an avatar object marks every message in this batch as having an
            // avatar.
            message.hasAvatar = alreadyHasAvatar;
            message.threadClosed = threadIsClosed;

            // Check if should only show the messages from the non-resolved thread.
            if (!ChatSdk.getInstance().getThreadsListEnabled() || message.threadUuid.equals(ChatSdk.getInstance().getChatTitle())) {
                mNewMessages.add(message);
            }
        }

        Message2 prevMessage = null;
        for (Object item : mNewMessages) {
            Message2 mNewMessage = (Message2) item;

            // Existing ids are merged in the page that holds them; new ids go through the
            // timestamp-based page choice.
            if (findMessageById(mNewMessage.id) != null) {
                MessagePage messagePage = findPageContaining(mNewMessage.id);
                if (messagePage != null) {
                    // false means the message would land at the tail of a page that is not the
                    // newest; it is taken out and placed through insertMessage.
                    if (!messagePage.mergeMessage(mNewMessage, prevMessage, false)) {
                        // in case messages don't fit in the same page
                        messagePage.removeMessage(mNewMessage);
                        pagesToNotify.add(messagePage);
                        messagePage = insertMessage(mNewMessage, prevMessage);
                    }
                    if (!pagesToNotify.contains(messagePage)) {
                        pagesToNotify.add(messagePage);
                    }
                }
            } else {
                pagesToNotify.add(insertMessage(mNewMessage, prevMessage));
            }
            // The previous message anchors the next one, so equal timestamps stay in batch order.
            prevMessage = mNewMessage;
        }

        if (shouldSave) {
            // Forced, so every page this batch touched is written at once regardless of the
            // 30-second throttle.
            saveAllPages(pagesToNotify, true);
        }
        return mNewMessages;
    }

    /**
     * Creates a new messages page.
     *
     * @param pageIndex the page number.
     */
    private void createPage(int pageIndex) {
        MessagePage messagePage = new MessagePage(this.session, storage, pageIndex);
        // Keeps the page list sorted by page index; ensurePages creates pages in descending order,
        // so each one goes in front.
        if (this.pages.size() > 0 && ((MessagePage) this.pages.get(0)).getPageIndex() > pageIndex) {
            this.pages.add(0, messagePage);
        } else {
            this.pages.add(messagePage);
        }
        messagePage.addListener(this.pageListener);
    }

    /**
     * Creates a new message page at the end of the store.
     *
     * @param numberOfNewMessages # of messages to be added to the last page.
     * @return true if a new page was created.
     */
    private boolean createPageAtEnd(int numberOfNewMessages) {
        // 20 is the page capacity; the check always looks at the last page in the list, so the
        // list must not be empty.
        if (((MessagePage) this.pages.get(this.pages.size() - 1)).size() + numberOfNewMessages > 20) {
            // currentPageIndex equals the stored page count, so the new page takes the next free
            // index before the count is raised.
            MessagePage newPage = new MessagePage(this.session, this.storage,
                    this.currentPageIndex);
            this.pages.add(newPage);
            newPage.addListener(this.pageListener);

            this.currentPageIndex++;
            this.storage.setPageCount(this.currentPageIndex);
            return true;
        }
        return false;
    }

    /**
     * Creates a new page at the beginning of the store if needed.
     *
     * @param numberOfNewMessages # of messages to be added to the first page.
     * @return true if a new page was created.
     */
    private boolean createPageAtStart(int numberOfNewMessages) {
        MessagePage lastPage = (MessagePage) pages.get(0);

        DimeLog.debug("createNewPageAtTheStartIfNeeded: lastPage.size() + numberOfNewMessages: " + (lastPage.size() + numberOfNewMessages) + " vs 20");

        // With more than 20 messages, every loaded page shifts up by one and a new page takes
        // index 0.
        if (lastPage.size() + numberOfNewMessages > 20) {
            DimeLog.debug("createNewPageAtTheStartIfNeeded: vs is true");

            for (Object page : pages) {
                ((MessagePage) page).setPageIndex(((MessagePage) page).getPageIndex() + 1);
            }
            MessagePage firstPage = new MessagePage(session, storage, 0);
            pages.add(0, firstPage);
            firstPage.addListener(this.pageListener);

            currentPageIndex++;
            storage.setPageCount(this.currentPageIndex);
            return true;
        }

        DimeLog.debug("createNewPageAtTheStartIfNeeded: vs is false");

        return false;
    }

    /**
     * Finds page from a given page index.
     *
     * @param pageIndex is the index of the page to be found.
     * @return the page if found, otherwise null.
     */
    private MessagePage getPageAt(int pageIndex) {
        Iterator it = this.pages.iterator();
        while (it.hasNext()) {
            MessagePage p = (MessagePage) it.next();
            if (p.getPageIndex() == pageIndex) {
                return p;
            }
        }
        return null;
    }

    /**
     * Finds a message by its id.
     *
     * @param messageId is the ID of the message we want to find.
     * @return the message if found, otherwise null.
     */
    private Message2 findMessageById(String messageId) {
        // Loop through all Pages descending
        for (int i = pages.size() - 1; i >= 0; i--) {
            // Query each Page for message
            Message2 probe = ((MessagePage) pages.get(i)).findMessage(messageId);
            // when the message was found, return it
            if (probe != null) return probe;
        }

        // by default, return null
        return null;
    }

    /**
     * Finds the page associated with a particular epoch.
     *
     * @param timestamp time epoch when message was created
     * @return the page which we should insert the message targeted at this epoch.
     */
    private MessagePage findPageFor(long timestamp) {
        // Pages are scanned oldest first; a timestamp before a page's first message goes to the
        // previous page, or to page 0 if it is the first.
        for (int i = 0; i < pages.size(); i++) {
            MessagePage page = (MessagePage) pages.get(i);

            if (!page.getMessages().isEmpty()) {
                long firstMessageTimestamp = ((Message2) page.getMessages().get(0)).createdAt;
                long lastMessageTimestamp = ((Message2) page.getMessages()
                        .get(page.getMessages().size() - 1)).createdAt;

                if (timestamp < firstMessageTimestamp) {
                    if (i != 0) {
                        page = (MessagePage) pages.get(i - 1);
                    }
                    return page;

                } else if (timestamp > firstMessageTimestamp && timestamp < lastMessageTimestamp) {
                    return page;
                }
            }

        }

        /// no page found, so we will return the latest page by default
        return (MessagePage) pages.get(pages.size() - 1);
    }

    /**
     * Finds the page{@link MessagePage} in which the provided message id is present.
     * If not found, it will just return {@code null}.
     *
     * @param messageId to find
     * @return the page where the message id is present.
     */
    private MessagePage findPageContaining(String messageId) {
        for (int i = pages.size() - 1; i > -1; i--) {
            MessagePage page = (MessagePage) pages.get(i);
            Message2 probe = page.findMessage(messageId);
            if (probe != null) {
                return page;
            }
        }
        return null;
    }

    /**
     * Marks all messages as read.
     *
     * @param messages a list of messages to be marked all read.
     */
    public void markAllRead(ArrayList messages) {
        ListIterator messagesIterator = messages.listIterator();
        while (messagesIterator.hasNext()) {
            ((Message2) messagesIterator.next()).read = true;
        }
    }

    /**
     * Registers an observer for the changes.
     *
     * @param observer is the observer.
     */
    public void addObserver(RecyclerView.AdapterDataObserver observer) {
        observers.add(observer);
        // Replays the current content by a single full change notification instead of a range
        // insert.
        if (!messages.isEmpty()) {
            observer.onChanged();
        }
    }

    /**
     * Removes the first occurrence of a message from the message pages.
     *
     * @param message is the message to be deleted.
     */
    public void removeFromPages(Message2 message) {
        Iterator iterator = pages.iterator();
        while (iterator.hasNext()) {
            // Stops at the first page that removes it, so ids are assumed unique across pages.
            boolean message_was_removed = ((MessagePage) iterator.next()).removeMessage(message);
            if (message_was_removed) {
                break;
            }
        }
    }

    /**
     * Saves the content of the pages locally.
     *
     * @param pages    is the list of pages to be saved.
     * @param isForced a flag to indicate whether the saving should be forced or not.
     */
    public void saveAllPages(List pages, boolean isForced) {
        // For each page, check if it's time
        // to save that page
        Iterator iterator = pages.iterator();
        while (iterator.hasNext()) {
            ((MessagePage) iterator.next()).saveIfDue(isForced);
        }
    }

    /**
     * Saves the content of all pages locally.
     *
     * @param isForced a flag to indicate whether the saving should be forced or not.
     */
    public void saveAll(boolean isForced) {
        saveAllPages(this.pages, isForced);
    }

    /**
     * This is just a cache for the currently selected message
     * so we can decorate that item as selected item/message to reply to.
     *
     * @param message  the message being replied to.
     * @param position
     */
    public void setReplyTarget(Message2 message, int position) {
        replyTarget = message;
        replyPosition = position;
    }

    /**
     * Removes the observer from the list of observers.
     *
     * @param observer is the observer to be removed.
     */
    public void removeObserver(RecyclerView.AdapterDataObserver observer) {
        // if this observer exists in the observers list, remove it
        for (Object obj : observers) {
            final RecyclerView.AdapterDataObserver local_obs = (RecyclerView.AdapterDataObserver) obj;
            if (local_obs == observer) {
                observers.remove(obj);
                break;
            }
        }
    }

    /**
     * Parses the JSON object containing message information and returns a list of
     * Message objects containing the new messages.
     *
     * @param jsonObject container the data of the new messages.
     * @return the list of parsed message.
     */
    public List parseMessages(JSONObject jsonObject) {
        try {
            JSONArray messagesArray = jsonObject.getJSONArray("messages");
            JSONObject agentJSON = jsonObject.optJSONObject("avatar");

            boolean alreadyHasAvatar = agentJSON != null;

            boolean threadIsClosed = jsonObject.optBoolean("threadClosed");

            return parseMessages(messagesArray, agentJSON, alreadyHasAvatar, threadIsClosed, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds new message to the message store.
     *
     * @param message is the new message.
     */
    public void addMessage(Message2 message) {
        // Opens a new page first if the newest page is already at 20.
        createPageAtEnd(1);
        ((MessagePage) pages.get(pages.size() - 1)).addMessage(message);
    }

    /**
     * Returns the first message object in the message store.
     *
     * @return the first message object.
     */
    public Message2 getFirstMessage() {
        // Throws if the first page is empty or there are no pages.
        return (Message2) ((MessagePage) this.pages.get(0)).getMessages().get(0);
    }

    public String getLatestText(String senderName) {
        for (int i = this.messages.size() - 1; i >= 0; i--) {
            Message2 message = (Message2) this.messages.get(i);
            if (message.threadUuid.equals(senderName) && !message.isOutgoing()) {
                return message.text;
            }
        }
        return "";
    }

    public ArrayList getMessages() {
        return this.messages;
    }

    public ArrayList getUnsentMessages() {
        return this.unsentMessages;
    }

    /**
     * Returns a list of messages where returning that were sent by a
     * specific user.
     *
     * @param receiverName is the name of the target sender.
     * @return only messages sent by "sender"
     */
    public ArrayList getMessagesFrom(String receiverName) {
        ArrayList messages = new ArrayList();
        for (Object page : pages) {
            ((MessagePage) page).collectMessagesFrom(receiverName, messages);
        }
        return messages;
    }

    /**
     * Returns the entire collection of messages that are not sent yet.
     *
     * @return the collection of messages, including the ones that
     * were sent by the user and ones that were received from someone else.
     */
    public List getAllMessages() {
        // Holds only pending outgoing messages, not every message.
        List target = new LinkedList();
        for (Object page : pages) {
            ((MessagePage) page).collectPending(target);
        }
        return target;
    }

    /**
     * Returns the target message to be replied to.
     *
     * @return the message.
     */
    public Message2 getReplyTarget() {
        return replyTarget;
    }

    /**
     * Exact position of the reply target message.
     *
     * @return The 0-based position of the reply message in the list of messages.
     */
    public int getReplyPosition() {
        return replyPosition;
    }

    /**
     * Checks if the store is empty.
     *
     * @return true if there are no messages, otherwise false.
     */
    public boolean isMarkingAsRead() {
        return markingAsRead;
    }

    public void setMarkingAsRead(boolean markingAsRead) {
        this.markingAsRead = markingAsRead;
    }

    public boolean isEmpty() {
        return this.messages.isEmpty();
    }

    /**
     * Inserting the message to the page which should have it.
     *
     * @param message        message to insert into store.
     * @param messagePending
     * @return page after insertion
     */
    MessagePage insertMessage(Message2 message, Message2 messagePending) {
        // Get the correct page and insert message
        MessagePage messagePage = findPageFor(message.createdAt);

        // Check if should only show the messages from the non-resolved thread.
        if (!ChatSdk.getInstance().getThreadsListEnabled() || message.threadUuid.equals(ChatSdk.getInstance().getChatTitle())) {
            // If creating a new page is needed
            if (messagePage.getPageIndex() == 0 && !messagePage.getMessages().isEmpty() && message.createdAt < ((Message2) messagePage.getMessages().get(0)).createdAt && createPageAtStart(1)) {
                // If page with index 0 was created
                // it was created before old page with index 0, so we need to get new page with index 0
                messagePage = (MessagePage) pages.get(0);
            } else if (messagePage == pages.get(pages.size() - 1)) {
                // Ensures there is room before adding; the message then goes into the page just
                // opened, if any.
                if (createPageAtEnd(1))
                    messagePage = (MessagePage) pages.get(pages.size() - 1);
            }

            // The merge result is ignored here; the thread check above matches the one
            // mergeMessage would apply.
            messagePage.mergeMessage(message, messagePending, false);
        }

        return messagePage;
    }

    /**
     * Clears the stored data and messages.
     */
    public void reload() {
        // Listeners are removed first, so the discarded pages stop changing the flat list.
        unregisterPages();

        pages.clear();
        messages.clear();
        replyTargetListed = false;
        // Pages are rebuilt from storage, and each new page refills the flat list through its
        // initial onAdded.
        ensurePages();
        notifyDataChanged();
    }

    /**
     * Clears the stored data and messages. Save the ReplyTarget or add it if it is the first reloading.
     *
     * @param systemTag When we want to create a system message we use this tag.
     */
    public void reloadWith(String systemTag) {
        unregisterPages();

        pages.clear();
        messages.clear();

        // Only when there is no reply target yet, the cache has a text and there are unsent messages
        if (replyTarget == null
                && session.getDataCache().getWelcomeMessage() != null
                && !getUnsentMessages().isEmpty()) {
            // The system message is built only once; a later reload keeps the same reply target.
            replyTarget = new Message2(systemTag, false, session.getDataCache().getWelcomeMessage(), null, null, null, "system");
        }

        replyTargetListed = replyTarget != null;
        if (replyTargetListed) {
            // Added before the pages load, so it stays at position 0 and
            // MessagePage.serializeMessages never writes it.
            messages.add(replyTarget);
        }

        ensurePages();
        notifyDataChanged();
    }

}
