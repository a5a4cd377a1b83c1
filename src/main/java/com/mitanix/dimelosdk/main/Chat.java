/*
 * Shows one chat conversation as a fragment. If the threads list is enabled, that is the thread
 * named by the "threadUuid" argument; otherwise the single conversation is loaded with a null
 * thread id. onCreate restores the shared SdkConfig and builds a TypingTimer poller, onViewCreated
 * wires the views, style and an adapter over chatData.chatClient.getPendingThreads(), and onResume
 * attaches the store observer and starts loading. The thread store then reports changes through
 * adapterDataObserver. Each change is posted back to messageAdapter on the UI thread through
 * postMessageUpdate, which also scrolls to the newest message and schedules a debounced
 * deleteThreads call. Every send goes through prepareIdentityThread and a chatClient create method
 * that reports to sendCallback, which pauses the poller and reloads history. A welcome message is
 * kept as the store's reply target while the list has no real messages.
 */
package com.mitanix.dimelosdk.main;

import app.media.DateViewUtils;
import app.media.GalleryAdapter;
import app.media.GalleryLoaderCallbacks;
import app.media.TypingTimer;
import app.media.FileDownloadTask;
import app.media.CursorAdapter;
import media.MediaHelper;
import media.DrawableUtils;
import media.SpacingItemDecoration;
import media.TypefaceBinder;

import app.resources2.DimenIds;
import app.resources2.RcDrawables;
import resources.LayoutIds;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mitanix.dimelosdk.helpers.RetainedFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import messages.Message2;
import messages.MessageMetadata;
import com.mitanix.dimelosdk.Models.Location;
import messages.StructuredItem;
import messages.DataCache;

import utils.ChatCallbacks;
import com.mitanix.dimelosdk.helpers.BitmapHelper;
import com.mitanix.dimelosdk.helpers.DimeLog;

import com.mitanix.dimelosdk.helpers.AnimationHelpers.MitanixChatAnimatorHelper;
import com.mitanix.dimelosdk.helpers.attachments.AttachmentsState;
import com.mitanix.dimelosdk.helpers.Image.ImageData;
import com.google.android.gms.maps.MapsInitializer;

public class Chat extends RcFragment implements ChatCallbacks {
  /**
   * Static, so it is shared by every Chat instance. openAttachment sets it before it opens a
   * viewer, which makes later taps do nothing, and only onResume sets it back to false.
   */
  private static Boolean attachmentOpenInProgress = false;
  /**
   * Static dialog shown while an attachment downloads because no app accepted the view intent.
   * openAttachment reuses it while its owner activity is the current one. onActivityResult
   * dismisses it when request code 5 comes back without RESULT_OK.
   */
  private static ProgressDialog progressDialog;

  /**
   * Shared config taken from the retained fragment in restoreOrCreateSession. onDestroy sets it to
   * null, and isViewUnavailable checks for that so late network callbacks return early.
   */
  private ChatSdk.SdkConfig chatData;
  /**
   * Poller whose runnable is built in onCreate. sendCallback pauses and resumes it around a send,
   * triggerRefresh schedules its next tick, onPause stops it, and onResume loads messages when it
   * reports stopped.
   */
  private TypingTimer refreshHelper;
  private LinearLayoutManager messageLayoutManager;

  private RecyclerView messageList;
  private RecyclerView.Adapter messageAdapter;
  private GalleryLoaderCallbacks attachmentGallery;

  private EditText messageField;
  private RecyclerView galleryListView;
  private FloatingActionButton openGalleryFab;
  /**
   * Raw list of gallery selections, each either a String file path or a Uri. It is created in
   * onViewCreated and set to null in onDestroyView. The send listener sends only its first element
   * and then clears the whole list.
   */
  private ArrayList pendingAttachments;
  /**
   * Layout manager state captured in onPause. restoreScrollPosition applies it once and then
   * clears it, so a second call does nothing.
   */
  private Parcelable savedScrollState;
  /**
   * Set when onViewCreated restores a scroll position from the saved bundle. The next full data
   * change then skips its jump to the last item, and that change clears the flag.
   */
  private boolean restoringScroll;
  private String threadUuid;
  private Boolean threadClosed = false;
  private Boolean fromThreadActivity = false;
  private Boolean isNewThread = false;
  /**
   * Boxed flag that stays null until setToolbarShown or onViewCreated sets it. onViewCreated
   * defaults it to true when the threads list is enabled and nothing has set it yet.
   */
  private Boolean toolbarShown;

  /**
   * Unread counts read from the arguments in onViewCreated. The back badge first shows global
   * minus local, and localUnreadCount is then reset to 0.
   */
  private int globalUnreadCount;
  private int localUnreadCount;

  private View backView;
  private TextView titleTextView;
  private TextView backBadgeView;

  /**
   * Read from the "backDisabled" argument and cleared as soon as any send starts. While it is true
   * and the list holds only the welcome placeholder, navigateBack and handleBackPress keep the
   * user on this screen.
   */
  private boolean backDisabled;

  /**
   * Main-looper handler created on first use by postMessageUpdate. It runs the delayed
   * deleteThreads check.
   */
  Handler delayedHandler;
  /**
   * Tracks which tint the send button currently shows. updateSendButton animates only when this
   * value has to flip.
   */
  private boolean sendButtonActive = false;
  /**
   * One-shot flag from the arguments. The first prepareIdentityThread after it is set marks the
   * message context and then clears it.
   */
  private boolean fromCreateThreadButton;
  private Boolean galleryRequested = false;
  private View inputBar;
  /**
   * The single pending delayed deleteThreads check. Each postMessageUpdate cancels it and posts a
   * new one, so a burst of updates leads to one check.
   */
  Runnable pendingReadRunnable;
  private ImageView backButton;
  /**
   * Static thread list set through setThreadsListFragment. refreshThreadsList reloads it when this
   * chat was not opened from the thread activity.
   */
  private static ThreadsListFragment threadsListFragment;

  /**
   * Requests location permission. If it is already granted, it launches the attachment provider
   * with "param" 2 and request code 3, which onActivityResult turns into a location message. If
   * the permission dialog is shown instead, onRequestPermissionsResult calls this listener again
   * with a null view after the grant.
   */
  private final OnClickListener locationClickListener =
      new OnClickListener() {
        @Override
        public void onClick(View v) {
          boolean accessGiven =
              MitanixPermission.requestPermissionFromFragment(
                  Chat.this, MitanixPermission.PermissionType.LOCATION);
          if (accessGiven) {
            Bundle bundle = new Bundle();
            Intent intent =
                new Intent(getActivity(), StartAndValidateAttachmentProvider.class);
            // The "param" extra tells StartAndValidateAttachmentProvider which source to open.
            // Each listener passes its own value together with its own request code, and
            // onActivityResult matches on that code.
            int param = 2;
            bundle.putInt("param", param);
            intent.putExtras(bundle);

            startAttachmentActivity(intent, 3);
            // Reapplies any list position saved in onPause, once, right after the launch.
            restoreScrollPosition();
          }
        }
      };

  /**
   * Same flow as the location listener, for the camera permission. It sends "param" 0 with request
   * code 4, and onActivityResult sends the captured image for that code.
   */
  private final OnClickListener cameraClickListener =
      new OnClickListener() {
        @Override
        public void onClick(View v) {

          boolean accessGiven =
              MitanixPermission.requestPermissionFromFragment(
                  Chat.this, MitanixPermission.PermissionType.CAMERA);

          if (accessGiven) {
            Bundle bundle = new Bundle();
            int param = 0;
            bundle.putInt("param", param);
            Intent intent =
                new Intent(getActivity(), StartAndValidateAttachmentProvider.class);
            intent.putExtras(bundle);

            startAttachmentActivity(intent, 4);
            restoreScrollPosition();
          }
        }
      };

  /**
   * Opens the gallery provider with "param" 1 and request code 2 without a permission check here.
   * onActivityResult then sends the chosen image for that code.
   */
  private final OnClickListener galleryClickListener =
      new OnClickListener() {
        @Override
        public void onClick(View v) {

          Bundle bundle = new Bundle();
          Intent intent =
              new Intent(getActivity(), StartAndValidateAttachmentProvider.class);
          int param = 1;
          bundle.putInt("param", param);
          intent.putExtras(bundle);

          startAttachmentActivity(intent, 2);
          restoreScrollPosition();
        }
      };

