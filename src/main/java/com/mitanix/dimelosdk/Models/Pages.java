/*
 * Keeps the loaded message pages and one flat message list in step for a RecyclerView. Pages are
 * loaded from the cache newest first and kept sorted by page number. Each Page reports its changes
 * to pageObserver, which turns page-relative positions into flat ones, edits the flat list and
 * forwards the event to the registered adapter observers. Server JSON enters through
 * parseMessagesFromObject. It updates messages already held, and routes new ones to a page chosen
 * by timestamp. A new page is opened at either end when the target page would pass 20 messages.
 * refresh and reset detach every page before clearing and reloading.
 */
package com.mitanix.dimelosdk.Models;

import androidx.recyclerview.widget.RecyclerView;

import com.mitanix.dimelosdk.helpers.DimeLog;
import com.mitanix.dimelosdk.helpers.OneParamCallable;
import com.mitanix.dimelosdk.main.DataCacheManager;
import com.mitanix.dimelosdk.main.DataManager;
import com.mitanix.dimelosdk.main.Mitanix;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pages {
    private static class JSONField {}

    /**
     * Page count read from the cache. It is also the number given to the next page opened at the
     * end, after which it is incremented and written back.
     */
    private int lastPageNumber;

    private final DataCacheManager cacheManager;
    /**
     * Loaded pages in ascending page-number order; addPage and the two create methods keep that
     * order.
     */
    private final List<Page> pages;
    private final DataManager dataManager;

    /**
     * Flat list of every loaded page's messages in page order, with the placeholder at index 0
     * when reset added it. Only pageObserver, refresh and reset change it.
     */
    private final ArrayList<Message> messages;
    /**
     * Exposed through getThreads; reset only builds the placeholder when this list is non-empty.
     */
    private final ArrayList<RcThread> threads;

    private final ArrayList<RecyclerView.AdapterDataObserver> adapterObservers;

    private Message placeholderMessage;
    /**
     * Stored and returned as given; computePosition does not read it.
     */
    private int placeholderPosition;

    /**
     * Receives the change events of every loaded page. Each handler maps the page-relative
     * position with computePosition, so the page's own list already holds the change while the
     * counts of lower pages must still match the flat list.
     */
    private final Page.PageDataObserver pageObserver = new Page.PageDataObserver() {
        @Override
        public void onMessagesUpdated(List<Message> messageList, int pageNumber, int position) {
            int computedPosition = computePosition(position, pageNumber);

            for (int i = 0; i < messageList.size(); ++i) {
                Message message = messageList.get(i);

                // An entry is replaced only when it is in range, still has the same uuid and
                // isSameAs reports a difference. The change notice covers the whole range either
                // way.
                if (messages.size() > computedPosition + i
                        && messages.get(computedPosition + i).uuid.equals(message.uuid)
                        && !messages.get(computedPosition + i).isSameAs(message)) {
                    messages.set(computedPosition + i, message);
                }
            }

            notifyItemRangeChanged(computedPosition, messageList.size());
        }

        @Override
        public void onMessagesAdded(List<Message> messageList, int pageNumber, int position) {
            int computedPosition = computePosition(position, pageNumber);

            // The whole list is inserted in one step. addPage relies on this: adding a page's
            // observer delivers all its cached messages at position 0 in one call.
            messages.addAll(computedPosition, messageList);

            notifyItemRangeInserted(computedPosition, messageList.size());
        }

        @Override
        public void onMessagesMoved(List<Message> messageList, int pageNumber, int fromPosition, int toPosition) {
            int computedFromPosition = computePosition(fromPosition, pageNumber);
            int computedToPosition = computePosition(toPosition, pageNumber);

            // Removing first and then inserting at the target matches Page, which also removes
            // before re-adding. Only the first element is moved, and Page sends moves as
            // one-element lists.
            messages.remove(computedFromPosition);
            messages.add(computedToPosition, messageList.get(0));

            notifyItemMoved(computedFromPosition, computedToPosition, messageList.size());
        }

        @Override
        public void onMessagesRemoved(List<Message> messageList, int pageNumber, int position) {
            int computedPosition = computePosition(position, pageNumber);

            // Page sends removals as one-element lists, so one entry is removed and one is
            // reported.
            messages.remove(computedPosition);

            notifyItemRangeRemoved(computedPosition, messageList.size());
        }
    };

    public Pages(DataManager dataManager, DataCacheManager cacheManager) {
        this.pages = new ArrayList<>();
        this.adapterObservers = new ArrayList<>();
        this.cacheManager = cacheManager;
        this.dataManager = dataManager;

        this.messages = new ArrayList<>();
        this.threads = new ArrayList<>();

        // Loading happens before any adapter observer exists; addAdapterObserver later sends
        // onChanged to bring a new observer up to date.
        loadRecentPages();
    }

    private void loadRecentPages() {
        lastPageNumber = cacheManager.getMessagePageNumber();

        int missingPages = 3;

        // Walks down from the newest page number, loading three pages plus one more for each
        // loaded page with unsent user messages, and never going below page 0. Example:
        // lastPageNumber 5 loads pages 4, 3 and 2. If page 3 has unsent messages, the limit grows
        // to four and page 1 is loaded too.
        for (int i = lastPageNumber - 1; i > lastPageNumber - 1 - missingPages && i > -1; --i) {
            // Pages are added newest first, so each one lands at the front of pages. When its
            // observer is added, its messages go to the head of the flat list, after the
            // placeholder if present.
            addPage(i);

            Page page = getPageByNumber(i);

            if (page != null && page.hasUnsentMessages())
                missingPages += 1; // We found undelivered messages, incrementing
            // the number of pages to load.
        }
    }

    /**
     * Position within the page, plus one for a placeholder at the head of the flat list, plus the
     * message counts of all pages numbered below it that are loaded. Example: with no placeholder,
     * pages 0 and 1 hold 20 and 15 messages, position 3 on page 2 gives 38.
     */
    private int computePosition(int position, int pageNumber) {
        int computePosition = position;

        // Identity comparison: the placeholder adds one only while that very object sits at index
        // 0. After refresh, which drops it, no offset is added.
        if (placeholderMessage != null && !messages.isEmpty() && messages.get(0) == placeholderMessage)
            computePosition += 1;

        for (int i = 0; i < pageNumber; ++i) {
            Page p = getPageByNumber(i);

            if (p != null)
                computePosition += p.getMessageCount();
        }

        return computePosition;
    }

    private void forEachAdapterObserver(OneParamCallable<Void, RecyclerView.AdapterDataObserver> cb) {
        if (adapterObservers.isEmpty())
            return;

        for (RecyclerView.AdapterDataObserver observer : adapterObservers)
            cb.call(observer);
    }

    private void notifyDataSetChanged() {
        forEachAdapterObserver(new OneParamCallable<Void, RecyclerView.AdapterDataObserver>() {
            @Override
            public Void call(RecyclerView.AdapterDataObserver observer) {
                observer.onChanged();
                return null;
            }
        });
    }

    private void notifyItemRangeChanged(final int position, final int itemCount) {
        forEachAdapterObserver(new OneParamCallable<Void, RecyclerView.AdapterDataObserver>() {
            @Override
            public Void call(RecyclerView.AdapterDataObserver observer) {
                observer.onItemRangeChanged(position, itemCount);
                return null;
            }
        });
    }

    private void notifyItemRangeInserted(final int position, final int itemCount) {
        forEachAdapterObserver(new OneParamCallable<Void, RecyclerView.AdapterDataObserver>() {
            @Override
            public Void call(RecyclerView.AdapterDataObserver observer) {
                observer.onItemRangeInserted(position, itemCount);
                return null;
            }
        });
    }

    private void notifyItemMoved(final int fromPosition, final int toPosition, final int itemCount) {
        forEachAdapterObserver(new OneParamCallable<Void, RecyclerView.AdapterDataObserver>() {
            @Override
            public Void call(RecyclerView.AdapterDataObserver observer) {
                observer.onItemRangeMoved(fromPosition, toPosition, itemCount);
                return null;
            }
        });
    }

    private void notifyItemRangeRemoved(final int position, final int itemCount) {
        forEachAdapterObserver(new OneParamCallable<Void, RecyclerView.AdapterDataObserver>() {
            @Override
            public Void call(RecyclerView.AdapterDataObserver observer) {
                observer.onItemRangeRemoved(position, itemCount);
                return null;
            }
        });
    }

    private void unregisterPageObservers() {
        for (Page p : pages) {
            // Detaching before the lists are cleared stops dropped pages from writing into the
            // flat list through pageObserver.
            p.removeObserver(pageObserver);
        }
    }

    private List<Message> parseMessages(JSONArray jsonArray,
                                        JSONObject avatar,
                                        boolean userSent,
                                        boolean isThreadClosed,
                                        boolean saveMessages) throws JSONException {
        // Returns null for an empty array, otherwise the messages that passed the thread filter,
        // in processing order.
        int messagesLength = jsonArray.length();

        if (messagesLength == 0)
            return null;

        List<Page> updatedPages = new LinkedList<>();
        Message lastMessage = null;

        List<Message> messagesToParse = new ArrayList<>(messagesLength);
        // The array is read from its last element to its first. Each message gets the avatar, the
        // userSent value as flagged, and the thread-closed flag.
        for (int i = messagesLength - 1; i > -1; --i) {
            JSONObject jsonMessage = jsonArray.getJSONObject(i);
            Message message = new Message(jsonMessage, avatar);
            message.flagged = userSent;
            message.threadClosed = isThreadClosed;

            // In thread-list mode only messages whose threadUuid equals the current tag are kept.
            if (!Mitanix.getInstance().isUsingThreadsList() ||
                    message.threadUuid.equals(Mitanix.getInstance().getRcTag()))
                messagesToParse.add(message);
        }

        // Messages already held are upserted in their own page; the rest go to a page picked by
        // timestamp. lastMessage carries the previous message of this batch, so messages with
        // equal dates keep batch order.
        for (Message jsonMessage : messagesToParse) {
            if (findMessage(jsonMessage.uuid) != null) {
                Page page = findPageContaining(jsonMessage.uuid);

                if (page != null) {
                    // The message no longer fits in its page: move it to the right one
                    if (!page.upsertMessage(jsonMessage, lastMessage, false)) {
                        // upsertMessage returned false: the updated copy would sit last on a page
                        // that is not the last page. It is removed there and placed again by
                        // timestamp, and the old page is listed for saving.
                        page.tryRemoveMessage(jsonMessage);
                        updatedPages.add(page);
                        page = addMessageToPage(jsonMessage, lastMessage);
                    }
                    if (!updatedPages.contains(page)) {
                        updatedPages.add(page);
                    }
                }
            } else {
                updatedPages.add(addMessageToPage(jsonMessage, lastMessage));
            }

            lastMessage = jsonMessage;
        }

        if (saveMessages) {
            // Passing true forces every listed page to write to the cache now, bypassing the
            // 30-second throttle in Page.saveMessagesIfNeeded.
            saveAll(updatedPages, true);
        }

        return messagesToParse;
    }

    private void addPage(int pageNumber) {
        Page page = new Page(dataManager, cacheManager, pageNumber);

        // A page goes to the front only when its number is lower than the current first page,
        // otherwise it is appended. Callers must add numbers in descending order, or numbers above
        // all loaded ones, to keep the list sorted.
        if (pages.size() > 0 && pages.get(0).getPageNumber() > pageNumber)
            pages.add(0, page);
        else
            pages.add(page);

        // Adding the observer at once pushes the page's cached messages into the flat list.
        page.addObserver(pageObserver);
    }

    private boolean createNewPageAtEndIfNeeded(int numberOfMessages) {
        Page lastPage = pages.get(pages.size() - 1);

        // Opens a page when the last page plus the new messages would exceed 20. Example: 20 held
        // plus 1 gives 21, so a page numbered lastPageNumber is appended and the counter goes up.
        // Requires at least one loaded page, otherwise pages.get throws.
        if (lastPage.getMessageCount() + numberOfMessages > 20) {
            Page newPage = new Page(dataManager, cacheManager, lastPageNumber);
            pages.add(newPage);

            newPage.addObserver(pageObserver);

            // Pre-increment: the stored count is one above the number of the page just created.
            cacheManager.handleIndex(++lastPageNumber);

            return true;
        }

        return false;
    }

    private boolean createNewPageAtStartIfNeeded(int numberOfMessages) {
        Page firstPage = pages.get(0);

        DimeLog.log("createNewPageAtTheStartIfNeeded: lastPage.size() + numberOfNewMessages: "
                + (firstPage.getMessageCount() + numberOfMessages) + " vs " + 20);
        // Same 20-message limit, applied to the first loaded page.
        if (firstPage.getMessageCount() + numberOfMessages > 20) {
            DimeLog.log("createNewPageAtTheStartIfNeeded: vs is true");
            // We bring all the other pages up
            for (Page p : pages)
                p.setPageNumber(p.getPageNumber() + 1);

            // Every loaded page's number went up by one, so the new empty page takes number 0 and
            // the numbering stays contiguous.
            Page newPage = new Page(dataManager, cacheManager, 0);
            pages.add(0, newPage);

            newPage.addObserver(pageObserver);

            cacheManager.handleIndex(++lastPageNumber);

            return true;
        }

        DimeLog.log("createNewPageAtTheStartIfNeeded: vs is false");

        return false;
    }

    /**
     * Linear search by number; null when that page is not loaded.
     */
    private Page getPageByNumber(int pageNumber) {
        for (Page p : pages) {
            if (p.getPageNumber() == pageNumber)
                return p;
        }

        return null;
    }

    private Message findMessage(String messageUuid) {
        Message ret = null;

        // Searches from the highest-numbered loaded page down and returns the first match.
        for (int i = pages.size() - 1; i > -1; --i) {
            Page page = pages.get(i);
            ret = page.findMessage(messageUuid);

            if (ret != null)
                return ret;
        }

        return null;
    }

    /**
     * Relies on each page being sorted by date. It returns the page whose first and last dates
     * strictly enclose the timestamp, the page before the first page that starts later, or else
     * the last page. Example: with pages spanning 100–200 and 300–400, 250 and 50 give the first
     * page, while 350, 300 and 500 give the second.
     */
    private Page findPageForTimestamp(long timestamp) {
        for (int i = 0; i < pages.size(); ++i) {
            Page page = pages.get(i);

            // Empty pages have no dates to compare and are skipped.
            if (page.getMessages().isEmpty())
                continue;

            long firstItemDate = page.getMessages().get(0).date;
            long lastItemDate = page.getMessages().get(page.getMessages().size() - 1).date;

            if (timestamp < firstItemDate) {
                if (i == 0)
                    return page;
                else
                    return pages.get(i - 1);
            } else if (timestamp > firstItemDate && timestamp < lastItemDate) {
                return page;
            }
        }

        // Also reached when every page is empty; requires at least one loaded page.
        return pages.get(pages.size() - 1);
    }

    private Page findPageContaining(String messageUuid) {
        for (int i = pages.size() - 1; i > -1; --i) {
            Page page = pages.get(i);

            if (page.findMessage(messageUuid) != null)
                return page;
        }

        return null;
    }

    public void markAsRead(ArrayList<Message> messages) {
        // The parameter shadows the flat-list field, so only the given messages are flagged. The
        // flag is set in memory only, with no cache write and no adapter notice.
        ListIterator<Message> iterator = messages.listIterator();

        while (iterator.hasNext())
            iterator.next().localIsRead = true;
    }

    public void addAdapterObserver(RecyclerView.AdapterDataObserver observer) {
        this.adapterObservers.add(observer);

        // A late observer is told to rebind at once when the flat list already has content.
        if (!messages.isEmpty())
            observer.onChanged();
    }

    public void removeMessage(Message message) {
        for (Page p : pages) {
            // Stops at the first page holding the uuid. That page notifies pageObserver, which
            // drops the flat entry, and then saves under its throttle.
            if (p.tryRemoveMessage(message))
                break;
        }
    }

    public void saveAll(List<Page> updatedPages, boolean onAppPause) {
        // onAppPause true forces each write. false writes only pages last saved more than 30
        // seconds ago.
        for (Page p : updatedPages) {
            p.saveMessagesIfNeeded(onAppPause);
        }
    }

    public void saveAllPages(boolean onAppPause) {
        saveAll(pages, onAppPause);
    }

    public void setPlaceholder(Message placeholder, int position) {
        this.placeholderMessage = placeholder;
        this.placeholderPosition = position;
    }

    public void removeAdapterObserver(RecyclerView.AdapterDataObserver observer) {
        // Identity match. Breaking right after the remove ends the iteration before the iterator
        // can see the modified list, which it would reject with ConcurrentModificationException.
        for (RecyclerView.AdapterDataObserver o : adapterObservers) {
            if (o == observer) {
                adapterObservers.remove(o);
                break;
            }
        }
    }

    public List<Message> parseMessagesFromObject(JSONObject object) {
        List<Message> messages = null;
        try {
            // A missing messages array throws JSONException, which is caught and printed, and null
            // is returned; an empty array also yields null.
            JSONArray jsonArray = object.getJSONArray("messages");
            JSONObject avatar = object.optJSONObject("avatar");

            // Messages count as user-sent exactly when an avatar object is present. threadClosed
            // defaults to false, and the result is saved at once.
            messages = parseMessages(jsonArray, avatar, avatar != null,
                    object.optBoolean("threadClosed"), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messages;
    }

    public void appendMessage(Message message) {
        // A new end page is opened first if the last page is full. The last page then applies the
        // thread filter itself and does not save.
        createNewPageAtEndIfNeeded(1);

        Page lastPage = pages.get(pages.size() - 1);

        lastPage.addMessage(message);
    }

    public Message getFirstMessage() {
        // Throws when no page is loaded or the first page is empty.
        return pages.get(0).getMessages().get(0);
    }

    public String getLastTextBySender(String threadUuid) {
        // Scans the flat list from the end for a non-user message of the thread and returns its
        // userName; returns an empty string when there is none.
        for (int i = messages.size() - 1; i >= 0; --i) {
            Message m = messages.get(i);

            if (m.threadUuid.equals(threadUuid) && !m.isUser())
                return m.userName;
        }

        return "";
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }

    public ArrayList<RcThread> getThreads() {
        return threads;
    }

    public ArrayList<Message> getMessagesBySender(String threadUuid) {
        ArrayList<Message> unreadMessages = new ArrayList<>();

        // Collects messages not yet locally read across loaded pages in page order. The thread
        // filter applies only in thread-list mode.
        for (Page p : pages) {
            p.collectMessagesBySender(threadUuid, unreadMessages);
        }

        return unreadMessages;
    }

    /**
     * Returns list of all unsent messages.
     *
     * @return list of all unsent messages
     */
    public List<Message> getAllMessages() {
        LinkedList<Message> out = new LinkedList<>();

        // Pages are visited in ascending number, so the lowest-numbered page comes first in the
        // output.
        for (Page page : pages) {
            page.collectUnsentMessages(out);
        }

        return out;
    }

    public Message getPlaceholderMessage() {
        return placeholderMessage;
    }

    public int getPlaceholderPosition() {
        return placeholderPosition;
    }
    /**
     * Adds message to the appropriate page.
     *
     * @param newMessage  Message to add
     * @param lastMessage Last message from the current batch
     * @return page the message had been inserted to
     */
    Page addMessageToPage(Message newMessage, Message lastMessage) {
        // Selecting the right page
        Page page = findPageForTimestamp(newMessage.date);

        // In thread-list mode a message from another thread is not inserted, but the chosen page
        // is still returned.
        if (Mitanix.getInstance().isUsingThreadsList() &&
                !newMessage.threadUuid.equals(Mitanix.getInstance().getRcTag()))
            return page;


        // A message older than everything on page 0 needs a new page 0 when the current one would
        // pass 20 messages; the new empty page then takes it.
        if (page.getPageNumber() == 0 && !page.getMessages().isEmpty()
                && newMessage.date < page.getMessages().get(0).date) {
            if (createNewPageAtStartIfNeeded(1))
                page = pages.get(0);
        }

        // Adding to the last page can open a fresh page, and the message then goes to that page.
        if (page == pages.get(pages.size() - 1)) {
            if (createNewPageAtEndIfNeeded(1))
                page = pages.get(pages.size() - 1);
        }

        // Inserts or updates in place; the false result that parseMessages handles is ignored
        // here.
        page.upsertMessage(newMessage, lastMessage, false);

        return page;
    }

    public void refresh() {
        unregisterPageObservers();

        // Unlike reset, this does not put the placeholder back, so computePosition adds no offset
        // afterwards.
        pages.clear();
        messages.clear();

        loadRecentPages();
        notifyDataSetChanged();
    }

    public void reset(String agentName) {
        unregisterPageObservers();

        pages.clear();
        messages.clear();

        // The placeholder is built only once, and only when source text exists and at least one
        // thread is listed; later resets reuse it.
        if (placeholderMessage == null && dataManager.getSourceInfo().getText() != null
                && !getThreads().isEmpty()) {
            placeholderMessage = new Message(agentName, false,
                    dataManager.getSourceInfo().getText(), null,
                    null, null, "system");
        }

        // Added before loading so that it sits at index 0, where computePosition counts it.
        if (placeholderMessage != null)
            messages.add(placeholderMessage);

        loadRecentPages();
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        // Checks the flat list, so a list holding only the placeholder counts as non-empty.
        return messages.isEmpty();
    }
}
