/*
 * Shows the user's conversation threads in a list and opens a chat fragment for one of them, or a
 * blank chat for a new thread, in this fragment's parent container. onCreate takes the shared SDK
 * config from a retained fragment and creates a timer, and onViewCreated builds the views and an
 * adapter over that config's thread list. Each load refills the thread list, rebuilds the indices
 * of unread and open threads and reschedules the timer, which reloads only while the list is
 * visible. On the first load, or when the fragment becomes visible, the first unread thread or the
 * only open thread is opened automatically. Chats report new messages back through
 * onThreadUpdated, which edits the list rows and reloads.
 */
package com.mitanix.dimelosdk.main;

import app.media.TypingTimer;
import resources.LayoutIds;
import app.resources2.RcDrawables;
import app.resources2.StringIds;
import app.resources2.ViewIds;
import messages.Conversation;
import messages.Message2;
import messages.MessageMetadata;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mitanix.dimelosdk.helpers.RetainedFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadsListFragment extends RcFragment implements ChatSdk.StatusListener {
    /**
     * Shared by all instances of this class; decremented in onDestroy through
     * decrementInstanceCount.
     */
    public static final AtomicInteger instanceCount = new AtomicInteger(0);

    /**
     * Tag of the retained data fragment in the activity's fragment manager, so a recreated list
     * finds the same config holder.
     */
    private static final String DATA_FRAGMENT_TAG = "mitanix_threads_internal_retained_fragment";
    /**
     * Bundle key for the list's scroll state, written in onSaveInstanceState and read back in
     * onViewCreated.
     */
    private static final String SCROLL_POSITION_KEY = "mitanix_threads_scroll_position";
    /**
     * Every chat this class adds uses this tag, so looking it up finds the chat currently shown,
     * which is then removed or, in openFirstThread, reused.
     */
    private static final String CHAT_FRAGMENT_TAG = "mitanix_activity_chat_fragment";

    private View threadsLayout;
    private RecyclerView recyclerView;
    private ThreadMessageAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Parcelable scrollState;
    private SwipeRefreshLayout swipeRefresh;
    private View progressSpinner;
    private FloatingActionButton createThreadButton;
    /**
     * Config held by the retained fragment; its chatClient owns the thread list that the adapter
     * was built on, so changes made here to that list show in the adapter. Set to null in
     * onDestroy, after which loadThreads returns at once.
     */
    private ChatSdk.SdkConfig threadHolder;
    /**
     * Timer whose task reloads threads when the list is visible and otherwise reschedules itself.
     * It is scheduled at the end of each load and cancelled in onPause, and onResume loads only if
     * it is still scheduled.
     */
    private TypingTimer visibilityTask;

    /**
     * Uuid of the last thread opened; openThread resets the client state only when the thread it
     * opens has a different uuid.
     */
    private String selectedThreadId;
    /**
     * Thread uuid read from the arguments key "threadUuidFromNotif"; onResume opens that thread
     * once a load returns it, then clears this field.
     */
    private String pendingThreadUuid;
    private String threadUuid;
    /**
     * Index in the thread list of the thread opened by openThread, or -1 for none; onThreadUpdated
     * updates that row in place and then sets it back to -1.
     */
    private int selectedPosition = -1;
    /**
     * Indices of threads with unreadCount above zero, rebuilt by each load; the first entry is the
     * thread opened automatically. Stays null until loadThreads runs or onViewCreated finds a
     * non-empty list.
     */
    private List unreadPositions;
    /**
     * Indices of threads that are not closed. Its size, compared with the maximum number of
     * parallel threads, decides whether the create button shows, and a size of exactly one makes
     * that thread open automatically.
     */
    private ArrayList openPositions = new ArrayList();
    private Chat currentChat;
    private boolean replacingChat;
    /**
     * Read from the arguments. When true, openThread places the chat in ViewIds.thread_container,
     * and chats get no back-reference to this fragment.
     */
    private boolean fromThreadActivity;
    /**
     * A null value means unset: openThread and openFirstThread then show the chat toolbar.
     * openNewThreadChat passes the value through unchanged.
     */
    private Boolean initialAutoOpen;
    private int threadContainerId;
    /**
     * Stays false until a first non-empty load or until a chat is opened. While it is false, a
     * load may open a thread automatically; afterwards, loads only refresh the adapter and the
     * create button.
     */
    private boolean listLoaded = false;

    /**
     * Finds the retained fragment by tag or adds it, stores the SDK config in it the first time,
     * and points threadHolder at that same config. onCreate calls this before anything reads
     * threadHolder. commitAllowingStateLoss lets the add go through even after the activity's
     * state has been saved.
     */
    private void initRetainedFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        RetainedFragment dataRetainedFragment = (RetainedFragment) fm.findFragmentByTag(DATA_FRAGMENT_TAG);
        if (dataRetainedFragment == null) {
            dataRetainedFragment = new RetainedFragment();
            fm.beginTransaction().add(dataRetainedFragment, DATA_FRAGMENT_TAG).commitAllowingStateLoss();
        }
        if (dataRetainedFragment.getData() == null) {
            dataRetainedFragment.setData(ChatSdk.getOrCreate(getActivity()).config);
        }
        threadHolder = (ChatSdk.SdkConfig) dataRetainedFragment.getData();
    }

    private void registerChatListener(Chat resultChat) {
        // Routes the chat's listener events to this fragment's listener; each open path calls this
        // after committing the chat.
        resultChat.getRcListener().setListener(getRcListener());
    }

    /**
     * Pull-to-refresh path: it turns the refresh indicator on, and the wrapper callback turns it
     * off when the load ends with threads or with an error. onStart and onFinish do nothing here.
     */
    private void refreshThreads() {
        swipeRefresh.setRefreshing(true);
        loadThreads(new ChatManager.ThreadsCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(ApiClient.ApiError error) {
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onThreads(final List threadsList) {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Central load: the caller's callback, if any, is forwarded first for each event, then this
     * fragment updates its own state. The progress spinner is shown only when the current list
     * exists and is empty, that is, on a first fill. Each outcome ends in scheduleRefresh, so
     * periodic reloads continue.
     */
    private void loadThreads(final ChatManager.ThreadsCallback callback) {
        if (threadHolder == null) {
            return;
        }

        if (progressSpinner != null && threadHolder.chatClient.getThreadList() != null && threadHolder.chatClient.getThreadList().size() == 0) {
            progressSpinner.setVisibility(View.VISIBLE);
        }

        // A new list is made per load so indices from earlier loads do not pile up; openPositions
        // is cleared later, in onThreads.
        unreadPositions = new ArrayList();
        threadHolder.chatClient.loadThreads(new ChatManager.ThreadsCallback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onError(ApiClient.ApiError error) {
                if (callback != null) {
                    callback.onError(error);
                }
                // On error the list is left unchanged. The spinner is hidden, the create button is
                // recomputed from the current list, and the timer is rescheduled.
                progressSpinner.setVisibility(View.GONE);
                if (threadHolder != null) {
                    updateCreateButton(threadHolder.chatClient.getThreadList());
                }
                scheduleRefresh();
            }

            @Override
            public void onThreads(final List threadsList) {
                if (callback != null) {
                    callback.onThreads(threadsList);
                }
                progressSpinner.setVisibility(View.GONE);
                // the holder is cleared in onDestroy
                if (threadHolder == null) {
                    scheduleRefresh();
                    return;
                }

                // An empty result does nothing after the first load. Before it, a visible list
                // opens a blank chat through openFirstThread, which also sets listLoaded to true.
                if (threadsList.size() == 0) {
                    if (listLoaded) {
                        scheduleRefresh();
                        return;
                    }
                    // open a new chat only if the fragment is visible
                    if (isVisibleToUser()) {
                        openFirstThread(true);
                    }
                } else {
                    // The holder's list is cleared and refilled in place, so the holder keeps the
                    // same list object the adapter was created with.
                    threadHolder.chatClient.getThreadList().clear();
                    threadHolder.chatClient.getThreadList().addAll(threadsList);
                    openPositions.clear();

                    // Positions come from indexOf, so each thread records the index of the first
                    // equal element. Example: threads [A unread 2 open, B closed, C open] give
                    // unreadPositions [0] and openPositions [0, 2].
                    for (Conversation thread : (ArrayList<Conversation>) threadHolder.chatClient.getThreadList()) {
                        if (thread.unreadCount > 0) {
                            unreadPositions.add(threadHolder.chatClient.getThreadList().indexOf(thread));
                        }
                        if (!thread.closed) {
                            openPositions.add(threadHolder.chatClient.getThreadList().indexOf(thread));
                        }
                    }

                    // After the first load nothing opens automatically: the button and the adapter
                    // items are refreshed and the timer rescheduled. The early return skips the
                    // scheduleRefresh at the end, so the timer is scheduled once per load.
                    if (listLoaded) {
                        updateCreateButton(threadsList);
                        adapter.replaceItems(threadsList);
                        scheduleRefresh();

                        return;
                    }

                    // open the first unread thread, or the only open one
                    if (isVisibleToUser()) {
                        // On the first visible load the priority is the first unread thread, then
                        // the only open thread, else nothing. Examples: unreadPositions [3] opens
                        // index 3; no unread and openPositions [1] opens index 1; no unread and
                        // openPositions [0, 2] opens nothing.
                        if (unreadPositions.size() > 0) {
                            onStatusChanged((Integer) unreadPositions.get(0), true);
                            // The chat is opened first; the adapter items and the create button
                            // are updated on the main thread 400 ms later.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                public void run() {
                                    updateCreateButton(threadsList);
                                    adapter.replaceItems(threadsList);
                                }
                            }, 400);
                        } else if (openPositions.size() == 1) {
                            onStatusChanged((Integer) openPositions.get(0), true);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                public void run() {
                                    updateCreateButton(threadsList);
                                    adapter.replaceItems(threadsList);
                                }
                            }, 400);
                        } else {
                            updateCreateButton(threadsList);
                            adapter.replaceItems(threadsList);
                        }
                    } else {
                        // When not visible, the list is shown but no chat is opened.
                        updateCreateButton(threadsList);
                        adapter.replaceItems(threadsList);
                    }
                    // Set only on this non-empty path; an empty first load leaves it to
                    // openFirstThread.
                    listLoaded = true;
                }
                scheduleRefresh();
            }
        });
    }

    /**
     * Opens a blank chat for a new thread with a fresh random uuid, replacing any chat under
     * CHAT_FRAGMENT_TAG in the parent container. The create button calls it with createFromThreads
     * true, and setUserVisibleHint calls it with false when no thread is open. The client's state
     * is reset for the new uuid before the chat is set up.
     */
    private void openNewThreadChat(boolean userVisibleHint, boolean createFromThreads) {
        if (isAdded() && getView() != null) {
            listLoaded = true;
            ViewGroup parent = (ViewGroup) getView().getParent();
            threadContainerId = parent.getId();
            // -1 is View.NO_ID; a parent without an id cannot take the fragment, so nothing is
            // opened.
            if (threadContainerId != -1) {
                replacingChat = true;

                Chat oldChatFragment = (Chat) getActivity().getSupportFragmentManager().findFragmentByTag(CHAT_FRAGMENT_TAG);
                if (oldChatFragment != null) {
                    // The old chat is removed in its own transaction before the new chat is added
                    // in a second one.
                    getActivity().getSupportFragmentManager().beginTransaction().remove(oldChatFragment).commit();
                }

                Chat resultChat = ChatSdk.getInstance().createChat();
                // The back-reference is set only when the list is not hosted from the thread
                // activity.
                if (!fromThreadActivity) {
                    resultChat.setThreadsListFragment(this);
                }
                threadUuid = UUID.randomUUID().toString();

                // creating arguments for new blank chat
                Bundle supportSessionBundle = new Bundle();
                if (threadUuid != null && threadUuid.length() > 0) {
                    supportSessionBundle.putString("threadUuid", threadUuid);
                }
                threadHolder.chatClient.resetStateForThread(threadUuid);
                resultChat.setToolbarShown(initialAutoOpen);
                ChatSdk.getInstance().setChatTitle(threadUuid);
                supportSessionBundle.putBoolean("isNewThread", true);
                supportSessionBundle.putInt("localUnreadCount", 0);
                // Sum of unreadCount over the whole list; for unread counts 2, 0 and 3 the chat
                // gets 5.
                int globalUnreadCount = 0;
                for (Conversation thread : (ArrayList<Conversation>) threadHolder.chatClient.getThreadList()) {
                    globalUnreadCount += thread.unreadCount;
                }
                supportSessionBundle.putInt("globalUnreadCount", globalUnreadCount);
                supportSessionBundle.putBoolean("backDisabled", false);
                supportSessionBundle.putBoolean("fromThreadActivity", fromThreadActivity);
                supportSessionBundle.putBoolean("fromCreateThreadButton", createFromThreads);
                // The title is looked up by resource name at runtime; if the app defines no such
                // string, the identifier is 0 and no title argument is passed.
                int toolbarTitle = getResources().getIdentifier("mitanix_toolbar_title", "string", getActivity().getPackageName());
                if (toolbarTitle != 0) {
                    supportSessionBundle.putString("title", getString(toolbarTitle));
                }

                resultChat.setArguments(supportSessionBundle);
                resultChat.setUserVisibleHint(userVisibleHint);
                FragmentTransaction newPrivateChat = getActivity().getSupportFragmentManager().beginTransaction();
                newPrivateChat.add(threadContainerId, resultChat, CHAT_FRAGMENT_TAG);
                newPrivateChat.commit();

                registerChatListener(resultChat);
            }
        }
    }

    /**
     * Applies the state saved in onPause, then clears it, so it is applied once per pause and
     * resume.
     */
    private void restoreScrollPosition() {
        if (scrollState != null) {
            layoutManager.onRestoreInstanceState(scrollState);
            scrollState = null;
        }
    }

    private void scheduleRefresh() {
        // Both this method and cancelRefresh accept a null timer, which onDestroy leaves behind,
        // so calls that come after destroy do nothing here.
        if (visibilityTask != null) {
            visibilityTask.schedule();
        }
    }

    private void cancelRefresh() {
        if (visibilityTask != null) {
            visibilityTask.cancel();
        }
    }

    private void decrementInstanceCount() {
        instanceCount.decrementAndGet();
    }

    /**
     * Runs on the UI thread through runOnUiThread. The button is hidden for an empty list;
     * otherwise it shows while the open threads number fewer than the maximum, e.g. with a maximum
     * of 3, two open threads show it and three hide it. openPositions is read when the task runs,
     * not when it is posted.
     */
    private void updateCreateButton(final List threadsList) {
        if (createThreadButton != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (threadsList.isEmpty()) {
                        createThreadButton.setVisibility(View.GONE);
                    } else {
                        createThreadButton.setVisibility(openPositions.size() < threadHolder.chatController.getMaxParallelThreads() ? View.VISIBLE : View.GONE);
                    }

                }
            });
        }
    }

    /**
     * True only when this fragment is visible and has the user-visible hint set, and, when nested,
     * the parent fragment meets both conditions as well.
     */
    boolean isVisibleToUser() {
        boolean userVisible;
        boolean fragmentVisible;
        if (getParentFragment() == null) {
            userVisible = getUserVisibleHint();
            fragmentVisible = isVisible();
        } else {
            userVisible = getUserVisibleHint() && getParentFragment().getUserVisibleHint();
            fragmentVisible = isVisible() && getParentFragment().isVisible();
        }
        return fragmentVisible && userVisible;
    }

    /**
     * Load with no caller callback; used by the timer task and by onThreadUpdated.
     */
    void reloadThreads() {
        loadThreads(null);
    }

    /**
     * Opens a chat for an existing thread in ViewIds.thread_container when launched from the
     * thread activity, and otherwise in the parent view's container. It records the thread's index
     * for onThreadUpdated and resets the client state only when switching to a different uuid, so
     * reopening the same thread keeps that state.
     */
    public void openThread(Conversation thread, boolean userVisibleHint) {
        if (isAdded() && getView() != null) {
            listLoaded = true;
            if (fromThreadActivity) {
                threadContainerId = ViewIds.thread_container;
            } else {
                threadContainerId = ((ViewGroup) getView().getParent()).getId();
            }
            if (threadContainerId != -1) {
                // Any running pull-to-refresh indicator is stopped before the chat takes over.
                swipeRefresh.setRefreshing(false);
                replacingChat = false;

                // Used to tell wether the thread has been updated
                selectedPosition = threadHolder.chatClient.getThreadList().indexOf(thread);

                // check if the correct thread is displayed or reset it
                threadUuid = thread.uuid;
                if (selectedThreadId == null || !selectedThreadId.equals(threadUuid)) {
                    threadHolder.chatClient.resetState();
                    selectedThreadId = threadUuid;
                }

                Chat oldChatFragment = (Chat) getActivity().getSupportFragmentManager().findFragmentByTag(CHAT_FRAGMENT_TAG);
                if (oldChatFragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(oldChatFragment).commit();
                }

                Chat resultChat = ChatSdk.getInstance().createChat();
                if (!fromThreadActivity) {
                    resultChat.setThreadsListFragment(this);
                }
                ChatSdk.getInstance().setChatTitle(threadUuid);

                // creating arguments for the chat
                Bundle supportSessionBundle = new Bundle();
                int globalUnreadCount = 0;
                for (Conversation updatedThread : (ArrayList<Conversation>) threadHolder.chatClient.getThreadList()) {
                    globalUnreadCount += updatedThread.unreadCount;
                }
                supportSessionBundle.putInt("globalUnreadCount", globalUnreadCount);
                supportSessionBundle.putInt("localUnreadCount", thread.unreadCount);
                supportSessionBundle.putBoolean("backDisabled", false);
                // The chat title is the agent name when it is non-empty, otherwise the
                // rc_waiting_for_agent string.
                String toolbarTitleString = thread.agentName;
                supportSessionBundle.putString("title", toolbarTitleString != null && toolbarTitleString.length() > 0 ? thread.agentName : getActivity().getString(StringIds.rc_waiting_for_agent));
                supportSessionBundle.putBoolean("threadClosed", thread.closed);
                supportSessionBundle.putBoolean("fromThreadActivity", fromThreadActivity);

                if (threadUuid != null && threadUuid.length() > 0) {
                    supportSessionBundle.putString("threadUuid", threadUuid);
                }

                resultChat.setArguments(supportSessionBundle);
                resultChat.setUserVisibleHint(userVisibleHint);
                // An unset initialAutoOpen shows the toolbar; otherwise its value is used.
                if (initialAutoOpen == null) {
                    resultChat.setToolbarShown(true);
                } else {
                    resultChat.setToolbarShown(initialAutoOpen);
                }

                FragmentTransaction newPrivateChat = getActivity().getSupportFragmentManager().beginTransaction();
                newPrivateChat.add(threadContainerId, resultChat, CHAT_FRAGMENT_TAG);
                newPrivateChat.commit();

                registerChatListener(resultChat);
            }
        }
    }

    /**
     * Opens a blank new-thread chat only when no chat exists under CHAT_FRAGMENT_TAG; otherwise
     * the existing one is kept as currentChat. Unlike openNewThreadChat, it disables back,
     * requests the gallery and sets the action bar's title display. It sets listLoaded, so later
     * loads do not open a thread automatically.
     */
    public void openFirstThread(boolean userVisibleHint) {
        if (isAdded() && getView() != null) {
            listLoaded = true;
            replacingChat = true;
            // With no selected row, a following onThreadUpdated does not edit an existing row; a
            // new thread is added as a row only when newThread is true.
            selectedPosition = -1;

            Chat oldChatFragment = (Chat) getActivity().getSupportFragmentManager().findFragmentByTag(CHAT_FRAGMENT_TAG);
            currentChat = oldChatFragment;
            ViewGroup parent = (ViewGroup) getView().getParent();
            threadContainerId = parent.getId();
            if (currentChat == null && threadContainerId != -1) {
                threadUuid = UUID.randomUUID().toString();

                threadHolder.chatClient.resetStateForThread(threadUuid);
                currentChat = ChatSdk.getInstance().createChat();
                ChatSdk.getInstance().setChatTitle(threadUuid);

                // creating arguments for new blank chat
                Bundle supportSessionBundle = new Bundle();
                int globalUnreadCount = 0;
                for (Conversation thread : (ArrayList<Conversation>) threadHolder.chatClient.getThreadList()) {
                    globalUnreadCount += thread.unreadCount;
                }
                supportSessionBundle.putInt("localUnreadCount", 0);
                supportSessionBundle.putInt("globalUnreadCount", globalUnreadCount);
                supportSessionBundle.putBoolean("backDisabled", true);
                supportSessionBundle.putString("threadUuid", threadUuid);
                supportSessionBundle.putBoolean("isNewThread", true);
                supportSessionBundle.putBoolean("fromThreadActivity", fromThreadActivity);
                int toolbarTitle = getResources().getIdentifier("mitanix_toolbar_title", "string", getActivity().getPackageName());
                if (toolbarTitle != 0) {
                    supportSessionBundle.putString("title", getString(toolbarTitle));
                }

                currentChat.setArguments(supportSessionBundle);
                if (initialAutoOpen == null) {
                    currentChat.setToolbarShown(true);
                } else {
                    currentChat.setToolbarShown(initialAutoOpen);
                }
                currentChat.setGalleryRequested(true);
                currentChat.setToolbarShown(false);
                currentChat.setUserVisibleHint(userVisibleHint);
                if (!fromThreadActivity) {
                    currentChat.setThreadsListFragment(this);
                }

                FragmentTransaction newPrivateChat = getActivity().getSupportFragmentManager().beginTransaction();
                newPrivateChat.add(threadContainerId, currentChat, CHAT_FRAGMENT_TAG);
                newPrivateChat.commit();

                // Bool resource looked up by name: if it exists and is false, the action bar hides
                // its title; if it is missing or true, the title is shown. Each branch checks that
                // an action bar exists.
                int barState = getResources().getIdentifier("mitanix_toolbar_display_title", "bool", getActivity().getPackageName());
                if (barState != 0 && !getResources().getBoolean(barState)) { // check if actionbar should contain title
                    if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
                    }
                } else if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
                }

                registerChatListener(currentChat);
            }
        }
    }

    /**
     * Uses the newest pending message of the chat client to update the list, and returns when
     * there are none. With newThread true, a row is inserted at the top and the list scrolls to
     * it; otherwise the row at selectedPosition, if any, is updated and its unread count is
     * cleared. It then reloads from the client and recomputes positions and the create button.
     */
    public void onThreadUpdated(Boolean newThread) {
        if (threadHolder.chatClient.getPendingThreads().size() == 0) {
            return;
        }

        progressSpinner.setVisibility(View.GONE);

        // The last element of the pending list, that is, the most recently appended one.
        Message2 lastThreadMessage = (Message2) threadHolder.chatClient.getPendingThreads().get(threadHolder.chatClient.getPendingThreads().size() - 1);
        String lastAgent = threadHolder.chatClient.getThreadLabel(threadUuid);

        // nothing to be done, thread has already been created and set.
        if (lastThreadMessage.equals(ChatSdk.getInstance().getChatTitle())) {
            return;
        }

        if (adapter != null) {
            String messageText = "";
            // The preview text is the message text if it is non-empty, else a fixed symbol for a
            // location, else the first attachment's name, else empty.
            if (lastThreadMessage.text != null && lastThreadMessage.text.length() > 0) {
                messageText = lastThreadMessage.text;
            } else if (lastThreadMessage.isLocation()) {
                messageText = "\uD83D\uDccD";
            } else if (lastThreadMessage.hasAttachments()) {
                messageText = ((MessageMetadata) lastThreadMessage.attachments.getItems().get(0)).getName();
            }
            if (newThread) {
                // The new row is built from the message's uuid, sender, time and the current
                // thread label, and is inserted at index 0.
                Conversation newThreadRow = new Conversation(lastThreadMessage.uuid, lastThreadMessage.sender, messageText, lastThreadMessage.createdAt, lastAgent, 0);
                threadHolder.chatClient.getThreadList().add(0, newThreadRow);
                adapter.notifyItemInserted(0);
                recyclerView.setItemAnimator(null);
                layoutManager.scrollToPosition(0);
            } else if (selectedPosition != -1) {
                Conversation updatedRow = (Conversation) threadHolder.chatClient.getThreadList().get(selectedPosition);
                updatedRow.unreadCount = 0;
                updatedRow.sender = lastThreadMessage.sender;
                updatedRow.lastMessageAt = lastThreadMessage.createdAt;
                updatedRow.agentName = lastAgent;
                updatedRow.text = messageText;

                threadHolder.chatClient.getThreadList().set(selectedPosition, updatedRow);
                adapter.notifyItemChanged(selectedPosition);
                recyclerView.setItemAnimator(null);
                selectedPosition = -1;
            }

            // With exactly one thread, its uuid becomes selectedThreadId, so a later openThread
            // for it does not reset the client state.
            if (threadHolder.chatClient.getThreadList().size() == 1) {
                selectedThreadId = lastThreadMessage.uuid;
            }

            reloadThreads();

            if (!threadHolder.chatClient.getThreadList().isEmpty()) {
                // openPositions is rebuilt from the list as it stands now, and the create button
                // below is recomputed from it.
                openPositions.clear();
                for (Conversation thread : (ArrayList<Conversation>) threadHolder.chatClient.getThreadList()) {
                    if (thread.unreadCount > 0) {
                        unreadPositions.add(threadHolder.chatClient.getThreadList().indexOf(thread));
                    }

                    if (!thread.closed) {
                        openPositions.add(threadHolder.chatClient.getThreadList().indexOf(thread));
                    }
                }
            }

            updateCreateButton(threadHolder.chatClient.getThreadList());
        }
    }

    public void setThreadUuid(String threadUuid) {
        this.threadUuid = threadUuid;
    }

    @Override
    public void onStatusChanged(int position, boolean newThread) {
        if (isAdded() && getView() != null) {
            Conversation thread = (Conversation) threadHolder.chatClient.getThreadList().get(position);
            openThread(thread, newThread);
        }
    }

    public void setInitialAutoOpen(Boolean initialAutoOpen) {
        this.initialAutoOpen = initialAutoOpen;
    }

    /**
     * Registered as the style's update callback in onViewCreated, so a style change recolors the
     * list background.
     */
    void applyBackgroundColor() {
        int backgroundColor = style.backgroundColor;
        // -2: no background color configured
        if (backgroundColor != -2) {
            threadsLayout.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Runs initRetainedFragment first, then creates the timer once. Its task unregisters the list
     * from the SDK when the fragment has no activity, then reloads if visible and otherwise only
     * reschedules, so polling continues in the background without loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRetainedFragment();
        if (visibilityTask == null) {
            visibilityTask = new TypingTimer(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        // fragment is not attached to an activity
                        ChatSdk.getInstance().unregisterThreadsList(ThreadsListFragment.this);
                    }
                    if (isVisibleToUser()) {
                        reloadThreads();
                    } else {
                        scheduleRefresh();
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ChatSdk.EventListener eventListener = ChatSdk.getInstance().getEventListener();
        if (eventListener != null) {
            eventListener.onThreadsClosed(ChatSdk.getInstance());
        }

        // Retaining the instance keeps fields such as threadHolder, style and the timer across
        // configuration changes; onCreate and onDestroy are not called for such a recreation.
        setRetainInstance(true);
        return inflater.inflate(LayoutIds.rc_threads_list_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        ChatSdk.EventListener eventListener = ChatSdk.getInstance().getEventListener();
        if (eventListener != null) {
            eventListener.onThreadsOpened(ChatSdk.getInstance());
        }
        decrementInstanceCount();

        pendingThreadUuid = null;
        threadHolder = null;
        visibilityTask = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (ChatSdk.getInstance() != null) {
            ChatSdk.getInstance().unregisterThreadsList(this);
        }
        recyclerView.setAdapter(null);
        recyclerView = null;
        currentChat = null;

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ChatSdk.getInstance().unregisterThreadsList(this);
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (isHidden) {
            ChatSdk.getInstance().unregisterThreadsList(this);
        } else {
            ChatSdk.getInstance().registerThreadsList(this);
        }
    }

    @Override
    public void onPause() {
        if (getActivity() != null) {
            ChatSdk.getInstance().disableReceiver(getActivity().getApplicationContext());
        }
        cancelRefresh();
        ChatSdk.getInstance().unregisterThreadsList(this);
        scrollState = layoutManager.onSaveInstanceState();
        threadHolder.chatClient.refreshThreads();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            ChatSdk.getInstance().enableReceiver(getActivity().getApplicationContext());
        }
        ChatSdk.getInstance().registerThreadsList(this);
        if (visibilityTask.isScheduled()) {
            loadThreads(new ChatManager.ThreadsCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onError(ApiClient.ApiError error) {

                }

                @Override
                public void onThreads(List threadsList) {
                    if (pendingThreadUuid != null) {
                        Conversation thread = threadHolder.chatClient.findThread(pendingThreadUuid, threadsList);
                        if (thread != null) {
                            openThread(thread, true);
                            pendingThreadUuid = null;
                        }
                    }
                }
            });
        }

        restoreScrollPosition();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when the last item is not fully visible; with 10 items and item 9 fully
        // visible, nothing is saved.
        if (layoutManager != null && adapter != null && layoutManager.findLastCompletelyVisibleItemPosition() != adapter.getItemCount() - 1) {
            outState.putParcelable(SCROLL_POSITION_KEY, layoutManager.onSaveInstanceState());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromThreadActivity = bundle.getBoolean("fromThreadActivity");
            pendingThreadUuid = bundle.getString("threadUuidFromNotif");
        }
        if (getActivity().findViewById(ViewIds.rc_custom_toolbar) != null) {
            getActivity().findViewById(ViewIds.rc_custom_toolbar).setVisibility(View.GONE);
        }
        ChatSdk.EventListener eventListener = ChatSdk.getInstance().getEventListener();
        if (eventListener != null) {
            eventListener.onThreadsClosed(ChatSdk.getInstance());
        }

        createThreadButton = (FloatingActionButton) view.findViewById(ViewIds.create_thread_button);
        progressSpinner = view.findViewById(ViewIds.progress_spinner);

        threadsLayout = view.findViewById(ViewIds.threads_layout);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(ViewIds.swipe_refresh_layout);
        // Pull-to-refresh loads only if the controller reports a connection after updating the
        // network state; otherwise the indicator stops at once.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                threadHolder.chatController.updateNetworkState();
                if (threadHolder.chatController.isConnected()) {
                    refreshThreads();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        recyclerView = (RecyclerView) view.findViewById(ViewIds.threads_list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The retained config can already hold threads from before the view was recreated, so
        // positions are computed here; that lets setUserVisibleHint open a thread without waiting
        // for a load.
        if (threadHolder.chatClient.getThreadList().size() > 0) {
            unreadPositions = new ArrayList();
            openPositions.clear();
            for (Conversation thread : (ArrayList<Conversation>) threadHolder.chatClient.getThreadList()) {
                if (thread.unreadCount > 0) {
                    unreadPositions.add(threadHolder.chatClient.getThreadList().indexOf(thread));
                }
                if (!thread.closed) {
                    openPositions.add(threadHolder.chatClient.getThreadList().indexOf(thread));
                }
            }
        }

        if (savedInstanceState != null) {
            // This local value shadows the scrollState field and is applied directly, separate
            // from the state restored in onResume.
            Parcelable scrollState = savedInstanceState.getParcelable(SCROLL_POSITION_KEY);
            if (scrollState != null) layoutManager.onRestoreInstanceState(scrollState);
        }

        Runnable updateCallback = new Runnable() {
            @Override
            public void run() {
                applyBackgroundColor();
            }
        };

        // reload the style
        if (style != null) {
            // An existing style is linked both ways with a freshly loaded one and re-applied with
            // the new callback; otherwise a new style is loaded. Both paths use
            // applyBackgroundColor as the update callback.
            RcFragmentStyle newStyle = new RcFragmentStyle(updateCallback);
            newStyle.load(getContext(), getResources());
            newStyle.setListener(style);
            style.setListener(newStyle);
            style.setUpdateCallback(updateCallback);
            style.apply();
        } else {
            style = new RcFragmentStyle(updateCallback);
            style.load(getContext(), getResources());
        }
        swipeRefresh.setColorSchemeResources(style.colorSchemeResources);
        createThreadButton.setBackgroundTintList(ColorStateList.valueOf(style.tintColor));
        try {
            createThreadButton.setImageResource(style.fabImageResource);
        } catch (Resources.NotFoundException e) {
            // Falls back to the built-in rc_start drawable when the configured image resource
            // cannot be found.
            createThreadButton.setImageResource(RcDrawables.rc_start);
        }
        createThreadButton.setColorFilter(style.fabColorFilter);

        adapter = new ThreadMessageAdapter(threadHolder.chatClient.getThreadList(), this, style);

        // When a thread uuid came from the arguments, the adapter is attached 400 ms later on the
        // main thread; otherwise it is attached at once.
        if (pendingThreadUuid != null && !pendingThreadUuid.isEmpty()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    recyclerView.setAdapter(adapter);
                }
            }, 400);
        } else {
            recyclerView.setAdapter(adapter);
        }
        recyclerView.setItemAnimator(null);
        progressSpinner = view.findViewById(ViewIds.progress_spinner);
        threadHolder.chatController.updateNetworkState();
        if (threadHolder.chatController.isConnected() && threadHolder.chatClient.getThreadList() != null && threadHolder.chatClient.getThreadList().size() == 0) {
            progressSpinner.setVisibility(View.VISIBLE);
        }

        createThreadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewThreadChat(getUserVisibleHint(), true);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            ChatSdk.getInstance().registerThreadsList(this);
            if (ChatSdk.getInstance().config.chatClient.getThreadList().size() == 0) {
                openFirstThread(true);
            } else {
                if (unreadPositions.size() > 0) {
                    onStatusChanged((Integer) unreadPositions.get(0), true);
                } else if (openPositions.size() == 1) {
                    onStatusChanged((Integer) openPositions.get(0), true);
                } else if (openPositions.size() == 0) {
                    openNewThreadChat(true, false);
                }
            }
        } else {
            ChatSdk.getInstance().unregisterThreadsList(this);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

}