  /**
   * Uses the footer's translationY as its open/closed state. A nonzero value makes it hide the
   * keyboard, slide the footer up and rebuild the attachment buttons. Zero slides it back down.
   */
  private final OnClickListener attachmentToggleListener =
      new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (getView() == null) {
            return;
          }
          View footer = getView().findViewById(ViewIds.footer);
          float footerPos = footer.getTranslationY();
          if (footerPos != 0) {
            hideKeyboard();
            restoreAttachmentButton(footer);
            setupAttachmentButtons(getView());
          } else {
            closeAttachmentFooter(footer);
          }
        }
      };

  /**
   * One tap can send both typed text and a selected gallery image, text first. Text made only of
   * line breaks and spaces is ignored; for example "\n  \n" becomes "" after the replace and trim.
   * The field is cleared before the send starts. The draft is then cleared under
   * "create_new_thread" while the thread is new, or under threadUuid otherwise.
   */
  private final OnClickListener sendClickListener =
      new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!messageField
              .getText()
              .toString()
              .replaceAll("\\r|\\n", "")
              .trim()
              .equals("")) {

            ChatSdk.EventListener eventListener =
                ChatSdk.getInstance().getEventListener();
            if (eventListener != null) {
              eventListener.onDisconnected();
            }

            String currentParam = null;
            // Turns the text into bytes of the platform default charset and decodes them as UTF-8.
            // If UnsupportedEncodingException is thrown, currentParam stays null and is passed on
            // as null.
            try {
              currentParam =
                  new String(messageField.getText().toString().getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }

            messageField.setText("");
            prepareIdentityThread();
            chatData.chatClient.createTextThread(
                currentParam, null, null, threadUuid, sendCallback);
            if (ChatSdk.getInstance().getThreadsListEnabled()) {
              chatData.chatClient.getMessageParser().clearDraft(
                  isNewThread ? "create_new_thread" : threadUuid);
            } else {
              chatData.chatClient.getMessageParser().clearDraft();
            }
          }

          // Only the first selection is sent. A String is decoded from a file path. A Uri is read
          // through the activity, and any exception leaves the bitmap null.
          if (!pendingAttachments.isEmpty()) {
            Object attachment = pendingAttachments.get(0);
            boolean isPath = attachment instanceof String;

            Bitmap bitmap = null;
            byte[] data = null;
            if (isPath) {
              String path = (String) attachment;
              bitmap = BitmapHelper.decodeBitmapFromFile(path);
              data = BitmapHelper.readFileBytes(path);
            } else {
              try {
                bitmap = BitmapHelper.decodeBitmapFromUri(getActivity(), (Uri) attachment);
                data = BitmapHelper.readBytesFromUri(getActivity(), (Uri) attachment);
              } catch (Exception ignored) {
              }
            }

            // The selection is cleared before the bitmap check, so an image that fails to decode
            // is still dropped from the selection and logged.
            clearPendingAttachments();
            if (bitmap == null) {
              DimeLog.debug("Cannot sendMessage: No image found for path or uri: " + attachment);
              return;
            }

            // Slides the footer down if its translationY is zero, then sends the bitmap and raw
            // bytes. For a Uri, the file path comes from DateViewUtils.getPathFromUri.
            openAttachmentFooter();
            prepareIdentityThread();
            chatData.chatClient.createMediaThread(new ImageData(bitmap, data),
                isPath ? (String) attachment : DateViewUtils.getPathFromUri(getActivity(), (Uri) attachment),
                threadUuid, sendCallback
            );
          }
        }
      };

  /**
   * Pull-to-refresh action, run from the runnable given to the adapter. It fetches up to 20 newer
   * messages through latestLoadCallback, for threadUuid or for null without threads.
   */
  private final SwipeRefreshLayout.OnRefreshListener refreshListener =
      () -> {
        if (ChatSdk.getInstance().getThreadsListEnabled()) {
          refreshMessages(20, threadUuid);
        } else {
          refreshMessages(20, null);
        }
      };

  /**
   * Any DataCache change forces a welcome placeholder resync, even if the list did not switch
   * between empty and non-empty.
   */
  private final DataCache.Listener realtimeListener =
      new DataCache.Listener() {
        @Override
        public void onChanged(String operation) {
          syncPendingMessage(true);
        }
      };

  /**
   * Registered on the thread store in onResume and removed in onPause. Every callback forwards the
   * change to messageAdapter through postMessageUpdate, so it runs on the UI thread and not during
   * a RecyclerView layout pass. It then runs syncPendingMessage.
   */
  private final RecyclerView.AdapterDataObserver adapterDataObserver =
      new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
          Runnable runner =
              new Runnable() {
                @Override
                public void run() {
                  messageAdapter.notifyDataSetChanged();

                  // Jumps to the last row after a full change unless a restored scroll position
                  // must be kept. The adapter is built over getPendingThreads(), so an adapter
                  // position is also the index into that list.
                  if (!restoringScroll && messageAdapter.getItemCount() > 0) {
                    int berichtIndex = messageAdapter.getItemCount() - 1;

                    messageList.scrollToPosition(berichtIndex);
                    // view not yet visible in layoutManager. Scroll to estimated position
                    Message2 bericht =
                        (Message2) chatData.chatClient.getPendingThreads().get(berichtIndex);
                    // Media and preview rows are tall, and scrollToPosition may leave them partly
                    // cut off. If the row is laid out, the list scrolls down by half its height.
                    // If not, it scrolls 100 pixels after 50 ms.
                    if (bericht.hasMedia() || bericht.hasPreview()) {
                      View child = messageLayoutManager.findViewByPosition(berichtIndex);
                      if (child == null) {
                        // Child not laid out yet: scroll by an estimate after a short delay
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(
                            new Runnable() {
                              @Override
                              public void run() {
                                // onDestroyView can set messageList to null within those 50 ms.
                                if (messageList != null) {
                                  messageList.scrollBy(0, 100);
                                }
                              }
                            },
                            50L);
                      } else {
                        messageList.scrollBy(0, child.getHeight() / 2);
                      }
                    }
                  }

                  // Cleared after one full change whether or not it skipped the scroll, so only
                  // the first change after a restore is affected.
                  restoringScroll = false;
                }
              };

          postMessageUpdate(runner, true);
          syncPendingMessage(false);

          // Checked directly on the UI thread. If the first child sits at or above the top
          // padding, the content fills the view, so the list switches to stacking from the end and
          // stays anchored to the bottom.
          if (messageAdapter.getItemCount() > 0) {
            getActivity()
                .runOnUiThread(
                    new Runnable() {
                      @Override
                      public void run() {
                        View view = messageLayoutManager.getChildAt(0);
                        if (view != null
                            && !messageLayoutManager.getStackFromEnd()
                            && view.getY() <= messageList.getPaddingTop()) {
                          messageLayoutManager.setStackFromEnd(true);
                        }
                      }
                    });
          }
        }

        // lastItemIndex is captured when the callback arrives. The runnable scrolls only if that
        // index is still the last when it runs. Example: 10 rows, a change at 9 with count 1, so
        // lastItemIndex is 9; if a message is appended first and the count becomes 11, nothing
        // scrolls. One changed row scrolls to it plus half its height if it holds media. A larger
        // range offsets by the last row's height.
        @Override
        public void onItemRangeChanged(
            final int positionStart, final int itemCount) {
          final int lastItemIndex = messageAdapter.getItemCount() - 1;
          Runnable runnable;
          if (itemCount == 1) {
            runnable =
                new Runnable() {
                  @Override
                  public void run() {
                    messageAdapter.notifyItemRangeChanged(positionStart, itemCount);

                    final int berichtIndex = lastItemIndex;
                    if (berichtIndex == messageAdapter.getItemCount() - 1) {
                      messageList.scrollToPosition(berichtIndex);
                      // view not yet visible in layoutManager. Scroll to estimated position
                      Message2 bericht =
                          (Message2) chatData.chatClient.getPendingThreads().get(berichtIndex);
                      if (bericht.hasMedia() || bericht.hasPreview()) {
                        View child = messageLayoutManager.findViewByPosition(berichtIndex);
                        messageList.scrollBy(
                            0, child == null ? 0 : (child.getHeight() / 2));
                      }
                    }
                  }
                };
          } else {
            runnable =
                new Runnable() {
                  @Override
                  public void run() {
                    messageAdapter.notifyItemRangeChanged(positionStart, itemCount);

                    if (lastItemIndex == messageAdapter.getItemCount() - 1) {
                      View child =
                          messageLayoutManager.findViewByPosition(lastItemIndex);
                      messageLayoutManager.scrollToPositionWithOffset(
                          lastItemIndex, child == null ? 0 : child.getHeight());
                    }
                  }
                };
          }

          postMessageUpdate(runnable, true);
          syncPendingMessage(false);
        }

        // Inserts are forwarded to the adapter only when the threads list is enabled or the
        // fragment has no arguments.
        @Override
        public void onItemRangeInserted(
            final int positionStart, final int itemCount) {
          if (ChatSdk.getInstance().getThreadsListEnabled() || getArguments() == null) {
            onItemsInserted(positionStart, itemCount);
            syncPendingMessage(false);
          }
        }

        // Notifies the move and then a change at the target, so the moved row is rebound too. It
        // passes false, so no onReady event is sent for moves.
        @Override
        public void onItemRangeMoved(
            final int fromPosition, final int toPosition, final int itemCount) {
          Runnable moveRunnable =
              new Runnable() {
                @Override
                public void run() {
                  messageAdapter.notifyItemMoved(fromPosition, toPosition);
                  messageAdapter.notifyItemChanged(toPosition);
                }
              };

          postMessageUpdate(moveRunnable, false);
          syncPendingMessage(false);
        }

        @Override
        public void onItemRangeRemoved(final int positionStart, final int itemCount) {
          onItemsRemoved(positionStart, itemCount);
          syncPendingMessage(false);
        }
      };

  /**
   * Shared by loadThreadHistory and loadMoreMessages, so each page of history can ask for the
   * next. onStart deactivates the SDK. The error path and the end of paging reactivate it.
   */
  private final ChatManager.MessagesCallback historyLoadCallback =
      new ChatManager.MessagesCallback() {
        @Override
        public void onStart() {
          ChatSdk.getInstance().deactivate();
        }

        @Override
        public void onFinish() {}

        // On failure it reactivates the SDK and schedules the next poll, so polling goes on after
        // an error.
        @Override
        public void onError(ApiClient.ApiError apiError) {
          if (isViewUnavailable()) {
            return;
          }
          ChatSdk.getInstance().activate();
          triggerRefresh();
        }

        // Order of work: resync the placeholder; with threads and a non-empty list, update the
        // title, unread badge, input bar and threadClosed; then fetch an older page while unread
        // messages remain, or else run the read step and reactivate.
        @Override
        public void onMessages(
            List messages,
            long oldestId,
            long newestId,
            boolean moreAvailable,
            boolean threadClosed) {
          if (isViewUnavailable()) {
            return;
          }

          syncPendingMessage(false);
          String agentName = "";
          if (ChatSdk.getInstance().getThreadsListEnabled()
              && chatData.chatClient.getPendingThreads() != null
              && chatData.chatClient.getPendingThreads().size() > 0) {
            // The loop keeps overwriting agentName, so the last "agent" message in the list sets
            // the title.
            for (Message2 pendingThread : (ArrayList<Message2>) chatData.chatClient.getPendingThreads()) {
              if (pendingThread.sender.equals("agent")) {
                agentName = pendingThread.agentName;
              }
            }
            if (fromThreadActivity && titleTextView != null && !agentName.isEmpty()) {
              titleTextView.setText(agentName);
            }

            // Takes the messages just received away from the parser's unread count. Example:
            // unread 5, 3 stored locally, 3 received: 5<3 fails but 3==3 holds, giving 5-3=2.
            // Example: unread 10, 4 stored, 6 received: both tests fail, giving 10-4=6. A result
            // of zero or less hides the badge.
            if (ChatSdk.getInstance().getStaticToken() == null) {
              int unread = chatData.chatClient.getMessageParser().getUnreadCount();
              int localMsg =
                  chatData.chatClient.getThreadStore().getMessagesFrom(threadUuid).size();

              if (messages != null) {
                if (unread < localMsg || messages.size() == localMsg) {
                  if (messages.size() > 0) {
                    unread = unread - messages.size();
                  }
                } else {
                  unread = unread - localMsg;
                }
              }

              updateUnreadBadge(unread);
            }
            // Leaves the input bar alone when the last message has structured content whose
            // disableTextInput is set. Otherwise setInputBarVisible(threadClosed) hides the bar
            // for a closed thread and shows it for an open one.
            if (chatData.chatClient.getPendingThreads().isEmpty()
                || !(((Message2) chatData.chatClient
                            .getPendingThreads()
                            .get(chatData.chatClient.getPendingThreads().size() - 1))
                        .hasStructuredContent()
                    && ((Message2) chatData.chatClient
                            .getPendingThreads()
                            .get(chatData.chatClient.getPendingThreads().size() - 1))
                        .template.structured != null && ((Message2) chatData.chatClient.getPendingThreads().get(chatData.chatClient.getPendingThreads().size() - 1)).template.structured.disableTextInput)) {
              setInputBarVisible(threadClosed);
            }
            // Stored after the bar update. syncPendingMessage reads it when it builds the welcome
            // message.
            Chat.this.threadClosed = threadClosed;
          }

          // While unread messages remain and the server reports more, it asks for the page before
          // oldestId, using the first received message's sequenceId, 20 at a time. Each page
          // arrives back here, so paging goes on until one of those conditions fails.
          if (chatData.chatClient.getMessageParser().getUnreadCount() > 0
              && moreAvailable
              && messages != null
              && !messages.isEmpty()) {
            if (ChatSdk.getInstance().getThreadsListEnabled()) {
              loadMoreMessages(oldestId, ((Message2) messages.get(0)).sequenceId, 20, threadUuid);
            } else {
              loadMoreMessages(oldestId, ((Message2) messages.get(0)).sequenceId, 20, null);
            }
          } else {
            // The last page has arrived. If no read marking is already running, the fragment is
            // nested, unread messages remain and the chat is visible, it calls
            // deleteThreadsWithCallback for the thread and ignores the result.
            if (!chatData.chatClient.getThreadStore().isMarkingAsRead()
                && getParentFragment() != null
                && chatData.chatClient.getMessageParser().getUnreadCount() > 0
                && isVisibleToUser()) {
              chatData.chatClient.deleteThreadsWithCallback(threadUuid, new ChatManager.SuccessCallback<Boolean>() {
                @Override
                public void onStart() {}

                @Override
                public void onFinish() {}

                @Override
                public void onError(ApiClient.ApiError error) {}

                @Override
                public void onSuccess(Boolean hasUpdates) {}
              });
            }

            ChatSdk.getInstance().activate();
            triggerRefresh();
          }
        }
      };

  /**
   * Used by loadLatestMessages and refreshMessages. Unlike historyLoadCallback it neither
   * deactivates the SDK nor pages; it resyncs the placeholder and schedules the next poll.
   */
  private final ChatManager.MessagesCallback latestLoadCallback =
      new ChatManager.MessagesCallback() {
        @Override
        public void onStart() {}

        @Override
        public void onFinish() {}

        @Override
        public void onError(ApiClient.ApiError apiError) {
          if (isViewUnavailable()) {
            return;
          }
          triggerRefresh();
        }

        @Override
        public void onMessages(
            List messages,
            long oldestId,
            long newestId,
            boolean moreAvailable,
            boolean threadClosed) {
          if (isViewUnavailable()) {
            return;
          }

          syncPendingMessage(false);
          triggerRefresh();
        }
      };

  /**
   * Shared by every send path. onStart pauses the poller so no reload runs during the send. It
   * also clears backDisabled, so the user can leave once a message is on its way, and shows the
   * toolbar through setupBackNavigation.
   */
  private final ChatManager.ThreadCallback<Void> sendCallback =
      new ChatManager.ThreadCallback<Void>() {
        @Override
        public void onStart() {
          if (refreshHelper != null) {
            refreshHelper.pause();
          }
          backDisabled = false;
          setupBackNavigation();
        }

        @Override
        public void onFinish() {}

        // Reloads history after a send. Clearing isNewThread switches the draft key from
        // "create_new_thread" to threadUuid from then on.
        @Override
        public void onSuccess(Void result) {
          if (getActivity() != null) {
            if (ChatSdk.getInstance().getThreadsListEnabled()) {
              isNewThread = false;
              loadThreadHistory(threadUuid);
            } else {
              loadThreadHistory(null);
            }
          }
          if (refreshHelper != null) {
            refreshHelper.resume();
          }
        }

        // Reloads history for every status code except -3. It always resumes the poller and passes
        // the error to the event listener.
        @Override
        public void onError(Message2 message, ApiClient.ApiError apiError) {
          if (apiError.statusCode != -3) {
            if (ChatSdk.getInstance().getThreadsListEnabled()) {
              loadThreadHistory(threadUuid);
            } else {
              loadThreadHistory(null);
            }
          }
          if (refreshHelper != null) {
            refreshHelper.resume();
          }
          ChatSdk.EventListener eventListener =
              ChatSdk.getInstance().getEventListener();
          if (eventListener != null) {
            eventListener.onError(apiError);
          }
        }
      };

  /**
   * True once onDestroy has cleared chatData or the activity is gone or finishing. Async callbacks
   * use it to return early.
   */
  private boolean isViewUnavailable() {
    return chatData == null || getActivity() == null || getActivity().isFinishing();
  }

  /**
   * True while a welcome placeholder is stored as the store's reply target.
   */
  private boolean hasPendingMessage() {
    return chatData.chatClient.getThreadStore().getReplyTarget() != null;
  }

  /**
   * Clamps the scroll target to the last adapter position. Example: 10 rows, an insert at 9 with
   * count 1 gives 10 > 9, so 9. Example: an insert at 3 with count 2 gives 5; 5 is not the last
   * row, so the runnable does not scroll. syncPendingMessage passes a count of 0, which takes the
   * range branch.
   */
  private void onItemsInserted(int positionStart, int itemCount) {
    final int berichtIndex = positionStart + itemCount > messageAdapter.getItemCount() - 1
        ? messageAdapter.getItemCount() - 1
        : positionStart + itemCount;

    Runnable runnable;
    if (itemCount == 1) {
      runnable =
          new Runnable() {
            @Override
            public void run() {
              messageAdapter.notifyItemInserted(positionStart);

              // While the chat is not visible, it only jumps to the last row and skips the media
              // offset.
              if (!isVisibleToUser()) {
                messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                return;
              }

              if (berichtIndex == messageAdapter.getItemCount() - 1) {
                messageList.scrollToPosition(berichtIndex);
                // view not yet visible in layoutManager. Scroll to estimated position
                Message2 bericht =
                    (Message2) chatData.chatClient.getPendingThreads().get(berichtIndex);
                if (bericht.hasMedia() || bericht.hasPreview()) {
                  View child = messageLayoutManager.findViewByPosition(berichtIndex);
                  messageList.scrollBy(
                      0,
                      child == null
                          ? 0
                          : child.getHeight() / 2);
                }
              }
            }
          };
    } else {
      runnable =
          new Runnable() {
            @Override
            public void run() {
              messageAdapter.notifyItemRangeInserted(positionStart, itemCount);

              if (berichtIndex == messageAdapter.getItemCount() - 1) {
                View child = messageLayoutManager.findViewByPosition(berichtIndex);
                messageLayoutManager.scrollToPositionWithOffset(
                    berichtIndex, child == null ? 0 : child.getHeight());
              }
            }
          };
    }

    postMessageUpdate(runnable, true);
  }

  /**
   * Posts the removal with no onReady event. syncPendingMessage also calls it with a count of 0
   * after a full refresh.
   */
  private void onItemsRemoved(final int positionStart, final int itemCount) {
    postMessageUpdate(
        new Runnable() {
          @Override
          public void run() {
            messageAdapter.notifyItemRangeRemoved(positionStart, itemCount);
          }
        },
        false);
  }

  /**
   * Full rebind on the UI thread, used right after the welcome placeholder is added or removed.
   */
  private void refreshMessageList() {
    getActivity()
        .runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                messageAdapter.notifyDataSetChanged();
              }
            });
  }

  /**
   * Reloads the thread list if it is showing. From the thread activity it finds the list by
   * fragment tag; otherwise it uses the static reference.
   */
  private void refreshThreadsList() {
    if (fromThreadActivity) {
      ThreadsListFragment t =
          (ThreadsListFragment)
              getActivity()
                  .getSupportFragmentManager()
                  .findFragmentByTag("mitanix_activity_thread_fragment");
      if (t != null && t.isVisible()) {
        t.reloadThreads();
      }
    } else {
      if (threadsListFragment != null && threadsListFragment.isVisible()) {
        threadsListFragment.reloadThreads();
      }
    }
  }

  /**
   * Drops the welcome placeholder from the store pages and the pending list, but only when remove
   * is set and the list is empty or holds just the placeholder. The reply target itself stays
   * stored.
   */
  private void removePendingMessage(boolean remove) {
    if (isMessageListEmpty() && remove) {
      Message2 pendingMsg = chatData.chatClient.getThreadStore().getReplyTarget();

      if (pendingMsg != null && chatData.chatClient.getPendingThreads().contains(pendingMsg)) {
        chatData.chatClient.getThreadStore().removeFromPages(pendingMsg);
        chatData.chatClient.getPendingThreads().remove(pendingMsg);
      }
    }
  }

  /**
   * Fetches the latest 20 messages through historyLoadCallback, which deactivates the SDK during
   * the load and may page further back.
   */
  private void loadThreadHistory(String threadUuid) {
    chatData.chatClient.fetchLatestMessages(20, threadUuid, historyLoadCallback);
  }

  private void restoreScrollPosition() {
    if (savedScrollState != null) {
      messageLayoutManager.onRestoreInstanceState(savedScrollState);
      savedScrollState = null;
    }
  }

  /**
   * Wraps each adapter update. The wrapper skips the work once the view is gone, optionally sends
   * onReady, runs the update, then starts the 500 ms deleteThreads check again. RecyclerView
   * rejects adapter notifications while it computes a layout, so in that case the wrapper is
   * posted to the next main loop turn; otherwise runOnUiThread runs it at once when already on the
   * UI thread.
   */
  private void postMessageUpdate(final Runnable runner, final boolean addListener) {

    final Runnable newRunnable =
        new Runnable() {
          @Override
          public void run() {
            if (isViewUnavailable()) {
              return;
            }

            ChatSdk.EventListener eventListener =
                ChatSdk.getInstance().getEventListener();
            if (addListener && eventListener != null) {
              eventListener.onReady();
            }

            runner.run();

            if (delayedHandler == null) {
              delayedHandler = new Handler(Looper.getMainLooper());
            }

            // Cancelling the previous check means five updates within 500 ms lead to one check,
            // 500 ms after the last.
            if (pendingReadRunnable != null) {
              delayedHandler.removeCallbacks(pendingReadRunnable);
            }

            pendingReadRunnable =
                new Runnable() {
                  @Override
                  public void run() {
                    if (getView() == null) {
                      return;
                    }

                    // Calls deleteThreads for this thread only if the chat is visible and the
                    // parser still counts unread messages when the delay ends.
                    if (isVisibleToUser()
                        && chatData.chatClient.getMessageParser().getUnreadCount() > 0) {
                      chatData.chatClient.deleteThreads(threadUuid);
                    }

                    pendingReadRunnable = null;
                  }
                };

            delayedHandler.postDelayed(pendingReadRunnable, 500L);
          }
        };

    if (messageList.isComputingLayout()) {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(newRunnable);
    } else {
      getActivity().runOnUiThread(newRunnable);
    }
  }

  /**
   * Sends a structured action's reply as text with a label and a reply uuid. It uses the same
   * whitespace test and UTF-8 step as the send button but leaves the message field alone.
   */
  private void sendTextMessage(String text, String label, String messageUuid) {
    String body = text;

    if (body.replaceAll("\\r|\\n", "").trim().equals("")) {
      return;
    }

    ChatSdk.EventListener eventListener = ChatSdk.getInstance().getEventListener();
    if (eventListener != null) {
      eventListener.onDisconnected();
    }

    String msg = null;
    try {
      msg = new String(body.getBytes(), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    prepareIdentityThread();
    chatData.chatClient.createTextThread(msg, label, messageUuid, threadUuid, sendCallback);
  }

  /**
   * Maps the action's title to the text, its uuid to the label and its inReplyToUuid to the
   * message uuid.
   */
  private void sendMessageFromAction(StructuredItem actionElement) {
    sendTextMessage(actionElement.title, actionElement.uuid, actionElement.inReplyToUuid);
  }

  /**
   * When the style's bottomSheetIconsColor is -2, the tint comes from a color resource named by
   * string in the host app's package. getIdentifier returns 0 if that resource is missing, and the
   * icon is then used untinted.
   */
  private void tintAttachmentIcon(ImageView targetView, int def) {
    if (getStyle().bottomSheetIconsColor == -2) {

      int colorResId = getResources().getIdentifier(
          "mitanix_bottom_sheet_icons_enabled_color",
          "color",
          getContext().getPackageName());

      if (colorResId != 0) {
        targetView.setImageDrawable(DrawableUtils.getTintedDrawableById(
                targetView.getContext(), def, colorResId));
      } else {
        targetView.setImageDrawable(DrawableUtils.getDrawable(
                targetView.getContext(), def));
      }
    } else {
      targetView.setImageDrawable(
          DrawableUtils.getTintedDrawable(
              targetView.getContext(), def, getStyle().bottomSheetIconsColor));
    }
  }

  /**
   * Same lookup as tintAttachmentIcon, using the send button's style color and its own resource
   * name.
   */
  private void tintSendIcon(ImageView targetView, int def) {
    if (getStyle().sendButtonEnabledColor == -2) {
      int colorResId = getResources().getIdentifier(
          "mitanix_send_button_enabled_color",
          "color",
          getContext().getPackageName());

      if (colorResId != 0) {
        targetView.setImageDrawable(DrawableUtils.getTintedDrawableById(
            targetView.getContext(), def, colorResId));
      } else {
        targetView.setImageDrawable(DrawableUtils.getDrawable(
            targetView.getContext(), def));
      }
    } else {
      targetView.setImageDrawable(
          DrawableUtils.getTintedDrawable(
              targetView.getContext(), def, getStyle().sendButtonEnabledColor));
    }
  }

  /**
   * Acts only when the threads list is enabled, and is called before every create call. For a new
   * thread it first removes the welcome placeholder. The first send after the create-thread button
   * adds identity_initiated_thread=true to the shared message context, creating the JSON if none
   * exists. Later sends remove that key while it is true, so only the first message carries it.
   */
  private void prepareIdentityThread() {
    if (ChatSdk.getInstance().getThreadsListEnabled()) {
      removePendingMessage(isNewThread);

      if (fromCreateThreadButton) {
        try {
          if (ChatSdk.getInstance().getMessageContextInfo() != null) {
            ChatSdk.getInstance()
                .getMessageContextInfo()
                .put("identity_initiated_thread", true);
          } else {
            JSONObject customJSON = new JSONObject();
            customJSON.put("identity_initiated_thread", true);
            ChatSdk.getInstance().setMessageContextInfo(customJSON);
          }
          // Cleared inside the try, so if put throws JSONException the flag stays set and the next
          // send tries again.
          fromCreateThreadButton = false;
        } catch (JSONException ignored) {
        }
      } else {
        if (ChatSdk.getInstance().getMessageContextInfo() != null
            && ChatSdk.getInstance()
                .getMessageContextInfo()
                .has("identity_initiated_thread")) {
          if (ChatSdk.getInstance()
              .getMessageContextInfo()
              .optBoolean("identity_initiated_thread")) {
            ChatSdk.getInstance().getMessageContextInfo().remove("identity_initiated_thread");
          }
        }
      }
    }
  }

  /**
   * Hides the attachment button if attachments are unavailable; otherwise it opens and closes the
   * footer.
   */
  private void setupAttachmentView(View view) {
    View attachmentButton = view.findViewById(
        ViewIds.mitanix_attachment_image_view);

    if (AttachmentsState.isAttachmentsAvailable(view.getContext())) {
      attachmentButton.setOnClickListener(attachmentToggleListener);
    } else {
      attachmentButton.setVisibility(View.GONE);
    }
  }

  /**
   * The gallery needs both AttachmentsState.isForced() and storage permission. Because of the
   * short-circuit, no permission is requested when isForced() is false. If a permission dialog is
   * shown, onRequestPermissionsResult calls this method again after the grant.
   */
  private void setupAttachmentButtons(View view) {
    boolean galleryAvailable =
        AttachmentsState.isForced()
            && MitanixPermission.requestPermissionFromFragment(
                Chat.this, MitanixPermission.PermissionType.WRITE_EXTERNAL_STORAGE);

    Boolean cameraAvailable = AttachmentsState.canUseCamera(view.getContext());
    Boolean locationAvailable = AttachmentsState.canUseMaps(view.getContext());

    setupIconButton(view, ViewIds.open_gallery_fab, galleryAvailable, galleryClickListener);
    setupIconButton(view, ViewIds.gallery_image_view, galleryAvailable, galleryClickListener);
    setupIconButton(view, ViewIds.photo_camera_image_view, cameraAvailable, cameraClickListener);
    setupIconButton(
        view, ViewIds.my_location_image_view, locationAvailable, locationClickListener);

    setupGalleryList(view, galleryAvailable);
  }

  /**
   * Slides the footer up and retints the attachment icon through tintAttachmentIcon, which may use
   * the bottom sheet color.
   */
  void restoreAttachmentButton(View footerLayout) {
    if (getView() == null) {
      return;
    }

    MitanixChatAnimatorHelper.slideUp(footerLayout);

    ImageView imageButton =
        (ImageView) getView().findViewById(ViewIds.mitanix_attachment_image_view);

    tintAttachmentIcon(imageButton, style.attachmentIcon);
  }

  /**
   * Runs once per shown toolbar. It needs the threads list, a chat not opened from the thread
   * activity, and toolbarShown still false. It then shows the toolbar and routes both the back
   * view and the title to navigateBack.
   */
  private void setupBackNavigation() {
    if (ChatSdk.getInstance().getThreadsListEnabled()
        && !fromThreadActivity
        && !toolbarShown) {
      toolbarShown = true;
      getActivity().findViewById(ViewIds.toolbar_fragment).setVisibility(View.VISIBLE);

      if (backView != null) {
        backView.setOnClickListener(
            new OnClickListener() {
              @Override
              public void onClick(View v) {
                navigateBack();
              }
            });
      }

      if (titleTextView != null) {
        titleTextView.setOnClickListener(
            new OnClickListener() {
              @Override
              public void onClick(View v) {
                navigateBack();
              }
            });
      }
    }
  }

  /**
   * When this fragment is nested, the parent starts the activity, so the result arrives at the
   * parent's onActivityResult and not directly here.
   */
  private void startAttachmentActivity(Intent intent, int requestCode) {
    if (getParentFragment() != null) {
      getParentFragment().startActivityForResult(intent, requestCode);
    } else {
      startActivityForResult(intent, requestCode);
    }
  }

  private void triggerRefresh() {
    if (refreshHelper != null) {
      refreshHelper.scheduleNext();
    }
  }

  private void stopRefreshHelper() {
    refreshHelper.stop();
  }

  /**
   * Shows the button with its listener when enabled; otherwise it hides the button.
   */
  private void setupIconButton(
      View view, int buttonId, Boolean enabled, OnClickListener clickListener) {
    View button = view.findViewById(buttonId);

    if (enabled) {
      button.setOnClickListener(clickListener);
      button.setVisibility(View.VISIBLE);
    } else {
      button.setVisibility(View.GONE);
    }
  }

  /**
   * With the gallery, the footer is sized to the footer dimension and the horizontal thumbnail
   * list is set up. Without it, the footer takes the attachment_selector row's height, so only the
   * icon row fits.
   */
  private void setupGalleryList(View view, boolean galleryAvailable) {
    View footerLayout = view.findViewById(ViewIds.footer);
    ViewGroup.LayoutParams footerParams = footerLayout.getLayoutParams();

    if (galleryAvailable) {
      setupGalleryController();
      galleryListView.setNestedScrollingEnabled(true);
      galleryListView.setHasFixedSize(true);
      disableItemAnimations();
      LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
      layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
      galleryListView.setLayoutManager(layoutManager);

      int footerHeight =
          getContext().getResources().getDimensionPixelSize(DimenIds.mitanix_footer_height);
      footerParams.height = footerHeight;
    } else {
      View tempView = view.findViewById(ViewIds.attachment_selector);
      footerParams.height = tempView.getLayoutParams().height;
    }

    footerLayout.setLayoutParams(footerParams);
  }

  /**
   * Keeps the welcome placeholder in step with the list. It acts when emptiness differs from
   * having a placeholder, or when forced. Example: an empty list with no placeholder gives true vs
   * false, so one is added. The placeholder plus one real message gives false vs true, so it is
   * removed. isMessageListEmpty counts a placeholder-only list as empty, so at rest both values
   * match.
   */
  private void syncPendingMessage(boolean forceSync) {
    boolean empty = isMessageListEmpty();

    if (empty != hasPendingMessage() || forceSync) {
      if (chatData.chatClient.isWelcomeMessageEnabled()) {
        Message2 pendingMessage = chatData.chatClient.getThreadStore().getReplyTarget();
        int pendingMessageIndex = chatData.chatClient.getThreadStore().getReplyPosition();
        // The old placeholder is removed first, so a forced sync replaces it with a fresh one.
        if (pendingMessage != null) {
          chatData.chatClient.getThreadStore().removeFromPages(pendingMessage);
          pendingMessage = null;
          refreshMessageList();
          onItemsRemoved(pendingMessageIndex, 0);
        }

        // A new placeholder is added only if the list is still empty and the data cache has
        // welcome text. Its index is the last position of the pending list after the add.
        if (empty && chatData.chatClient.getDataCache().getWelcomeMessage() != null) {
          pendingMessage =
              new Message2(
                  threadUuid,
                  threadClosed,
                  chatData.chatClient.getDataCache().getWelcomeMessage(),
                  null,
                  null,
                  null,
                  "system");
          chatData.chatClient.getThreadStore().addMessage(pendingMessage);
          pendingMessageIndex = chatData.chatClient.getPendingThreads().size() - 1;
          refreshMessageList();
          onItemsInserted(pendingMessageIndex, 0);
        }

        // Stores a null target when no placeholder was added, so hasPendingMessage turns false.
        chatData.chatClient.getThreadStore().setReplyTarget(pendingMessage, pendingMessageIndex);
      }
    }
  }

  /**
   * With back disabled and only the placeholder shown, it hands off to handleBackPress, which
   * keeps the user here. Otherwise it hides the keyboard, removes the fragment tagged as the chat
   * or pops the back stack, and reloads the thread list.
   */
  private void navigateBack() {
    if (backDisabled
        && (chatData.chatClient.getPendingThreads().size() == 1)
        && hasPendingMessage()) {
      handleBackPress();
    } else {
      if (getActivity() != null) {
        hideKeyboard();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Chat f = (Chat) fm.findFragmentByTag("mitanix_activity_chat_fragment");
        if (f != null) {
          fm.beginTransaction().remove(f).commit();
        } else {
          getActivity().getSupportFragmentManager().popBackStack();
        }
        refreshThreadsList();
      }
    }
  }

  private void hideKeyboard() {
    if (getView() != null && messageField != null) {
      InputMethodManager imm =
          (InputMethodManager)
              messageField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(messageField.getWindowToken(), 0);
    }
  }

  /**
   * A headless retained fragment keeps the SdkConfig across configuration changes.
   * commitAllowingStateLoss allows the add even after state has been saved. onCreate calls this
   * first because nearly every other method reads chatData.
   */
  private void restoreOrCreateSession() {
    FragmentManager fm = getActivity().getSupportFragmentManager();
    RetainedFragment data =
        (RetainedFragment) fm.findFragmentByTag("mitanix_internal_retained_fragment");
    if (data == null) {
      data = new RetainedFragment();
      fm.beginTransaction().add(data, "mitanix_internal_retained_fragment").commitAllowingStateLoss();
    }

    if (data.getData() == null) {
      data.setData(ChatSdk.getOrCreate(getActivity()).config);
    }

    chatData = (ChatSdk.SdkConfig) data.getData();
  }

  /**
   * Reads the "_data" column of the first MediaStore row for the Uri. If there are no rows or the
   * value is null, it falls back to the Uri's own path.
   */
  private String resolveImagePath(Uri data) {
    String[] filePathColumn = {"_id", "_data"};
    Cursor cursor =
        MediaStore.Images.Media.query(
            getActivity().getContentResolver(),
            data,
            filePathColumn);
    String picturePath;
    if (cursor.getCount() <= 0) {
      cursor.close();
      picturePath = data.getPath();
    } else {
      cursor.moveToFirst();
      int columnIndex = cursor.getColumnIndex(filePathColumn[1]);
      picturePath = cursor.getString(columnIndex);
      cursor.close();
      if (picturePath == null) {
        picturePath = data.getPath();
      }
    }
    return picturePath;
  }

  /**
   * A list that holds only the welcome placeholder counts as empty.
   */
  private boolean isMessageListEmpty() {
    return chatData.chatClient.getPendingThreads().isEmpty()
        || (chatData.chatClient.getPendingThreads().size() == 1 && hasPendingMessage());
  }

  /**
   * The first call creates the gallery loader and its selection listener; later calls only reload
   * it. The adapter is attached the first time it is ready and notified after that.
   */
  void setupGalleryController() {
    if (attachmentGallery == null) {
      attachmentGallery =
          new GalleryLoaderCallbacks(
              this,
              new GalleryLoaderCallbacks.AdapterReadyListener() {
                @Override
                public void onAdapterReady(CursorAdapter cursorAdapter) {
                  if (getView() == null) {
                    return;
                  }
                  if (galleryListView.getAdapter() == null) {
                    galleryListView.setAdapter(cursorAdapter);
                  } else {
                    galleryListView.getAdapter().notifyDataSetChanged();
                  }
                }
              });

      attachmentGallery.setSelectionListener(
          new GalleryAdapter.SelectionListener() {
            @Override
            public void onItemSelected(Object path) {
              // Selecting the same item twice adds it once.
              if (pendingAttachments.contains(path)) {
                return;
              }

              pendingAttachments.add(path);
              updateSendButton();
            }

            @Override
            public void onItemDeselected(Object path, boolean batchProcess) {
              pendingAttachments.remove(path);
              // In a batch deselect the send button is not updated per item; the caller, such as
              // clearPendingAttachments, updates it once.
              if (!batchProcess) {
                updateSendButton();
              }
            }
          });
    } else {
      attachmentGallery.reload();
    }
  }

  /**
   * A nested chat counts as visible only when both it and its parent have the user-visible hint
   * and are visible.
   */
  boolean isVisibleToUser() {
    boolean isVisibleToUser;

    if (getParentFragment() == null) {
      isVisibleToUser = getUserVisibleHint() && isVisible();

    } else {
      isVisibleToUser =
          getUserVisibleHint()
              && getParentFragment().getUserVisibleHint()
              && isVisible()
              && getParentFragment().isVisible();
    }

    return isVisibleToUser;
  }

  /**
   * Does nothing unless invert is true. It then closes the footer, keeps the list pinned if the
   * last row was fully visible, and sets stacking from the end from the first child's position.
   */
  public void scrollAfterFooterToggle(boolean invert) {
    if (invert) {
      openAttachmentFooter();

      if (messageLayoutManager.findLastCompletelyVisibleItemPosition()
          == messageAdapter.getItemCount() - 1) {
        messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
      }

      if (messageAdapter.getItemCount() > 0) {
        View view = messageLayoutManager.getChildAt(0);

        if (view != null
            && !messageLayoutManager.getStackFromEnd()
            && view.getY() != messageList.getPaddingTop()) {
          messageLayoutManager.setStackFromEnd(true);
        } else {
          messageLayoutManager.setStackFromEnd(false);
        }
      }
    }
  }

  /**
   * The return value reports whether back was handled. Without threads it reports whether the
   * footer was slid down. With threads it returns false only when back is disabled and just the
   * placeholder shows. Otherwise it hides the custom toolbar, removes this fragment and reloads
   * the thread list.
   */
  public boolean handleBackPress() {
    if (!ChatSdk.getInstance().getThreadsListEnabled()) {
      return openAttachmentFooter();
    }
    hideKeyboard();
    openAttachmentFooter();

    if (backDisabled
        && (chatData.chatClient.getPendingThreads().size() == 1)
        && hasPendingMessage()) {
      return false;
    } else {
      if (getActivity() != null) {
        getActivity().findViewById(ViewIds.rc_custom_toolbar).setVisibility(View.GONE);
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        refreshThreadsList();
      }
    }
    return true;
  }

  /**
   * Uses historyLoadCallback, so each older page can ask for the next.
   */
  void loadMoreMessages(
      long beforeId, long afterId, int maxResults, String threadUuid) {
    chatData.chatClient.fetchMessages(
        maxResults, beforeId, afterId, threadUuid, historyLoadCallback);
  }

  /**
   * Used from onResume when the pending list is empty; the result goes to latestLoadCallback.
   */
  void loadLatestMessages(int maxResults, String threadUuid) {
    chatData.chatClient.fetchLatestMessages(maxResults, threadUuid, latestLoadCallback);
  }

  /**
   * Fetches messages newer than those held, for pull-to-refresh.
   */
  void refreshMessages(int maxResults, String threadUuid) {
    chatData.chatClient.fetchNewerMessages(maxResults, threadUuid, latestLoadCallback);
  }

  public void setGalleryRequested(Boolean mRequested) {
    galleryRequested = mRequested;
  }

  /**
   * Turns off change animations on the gallery list, so selection changes rebind without the
   * default cross-fade.
   */
  void disableItemAnimations() {
    SimpleItemAnimator itemAnimator =
        (SimpleItemAnimator) galleryListView.getItemAnimator();

    if (itemAnimator != null) {
      itemAnimator.setSupportsChangeAnimations(false);
    }
  }

  public void setThreadsListFragment(ThreadsListFragment mThreadsListFragment) {
    threadsListFragment = mThreadsListFragment;
  }

  public void setToolbarShown(Boolean mToolbarShown) {
    toolbarShown = mToolbarShown;
  }

  /**
   * The button is active when there is a selection or typed text. The animator only runs when the
   * state flips. Example: typing the first character gives length 1 while inactive, so it animates
   * to the enabled tint. Deleting the last character with no selection animates to the disabled
   * tint.
   */
  void updateSendButton() {
    if (getView() == null) {
      return;
    }
    int textLength = messageField.getText().length();

    View sendButton = getView().findViewById(ViewIds.mitanix_send_button);
    final ImageView sendImage =
        (ImageView) getView().findViewById(ViewIds.mitanix_send_button_image_view);

    if (pendingAttachments.size() > 0) {
      if (!sendButtonActive) {
        MitanixChatAnimatorHelper.animateScaleDownAndRun(
            sendButton,
            new Runnable() {
              @Override
              public void run() {
                tintSendIcon(sendImage, RcDrawables.mitanix_send_button);
              }
            });
        sendButtonActive = true;
      }
    } else if (pendingAttachments.size() == 0) {
      if (textLength > 0) {
        if (!sendButtonActive) {
          MitanixChatAnimatorHelper.animateScaleDownAndRun(
              sendButton,
              new Runnable() {
                @Override
                public void run() {
                  tintSendIcon(sendImage, RcDrawables.mitanix_send_button);
                }
              });
          sendButtonActive = true;
        }
      } else if (sendButtonActive) {
        MitanixChatAnimatorHelper.animateScaleDownAndRun(
            sendButton,
            new Runnable() {
              @Override
              public void run() {
                sendImage.setImageDrawable(
                    DrawableUtils.getTintedDrawable(
                        sendImage.getContext(),
                        RcDrawables.mitanix_send_button,
                        getStyle().sendButtonDisabledColor));
              }
            });
        sendButtonActive = false;
      }
    }
    sendButton.setEnabled(sendButtonActive);
  }

  /**
   * Clears the list, then the gallery's visible selection, then the button state, in that order.
   */
  void clearPendingAttachments() {
    pendingAttachments.clear();
    attachmentGallery.clearSelection();
    updateSendButton();
  }

  /**
   * Passing true hides the bar, closes the keyboard and slides the footer down. Callers pass
   * threadClosed, so closed threads get no input bar.
   */
  void setInputBarVisible(boolean visible) {
    if (visible) {
      hideKeyboard();
      openAttachmentFooter();
    }

    inputBar.setVisibility(visible ? View.GONE : View.VISIBLE);
  }

  /**
   * Hides the badge for zero or less and caps the text at "99+". Example: 150 shows "99+" and 7
   * shows "7". The text set here replaces whatever setBadgeCount wrote.
   */
  void updateUnreadBadge(final int count) {
    if (backBadgeView == null) {
      return;
    }
    getActivity()
        .runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                if (count <= 0) {
                  backBadgeView.setVisibility(View.GONE);
                } else {
                  backBadgeView.setVisibility(View.VISIBLE);
                  DateViewUtils.setBadgeCount(backBadgeView, count);

                  backBadgeView.setText(count > 99 ? "99+" : "" + count);
                }
              }
            });
  }


  /**
   * Slides the footer down first for every result. With RESULT_OK: code 2 sends the provider's
   * picked image with its resolved path, code 4 sends the camera capture, and code 3 sends the
   * picked location. Without RESULT_OK, code 5 (the share intent) dismisses the download dialog.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (getView() != null) {
      View footer = getView().findViewById(ViewIds.footer);
      closeAttachmentFooter(footer);
    }

    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 2
          || requestCode == 4) {
        if (requestCode == 2) {
          ImageData galleryImage = StartAndValidateAttachmentProvider.getPendingAttachment();
          String picturePath = resolveImagePath(data.getData());
          sendImageMessage(galleryImage, picturePath);
        } else {
          // Reads the captured image and path before finishCapture, then reloads the gallery
          // loader before sending.
          Bitmap capturedImage = MediaHelper.getCapturedImage();
          String path = MediaHelper.getPath();

          MediaHelper.finishCapture(getActivity());
          setupGalleryController();

          sendImageMessage(new ImageData(capturedImage, null), path);
        }
      } else if (requestCode == 3) {
        Location place = StartAndValidateAttachmentProvider.consumePendingPlace();
        prepareIdentityThread();
        chatData.chatClient.createThreadFromTag(place, threadUuid, sendCallback);
      }
    } else {
      if (requestCode == 5) {
        progressDialog.dismiss();
      }
    }
  }

  /**
   * Reads the thread arguments only when the threads list is enabled, so without threads
   * threadUuid stays null and every load passes null.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    restoreOrCreateSession();

    Bundle bundle = getArguments();

    if (ChatSdk.getInstance().getThreadsListEnabled() && bundle != null) {
      threadUuid = bundle.getString("threadUuid");
      threadClosed = bundle.getBoolean("threadClosed");
      isNewThread = bundle.getBoolean("isNewThread");
      fromThreadActivity = bundle.getBoolean("fromThreadActivity");
      fromCreateThreadButton = bundle.getBoolean("fromCreateThreadButton");

      if (fromThreadActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
        ((AppCompatActivity) getActivity())
            .getSupportActionBar()
            .setDisplayHomeAsUpEnabled(false);
      }
    }

    // Each poller tick unregisters the chat if the activity is gone. A visible chat reloads the
    // latest history, and a hidden one just schedules the next tick.
    if (refreshHelper == null) {
      refreshHelper =
          new TypingTimer(
              new Runnable() {
                @Override
                public void run() {
                  if (getActivity() == null) {
                    ChatSdk.getInstance().unregisterChat(Chat.this, "onCreate");
                  }
                  if (ChatSdk.getInstance().getThreadsListEnabled()) {
                    if (isVisibleToUser()) {
                      loadThreadHistory(threadUuid);
                    } else {
                      triggerRefresh();
                    }
                  } else {
                    if (isVisibleToUser()) {
                      loadThreadHistory(null);
                    } else {
                      triggerRefresh();
                    }
                  }
                }
              });
    }

    // The chat title is the thread uuid when one is set; otherwise null.
    if (chatData != null && chatData.chatClient != null) {
      if (ChatSdk.getInstance().getThreadsListEnabled()) {
        if (threadUuid != null && threadUuid.length() > 0) {
          ChatSdk.getInstance().setChatTitle(threadUuid);
        } else {
          ChatSdk.getInstance().setChatTitle(null);
        }
      } else {
        ChatSdk.getInstance().setChatTitle(null);
      }
    }

    // Kept across configuration changes when shown in a thread list that was not opened from the
    // thread activity.
    if (ChatSdk.getInstance().getThreadsListEnabled() && !fromThreadActivity) {
      setRetainInstance(true);
    }
  }

  /**
   * Sends onThreadsClosed to the event listener as the view is created; onDestroy sends the
   * matching onThreadsOpened.
   */
  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    ChatSdk.EventListener eventListener = ChatSdk.getInstance().getEventListener();
    if (eventListener != null) {
      eventListener.onThreadsClosed(ChatSdk.getInstance());
    }

    return inflater.inflate(LayoutIds.mitanix_chat_view, container, false);
  }

  /**
   * Clears chatData, the poller and the field, so late callbacks stop at isViewUnavailable.
   */
  @Override
  public void onDestroy() {
    ChatSdk.EventListener eventListener = ChatSdk.getInstance().getEventListener();
    if (eventListener != null) {
      eventListener.onThreadsOpened(ChatSdk.getInstance());
    }

    chatData = null;
    refreshHelper = null;
    messageField = null;
    super.onDestroy();
  }

  /**
   * Detaches both adapters from their RecyclerViews and drops the view references. onViewCreated
   * creates pendingAttachments again.
   */
  @Override
  public void onDestroyView() {
    if (ChatSdk.getInstance() != null) {
      ChatSdk.getInstance().unregisterChat(this, "onDestroyView");
    }

    messageList.setAdapter(null);
    if (galleryListView != null) {
      galleryListView.setAdapter(null);
      galleryListView = null;
    }

    messageList = null;
    messageAdapter = null;
    messageLayoutManager = null;
    attachmentGallery = null;
    pendingAttachments = null;
    super.onDestroyView();
  }

  @Override
  public void onDetach() {
    super.onDetach();
    ChatSdk.getInstance().unregisterChat(this, "onDetach");
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);

    if (hidden) {
      ChatSdk.getInstance().unregisterChat(this, "onHiddenChanged");
    } else {
      ChatSdk.getInstance().registerChat(this, "onHiddenChanged");
    }
  }

  /**
   * Stops the poller and detaches the store observer and data cache listener before super.onPause.
   * It then saves the typed text as the draft under the same key rules, or clears the draft when
   * the field is empty.
   */
  @Override
  public void onPause() {

    if (getActivity() != null) {
      ChatSdk.getInstance().disableReceiver(getActivity().getApplicationContext());
    }

    stopRefreshHelper();
    ChatSdk.getInstance().unregisterChat(this, "onPause");

    // Saved here and applied once by restoreScrollPosition in onResume.
    this.savedScrollState = messageLayoutManager.onSaveInstanceState();
    chatData.chatClient.getThreadStore().removeObserver(adapterDataObserver);
    chatData.chatClient.getDataCache().removeListener(realtimeListener);
    chatData.chatClient.refreshThreads();

    super.onPause();

    if (!messageField.getText().toString().isEmpty()) {
      if (ChatSdk.getInstance().getThreadsListEnabled()) {
        chatData.chatClient.getMessageParser().saveDraft(
            messageField.getText().toString(),
            isNewThread ? "create_new_thread" : threadUuid);
      } else {
        chatData.chatClient.getMessageParser().saveDraft(messageField.getText().toString());
      }
    } else {
      if (ChatSdk.getInstance().getThreadsListEnabled()) {
        chatData.chatClient.getMessageParser().clearDraft(
            isNewThread ? "create_new_thread" : threadUuid);
      } else {
        chatData.chatClient.getMessageParser().clearDraft();
      }
    }
  }

  /**
   * The request code is used as an index into PermissionType. After a grant it repeats the action
   * that asked for it, calling the listeners with a null view, which they ignore.
   */
  @Override
  public void onRequestPermissionsResult(
      final int requestCode, String[] permissions, int[] grantResults) {
    final MitanixPermission.PermissionType permissionType =
        MitanixPermission.PermissionType.values()[requestCode];

    boolean success = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

    if (success) {
      switch (permissionType) {
        case WRITE_EXTERNAL_STORAGE:
          setupAttachmentButtons(getView());
          break;
        case LOCATION:
          locationClickListener.onClick(null);
          break;
        case CAMERA:
          cameraClickListener.onClick(null);
          break;
        default:
      }
    }
  }

  /**
   * onPause stopped the poller, so on return it loads again: the latest page through
   * latestLoadCallback when nothing is held, otherwise history through historyLoadCallback. It
   * then restores the scroll position and the draft with the cursor at its end.
   */
  @Override
  public void onResume() {
    super.onResume();
    attachmentOpenInProgress = false;

    if (getActivity() != null) {
      ChatSdk.getInstance().enableReceiver(getActivity().getApplicationContext());
    }

    ChatSdk.getInstance().registerChat(this, "onResume");

    this.chatData.chatClient.getThreadStore().addObserver(this.adapterDataObserver);
    this.chatData.chatClient.getDataCache().addListener(this.realtimeListener);
    if (refreshHelper.isStopped()) {
      if (chatData.chatClient.getPendingThreads().size() == 0) {
        if (ChatSdk.getInstance().getThreadsListEnabled()) {
          loadLatestMessages(20, threadUuid);
        } else {
          loadLatestMessages(20, null);
        }
      } else {
        if (ChatSdk.getInstance().getThreadsListEnabled()) {
          loadThreadHistory(threadUuid);
        } else {
          loadThreadHistory(null);
        }
      }
    }

    restoreScrollPosition();

    if (ChatSdk.getInstance().getThreadsListEnabled()) {
      if (chatData.chatClient.getMessageParser().getDraft(
              isNewThread ? "create_new_thread" : threadUuid)
          != null) {
        messageField.setText(
            chatData.chatClient.getMessageParser().getDraft(
                isNewThread ? "create_new_thread" : threadUuid));
        messageField.setSelection(messageField.getText().length());
      }
    } else {
      if (chatData.chatClient.getMessageParser().getDraft() != null) {
        messageField.setText(chatData.chatClient.getMessageParser().getDraft());
        messageField.setSelection(messageField.getText().length());
      }
    }

    // If the first row sits exactly at the top padding, the content does not fill the view, so
    // stacking from the end is switched off.
    if (messageAdapter.getItemCount() > 0) {
      View view = messageLayoutManager.getChildAt(0);

      if (view != null && view.getY() == messageList.getPaddingTop()) {
        if (messageLayoutManager.getStackFromEnd()) {
          messageLayoutManager.setStackFromEnd(false);
        }
      }
    }
  }

  /**
   * Saves the list position only when the last row is not fully visible. Example: 30 rows with row
   * 29 fully visible saves nothing, so the new view follows the usual jump to the newest message.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (messageLayoutManager != null
        && messageAdapter != null
        && messageLayoutManager.findLastCompletelyVisibleItemPosition()
            != messageAdapter.getItemCount() - 1) {

      outState.putParcelable(
          "mitanix_chat_scroll_position",
          messageLayoutManager.onSaveInstanceState());
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {

    // Maps are initialized only when location attachments can be used.
    if (AttachmentsState.canUseMaps(view.getContext().getApplicationContext())) {
      MapsInitializer.initialize(view.getContext().getApplicationContext());
    }

    inputBar = view.findViewById(ViewIds.mitanix_chat_inputbar);

    if (ChatSdk.getInstance().getThreadsListEnabled()) {
      if (toolbarShown == null) {
        toolbarShown = true;
      }
      if (getActivity().findViewById(ViewIds.toolbar_fragment) != null) {
        getActivity()
            .findViewById(ViewIds.toolbar_fragment)
            .setVisibility(toolbarShown ? View.VISIBLE : View.GONE);
        getActivity().findViewById(ViewIds.toolbar_fragment).setBackgroundColor(style.toolbarBackgroundColor);
      }
      View customToolbar = null;
      // Prefers rc_custom_toolbar and falls back to toolbar_fragment. Back, title and badge views
      // are looked up inside whichever one is found.
      if (getActivity().findViewById(ViewIds.rc_custom_toolbar) != null) {
        customToolbar = getActivity().findViewById(ViewIds.rc_custom_toolbar);
      } else {
        if (getActivity().findViewById(ViewIds.toolbar_fragment) != null) {
          customToolbar = getActivity().findViewById(ViewIds.toolbar_fragment);
        }
      }

      if (customToolbar != null) {
        customToolbar.setVisibility(View.VISIBLE);

        backButton = (ImageView) customToolbar.findViewById(ViewIds.back_button);
        backView = customToolbar.findViewById(ViewIds.back_view);
        titleTextView = (TextView) customToolbar.findViewById(ViewIds.title_text_view);

        backBadgeView = (TextView) customToolbar.findViewById(ViewIds.backBadge);
        backBadgeView.setTextColor(style.badgeTextColor);

        GradientDrawable shape = (GradientDrawable) (backBadgeView.getBackground());
        shape.setColor(style.badgeBackgroundColor);
        backBadgeView.setBackground(shape);

        if (style.badgeTypeface != null
            && backBadgeView.getTypeface() != style.badgeTypeface) {  // Skip when already set
          backBadgeView.setTypeface(style.badgeTypeface);
        }
        backBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.badgeTextSize);
      }

      // The title is the "title" argument when opened from the thread activity; otherwise it is
      // the back-to-all-chats string.
      Bundle arguments = getArguments();
      if (arguments != null) {
        globalUnreadCount = arguments.getInt("globalUnreadCount");
        localUnreadCount = arguments.getInt("localUnreadCount");
        backDisabled = arguments.getBoolean("backDisabled");

        String title =
            fromThreadActivity
                ? arguments.getString("title")
                : getResources().getString(StringIds.rc_back_to_all_chats);
        titleTextView.setText(title);

        if (style.titleTypeface != null
            && titleTextView.getTypeface() != style.titleTypeface) { // Skip when already set
          titleTextView.setTypeface(style.titleTypeface);
        }
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.titleTextSize);
        // Same input bar rule as historyLoadCallback, applied from stored messages before any load
        // finishes.
        if (chatData.chatClient.getPendingThreads().isEmpty()
            || !(((Message2) chatData.chatClient
                        .getPendingThreads()
                        .get(chatData.chatClient.getPendingThreads().size() - 1))
                    .hasStructuredContent()
                && ((Message2) chatData.chatClient
                        .getPendingThreads()
                        .get(chatData.chatClient.getPendingThreads().size() - 1))
                    .template.structured != null && ((Message2) chatData.chatClient.getPendingThreads().get(chatData.chatClient.getPendingThreads().size() - 1)).template.structured.disableTextInput)) {
          setInputBarVisible(threadClosed);
        }
        // Shows the unread count of other threads, global minus local, then zeroes the local
        // count.
        updateUnreadBadge((globalUnreadCount - localUnreadCount));
        localUnreadCount = 0;
      }

      if (getActivity() != null
          && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
        ((AppCompatActivity) getActivity())
            .getSupportActionBar()
            .setDisplayHomeAsUpEnabled(false);
      }

      if (toolbarShown) {
        if (backView != null) {
          backView.setOnClickListener(
              new OnClickListener() {
                @Override
                public void onClick(View v) {
                  navigateBack();
                }
              });
        }
        if (titleTextView != null) {
          titleTextView.setOnClickListener(
              new OnClickListener() {
                @Override
                public void onClick(View v) {
                  navigateBack();
                }
              });
        }
      }
    }

    View sendButton = view.findViewById(ViewIds.mitanix_send_button);
    sendButton.setOnClickListener(sendClickListener);

    openGalleryFab = (FloatingActionButton) view.findViewById(ViewIds.open_gallery_fab);
    galleryListView = (RecyclerView) view.findViewById(ViewIds.gallery_list_view);
    galleryListView.addItemDecoration(new SpacingItemDecoration(getActivity()));

    setupAttachmentView(view);

    this.pendingAttachments = new ArrayList();
    messageField = (EditText) view.findViewById(ViewIds.mitanix_message_field);

    // The field's maximum height is a fifth of the display height minus the other input bar height
    // measured at this point. Example: a 1920-pixel display with 0 difference gives 384 pixels.
    int otherStuff = inputBar.getHeight() - messageField.getHeight();
    int maxChars =
        ((getActivity().getWindowManager().getDefaultDisplay().getHeight() / 5)) - otherStuff;

    messageField.setMaxHeight(maxChars);
    if (ChatSdk.getInstance().getThreadsListEnabled()) {
      backButton.setImageResource(style.backButtonIcon);
      if (chatData.chatClient.getMessageParser().getDraft(
              isNewThread ? "create_new_thread" : threadUuid)
          != null) {
        messageField.setText(
            chatData.chatClient.getMessageParser().getDraft(
                isNewThread ? "create_new_thread" : threadUuid));
      }
      // For an existing thread, drops a leftover placeholder if it is the only item; new threads
      // keep theirs until the first send.
      removePendingMessage(!isNewThread);
    } else {
      if (chatData.chatClient.getMessageParser().getDraft() != null) {
        messageField.setText(chatData.chatClient.getMessageParser().getDraft());
      }
    }
    messageField.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSendButton();
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void afterTextChanged(Editable s) {}
        });
    messageList = (RecyclerView) view.findViewById(ViewIds.message_list);
    messageList.setHasFixedSize(false);
    messageLayoutManager = new LinearLayoutManager(getActivity());
    messageList.setLayoutManager(messageLayoutManager);

    if (ChatSdk.getInstance().getThreadsListEnabled() && !fromThreadActivity) {
      // Set padding to the actionbar size
      TypedValue tv = new TypedValue();
      // clipToPadding false lets rows scroll through the top band of action bar height instead of
      // being cut at it.
      if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
        int actionBarHeight =
            TypedValue.complexToDimensionPixelSize(
                tv.data, getResources().getDisplayMetrics());
        messageList.setPadding(
            0,
            actionBarHeight,
            0,
            messageList.getPaddingBottom());
        messageList.setClipToPadding(false);
      }
    }

    final Runnable setupAfterUpdate =
        new Runnable() {
          @Override
          public void run() {
            applyTheme();
          }
        };

    // When a style was already set, it is merged with freshly loaded defaults in both directions.
    // applyTheme is then registered as its update action and run through notifyUpdate.
    if (style != null) {
      RcFragmentStyle newStyle = new RcFragmentStyle(setupAfterUpdate);
      newStyle.loadDefaults(getContext(), getResources());
      newStyle.merge(style);
      style.merge(newStyle);
      style.setOnUpdate(setupAfterUpdate);
      style.notifyUpdate();
    } else {
      style = new RcFragmentStyle(setupAfterUpdate);
      style.loadDefaults(getContext(), getResources());
    }

    // The adapter shares the store's pending list, so its positions are the list indexes used by
    // the observer callbacks. Its refresh action runs refreshListener.
    AllPagesRefresher adapter =
        new AllPagesRefresher(
            this,
            chatData,
            style,
            chatData.chatClient.getPendingThreads(),
            new Runnable() {
              @Override
              public void run() {
                refreshListener.onRefresh();
              }
            });
    messageAdapter = adapter;
    messageList.setAdapter(adapter);
    // With no item animator, notifications apply at once with no animation.
    messageList.setItemAnimator(null);

    // After setting the adapter
    if (savedInstanceState != null) {
      // The position saved in onSaveInstanceState is applied only after the adapter is set.
      Parcelable scrollOffset = savedInstanceState.getParcelable("mitanix_chat_scroll_position");
      if (scrollOffset != null) {
        messageLayoutManager.onRestoreInstanceState(scrollOffset);
        // Skip the automatic scroll to the last message on the next data change
        restoringScroll = true;
      }
    }

    if (messageAdapter.getItemCount() > 0) {
      View firstView = messageLayoutManager.getChildAt(0);

      if (firstView != null
          && !messageLayoutManager.getStackFromEnd()
          && firstView.getY() != messageList.getPaddingTop()) {
        messageLayoutManager.setStackFromEnd(true);
      } else {
        messageLayoutManager.setStackFromEnd(false);
      }
    }

    // A recreated view uses a different soft input mode from a first start.
    if (savedInstanceState != null) {
      getActivity().getWindow().setSoftInputMode(17);
    } else {
      getActivity().getWindow().setSoftInputMode(16);
    }

    // Adds a welcome placeholder now if the list starts empty.
    syncPendingMessage(false);

    // Once scrolling leaves the first row below the top padding, the content no longer fills the
    // view, so stacking from the end is switched off.
    messageList.addOnScrollListener(
        new RecyclerView.OnScrollListener() {
          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (messageAdapter.getItemCount() > 0) {
              View view = messageLayoutManager.getChildAt(0);

              if (view != null && view.getY() > messageList.getPaddingTop()) {
                if (messageLayoutManager.getStackFromEnd()) {
                  messageLayoutManager.setStackFromEnd(false);
                }
              }
            }
          }
        });

    openGalleryFab.setBackgroundTintList(ColorStateList.valueOf(style.galleryFabBackgroundColor));
    // If the style's icon resource is missing, a built-in photo library icon is used.
    try {
      openGalleryFab.setImageResource(style.galleryFabIcon);
    } catch (Resources.NotFoundException e) {
      openGalleryFab.setImageResource(RcDrawables.ic_photo_library_black_24dp);
    }
    openGalleryFab.setColorFilter(style.galleryFabIconColor);
  }

  /**
   * The background color is applied only when it is not -2. It is set before the null-view check;
   * all later views come from getView.
   */
  void applyTheme() {
    if (style.backgroundColor != -2) {
      messageList.setBackgroundColor(style.backgroundColor);
    }

    View view = getView();
    if (view == null) {
      return;
    }

    inputBar.setBackgroundColor(style.inputBarBackgroundColor);

    ImageView sendImageView =
        (ImageView) view.findViewById(
            ViewIds.mitanix_send_button_image_view);
    sendImageView.setContentDescription(ChatSdk.getInstance().getStringResource(
        getActivity(),
        "send_message_image",
        StringIds.rc_send_message_image
        ));
    sendImageView.setImageDrawable(
        DrawableUtils.getTintedDrawable(
            sendImageView.getContext(),
            RcDrawables.mitanix_send_button,
            getStyle().sendButtonDisabledColor));

    EditText editText = (EditText) view.findViewById(ViewIds.mitanix_message_field);
    GradientDrawable gd = (GradientDrawable) editText.getBackground();
    gd.setColor(style.inputBarBackgroundColor);
    editText.setBackground(gd);
    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.messageFieldTextSize);

    view.findViewById(ViewIds.attachment_selector)
        .setBackgroundColor(style.inputBarBackgroundColor);

    ImageView attachmentImageView =
            (ImageView) getView().findViewById(
                    ViewIds.mitanix_attachment_image_view);
    attachmentImageView.setContentDescription(ChatSdk.getInstance().getStringResource(
            getActivity(), "select_attachment_img", StringIds.rc_select_attachment_img));

    ImageView galleryImageView =
        (ImageView) getView().findViewById(ViewIds.gallery_image_view);
    ImageView cameraImageView =
        (ImageView) getView().findViewById(ViewIds.photo_camera_image_view);
    ImageView myLocationImageView =
        (ImageView) getView().findViewById(ViewIds.my_location_image_view);
    galleryImageView.setContentDescription(ChatSdk.getInstance().getStringResource(
        getActivity(), "select_from_album_img", StringIds.rc_select_from_album_img));
    cameraImageView.setContentDescription(ChatSdk.getInstance().getStringResource(
        getActivity(), "select_from_camera_img", StringIds.rc_select_from_camera_img));
    myLocationImageView.setContentDescription(ChatSdk.getInstance().getStringResource(
        getActivity(), "select_from_map_img", StringIds.rc_select_from_map_img));


    tintAttachmentIcon(galleryImageView, RcDrawables.ic_photo_white);

    attachmentImageView.setImageDrawable(DrawableUtils.getTintedDrawable(
                    getActivity(), style.attachmentIcon, style.attachmentIconColor));

    cameraImageView.setImageDrawable(
        DrawableUtils.getTintedDrawable(
            view.getContext(), RcDrawables.ic_photo_camera_white, style.attachmentIconColor));

    myLocationImageView.setImageDrawable(
        DrawableUtils.getTintedDrawable(
            view.getContext(), RcDrawables.ic_my_location_white, style.attachmentIconColor));
  }

  void sendImageMessage(final ImageData data, final String filepath) {
    prepareIdentityThread();
    chatData.chatClient.createMediaThread(data, filepath, threadUuid, sendCallback);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    if (isVisibleToUser) {
      ChatSdk.getInstance().registerChat(this, "setUserVisibleHint");
    } else {
      ChatSdk.getInstance().unregisterChat(this, "setUserVisibleHint");
    }
    super.setUserVisibleHint(isVisibleToUser);
  }

  /**
   * Shares a resolved file with ACTION_SEND. Request code 5 lets onActivityResult dismiss the
   * download dialog when the share does not return RESULT_OK.
   */
  @Override
  public void onShareRequested(Uri resolvedPath) {
    Intent newIntent = new Intent(Intent.ACTION_SEND);
    newIntent.setData(resolvedPath);
    newIntent.putExtra(Intent.EXTRA_STREAM, resolvedPath);

    startAttachmentActivity(newIntent, 5);
  }

  void handleSendAction(StructuredItem element) {
    sendMessageFromAction(element);
  }

  /**
   * A "url" action opens its link in an ACTION_VIEW activity and logs a note when no app handles
   * it. Any other type is sent back as a text reply.
   */
  void handleActionClick(StructuredItem element) {
    if (element.type.equals("url")) {
      try {
        Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(element.url));
        startActivity(newIntent);
      } catch (ActivityNotFoundException e) {
        DimeLog.debug("Please configure your deeplink (AndroidManifest)");
      }
    } else {
      sendMessageFromAction(element);
    }
  }

  /**
   * Non-image files open in an ACTION_VIEW intent whose URL carries the user token as a "jwt"
   * query parameter. If starting it throws, the dialog is shown and FileDownloadTask downloads the
   * file. Images open in AttachmentActivity, which gets the navigation bar style through the
   * bundle and the typeface through a binder.
   */
  void openAttachment(View view, MessageMetadata metadata) {
    if (!attachmentOpenInProgress) {
      attachmentOpenInProgress = true;
      if (getActivity() != null) {
        if (!metadata.isImage()) {
          String uri =
              metadata.url
                  + "?jwt="
                  + ChatSdk.getInstance().getUserToken();
          Uri path = Uri.parse(uri);

          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setDataAndType(path, metadata.contentType);

          try {
            startActivity(intent);
          } catch (Exception e) {
            String[] urlAndName = {uri, metadata.fileName};
            // A new dialog is built when none exists or it belongs to another activity; show is
            // skipped while the activity is finishing.
            if (progressDialog == null || progressDialog.getOwnerActivity() != getActivity()) {
              progressDialog = new ProgressDialog(getActivity());
              progressDialog.setOwnerActivity(getActivity());
              progressDialog.setMessage(ChatSdk.getInstance().getStringResource(
                      getActivity(), "loading", StringIds.rc_loading));
              progressDialog.setIndeterminate(true);
              progressDialog.setCancelable(false);
            }
            if (!getActivity().isFinishing()) {
              progressDialog.show();
            }

            FileDownloadTask fileDownloadTask = new FileDownloadTask(getActivity(), this);
            fileDownloadTask.execute(urlAndName);
          }
        } else {
          Intent intent = new Intent(getActivity(), AttachmentActivity.class);
          Bundle bundle = new Bundle();
          TypefaceBinder binder = new TypefaceBinder(style.navigationBarTitleTypeface);
          bundle.putBinder("navigationBarTitleFont", binder);
          bundle.putString("dataURL", metadata.url);
          bundle.putString("fileName", metadata.fileName);
          bundle.putInt("navigationBarTitleColor", style.navigationBarTitleColor);
          bundle.putInt("navigationBarItemTintColor", style.navigationBarItemTintColor);

          intent.putExtras(bundle);
          startActivity(intent);
        }
      }
    }
  }

  /**
   * Slides the footer down only when its translationY is zero. It returns true only in that case.
   */
  private boolean openAttachmentFooter() {
    if (getView() == null) {
      return false;
    }

    View footer = getView().findViewById(ViewIds.footer);
    float footerPos = footer.getTranslationY();
    if (footerPos == 0) {
      closeAttachmentFooter(footer);
      return true;
    }
    return false;
  }

  /**
   * Reports open when the footer has a nonzero translationY.
   */
  boolean isFooterOpen() {
    if (getView() == null) {
      return false;
    }

    View footer = getView().findViewById(ViewIds.footer);
    float footerPos = footer.getTranslationY();
    if (footerPos != 0) {
      return true;
    }
    return false;
  }

  /**
   * Slides the footer down and tints the attachment icon with attachmentIconColor, unlike
   * restoreAttachmentButton, which uses tintAttachmentIcon.
   */
  void closeAttachmentFooter(View footerLayout) {
    if (getView() == null) {
      return;
    }

    MitanixChatAnimatorHelper.slideDown(footerLayout);

    ((ImageView) getView().findViewById(ViewIds.mitanix_attachment_image_view))
        .setImageDrawable(
            DrawableUtils.getTintedDrawable(getActivity(), style.attachmentIcon, getStyle().attachmentIconColor));
  }
}
