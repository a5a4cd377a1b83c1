/*
 * Connects view-layer callbacks to MitanixConnection requests and keeps local state in step with
 * the responses. Most public methods start one connection request and wrap the caller's view
 * callback in a connection callback, mapping onStart and onError straight through and onQueued to
 * onComplete. Successful responses go to UserDatas.update and to Pages, which parse, append or
 * mark messages read. The constructor builds the Pages, UserDatas, SourceInfo and DataCacheManager
 * that every later call shares. lastMessageId anchors paging and the refreshes after a send, and
 * the reset methods cancel pending connection work and clear this state.
 */
package com.mitanix.dimelosdk.main;

import android.content.Context;
import android.graphics.Bitmap;

import com.mitanix.dimelosdk.Models.Attachment;
import com.mitanix.dimelosdk.Models.Location;
import com.mitanix.dimelosdk.Models.Message;
import com.mitanix.dimelosdk.Models.Pages;
import com.mitanix.dimelosdk.Models.RcThread;
import com.mitanix.dimelosdk.Models.SourceInfo;
import com.mitanix.dimelosdk.Models.UserDatas;
import com.mitanix.dimelosdk.helpers.Image.ImageData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the class which connects the user interface with the connection.
 * When a connection response comes back to the application, it is parsed and mapped
 * into the pages. When requests are made they are sent via the connection.
 */
public class DataManager {

	/**
	 * Callback for sends. The send paths mark the message failed and append it to the pages before
	 * onFailure is called, so the receiver gets a message whose failed flag is already set.
	 */
	public static abstract interface AddMessageViewUpdaterCallback<T>
	{
		void onStart();
		void onSuccess(T result);
		void onComplete();
		void onFailure(Message message,
                       MitanixConnection.MitanixError error);
	}

	/**
	 * Generic view callback. syncMessagesWithCallback uses it with a Boolean result, and
	 * ViewCallbackAdapter passes it the user data values.
	 */
	public static abstract interface ViewUpdaterCallback<T>
	{
		void onStart();
		void onError(MitanixConnection.MitanixError error);
		void onComplete();
		void onSuccess(T result);
	}

	public static abstract interface MessageViewUpdaterCallback
	{
		void onStart();
		void onError(MitanixConnection.MitanixError error);
		void onComplete();

        /**
         * fromId and toId are the bounds the request was made with. moreMessage is true only when
         * the response says so, and threadClosed can only be true when threads are enabled and a
         * thread UUID was given.
         */
        void onLoaded(List<Message> FEED, long fromId, long toId, boolean moreMessage, boolean threadClosed);
    }

    public static abstract interface ThreadViewUpdaterCallback {

        void onStart();

        void onError(MitanixConnection.MitanixError error);

        void onComplete();

        void onLoaded(List<RcThread> threads);
    }

    public static abstract interface AttachmentViewUpdaterCallback {
        void onStart();

        void onError(MitanixConnection.MitanixError error);

        void onComplete();

        /**
         * fromCache is true when loadAttachmentImage used a locally stored bitmap. downloadImage
         * passes the connection's empty flag here instead.
         */
        void onLoaded(ImageData imageData, boolean fromCache);
    }
	private final MitanixConnection connection;
	private final DataCacheManager cacheManager;
	private final Pages pages;
	final UserDatas userDatas;
	private final SourceInfo sourceInfo;
	/**
	 * Id of the last message in the most recent feed that met the update rule in loadMessages.
	 * Zero means no anchor yet. loadOlderMessages and the post-send refreshes use it as fromId.
	 */
	long lastMessageId;

	/**
	 * Set to true after any successful loadMessages response, even one with an empty feed. Every
	 * reset method sets it back to false.
	 */
	private Boolean messagesLoaded = false;

	private boolean flag = false;

	/**
	 * The cache manager is built first because Pages, UserDatas and SourceInfo all take it.
	 * Building it clears every stored preference except the unthreaded draft text.
	 */
	DataManager(Context context, Mitanix.MitanixInternal mitanixI)
	{
		connection = mitanixI.connection;
		cacheManager = new DataCacheManager(context);
		pages = new Pages(this, cacheManager);
		userDatas = new UserDatas(cacheManager);
		sourceInfo = new SourceInfo(cacheManager);
	}

	/**
	 * Wraps each entry of the response's "threads" array in an RcThread and passes the list to
	 * onLoaded. If the array is missing or an entry cannot be parsed, a JSONException ends
	 * onSuccess and onLoaded is not called.
	 */
	public void loadThreads(final ThreadViewUpdaterCallback threadViewUpdaterCallback) {
		connection.fetchThreads(new MitanixConnection.ConnectionCallback<JSONObject>() {

            @Override
            public void onStart() {
                threadViewUpdaterCallback.onStart();
            }

            @Override
            public void onError(MitanixConnection.MitanixError error) {
                threadViewUpdaterCallback.onError(error);
            }

            @Override
            public void onQueued() {
                threadViewUpdaterCallback.onComplete();
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    ArrayList<RcThread> threads = new ArrayList<>();
                    for (int i = 0; i < response.getJSONArray("threads").length(); i++) {
                        threads.add(new RcThread(
                                response.getJSONArray("threads").getJSONObject(i)));
                    }
                    threadViewUpdaterCallback.onLoaded(threads);

                } catch (JSONException jsonException) {
                }
            }
        });

	}

    /**
     * Marks this thread's messages, as chosen by pages.getMessagesBySender, read on the server.
     * The local pages and user data change only after the server succeeds. An empty selection
     * sends no request. The connection's start, error and queued events are ignored here.
     */
    public void syncMessageQueue(final String threadUuid) {

        final ArrayList<Message> messages = pages.getMessagesBySender(threadUuid);
        if (messages.isEmpty()) return;

        connection.markReadMessages(messages, new MitanixConnection.ConnectionCallback<JSONObject>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(MitanixConnection.MitanixError error) {

            }

            @Override
            public void onQueued() {

            }

            @Override
            public void onSuccess(JSONObject response) {

				pages.markAsRead(messages);

				getUserDatas().update(
						response, Mitanix.getInstance().getListener());

            }
        });
    }

    /**
     * Same sync as syncMessageQueue, but it reports progress. With nothing to mark it calls
     * onSuccess(false) at once and makes no request, so onStart is never called. After a confirmed
     * sync it calls onSuccess(true).
     */
    public void syncMessagesWithCallback(final String threadUuid, final ViewUpdaterCallback<Boolean> viewUpdaterCallback) {
		final ArrayList<Message> messages = pages.getMessagesBySender(threadUuid);
		if (messages.isEmpty()) {
            viewUpdaterCallback.onSuccess(false);
			return;
		}

		connection.markReadMessages(messages, new MitanixConnection.ConnectionCallback<JSONObject>() {
			@Override
			public void onStart() {
				viewUpdaterCallback.onStart();
			}

			@Override
			public void onError(MitanixConnection.MitanixError error) {
				viewUpdaterCallback.onError(error);
			}

			@Override
			public void onQueued() {
				viewUpdaterCallback.onComplete();
			}

			@Override
			public void onSuccess(JSONObject response) {


				// Local read state is changed only after the server confirms, so a failed request
				// leaves the messages unread locally.
				pages.markAsRead(messages);

				getUserDatas().update(
						response, Mitanix.getInstance().getListener());

				viewUpdaterCallback.onSuccess(true);
			}
		});
	}


	/**
	 * A single paging request: fromId bounds older loads and toId bounds newer loads. On success
	 * it updates users, parses the feed into the pages, reads the flags, moves lastMessageId, sets
	 * messagesLoaded and only then calls onLoaded.
	 */
	public void loadMessages(int numberOfMessagesToLoad, final long fromId, final long toId,
			final String threadUUID,
			final MessageViewUpdaterCallback viewUpdaterCallback) {
		connection.getMessages(numberOfMessagesToLoad, fromId, toId, threadUUID, new MitanixConnection.ConnectionCallback<JSONObject>() {

			class JSONField {

			}

			@Override
			public void onStart() {
				viewUpdaterCallback.onStart();
			}

			@Override
			public void onError(MitanixConnection.MitanixError error) {
				viewUpdaterCallback.onError(error);
			}

			@Override
			public void onQueued() {
				viewUpdaterCallback.onComplete();
			}

			@Override
			public void onSuccess(JSONObject response) {

				// Save users and messages FEED into their cache
				getUserDatas().update(
						response, Mitanix.getInstance().getListener());

                final List<Message> FEED = pages
						.parseMessages(response);


				boolean moreMessage = false;
				boolean threadClosed = false;
				try {
					// A missing moreMessages key counts as false. Under the rule below, that lets
					// lastMessageId move to the end of the new feed.
					if (response.has("moreMessages")
							&& response.getBoolean("moreMessages")) {
						// If there are more server-side messages
						moreMessage = true;
					}
					if (Mitanix.getInstance().isThreadsEnabled() && threadUUID != null) {
						// optBoolean returns false when the key is absent.
						threadClosed = response.optBoolean("threadClosed");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Remember the id of the last loaded message
				if (FEED != null
						&& FEED.size() > 0) {
					// Set on the first load, when the server says no more messages remain, or when
					// the page was loaded from the current anchor.
					// Example: with lastMessageId 0 and a feed whose last id is 42, it becomes 42;
					// a newer page (fromId 0) with moreMessages true leaves it at 42.
					if (lastMessageId == 0 || !moreMessage || fromId == lastMessageId)
						lastMessageId = FEED.get(FEED.size()-1).id;
				}
				messagesLoaded = true;
				// Runs even when FEED is null or empty, so the view still gets the flags.
				viewUpdaterCallback.onLoaded(FEED, fromId, toId, moreMessage, threadClosed);
			}
		});
	}

    public void loadFirstMessages(int numberOfMessagesToLoad, String threadUuid,
                                  final MessageViewUpdaterCallback callback) {
        // Both bounds are zero, so no anchor is sent.
        loadMessages(numberOfMessagesToLoad, 0,
                0, threadUuid, callback);
    }

	/**
	 * Ask to the connection to get the older messages starting from a certain message id,
	 * and putting the response into the pages
	 * @param numberOfMessagesToLoad number of message to load
	 * @param viewUpdaterCallback called when the pages are updated
	 */
	public void loadOlderMessages(int numberOfMessagesToLoad, String threadUuid,
                                  MessageViewUpdaterCallback viewUpdaterCallback) {

		// When pages.isEmpty2() reports true there is nothing to page from, so it falls back to a
		// first load with zero bounds.
		if (pages.isEmpty2()) {
            loadFirstMessages(numberOfMessagesToLoad, threadUuid,
                    viewUpdaterCallback);
		} else {
			// Older paging continues from the anchor that the previous loadMessages stored, not
			// from a message in the pages.
			long fromIndex = lastMessageId;
			loadMessages(numberOfMessagesToLoad, fromIndex, 0,
                    threadUuid, viewUpdaterCallback);
		}

	}

	/**
	 * Ask to the connection to get newer messages from a certain message id,
	 * and putting the response into the pages
	 * @param numberOfMessagesToLoad number of message to load
	 * @param viewUpdaterCallback called when the pages are updated
	 */
	public void loadNewerMessages(int numberOfMessagesToLoad, String threadUuid,
                                  MessageViewUpdaterCallback viewUpdaterCallback) {
		if (pages.isEmpty2()) {
            loadFirstMessages(numberOfMessagesToLoad, threadUuid,
                    viewUpdaterCallback);
		} else {
			// The newer page is bounded by the id of pages.getFirstMessage(). This needs the pages
			// to be non-empty, which the branch above checks.
			long toId = pages.getFirstMessage().id;
            loadMessages(numberOfMessagesToLoad, 0,
                    toId, threadUuid, viewUpdaterCallback);
		}
	}

	/**
	 * Sends one message through the connection. On error the message is flagged failed and
	 * appended to the pages before onFailure. On success, "active" is read with a default of true,
	 * so only an explicit false marks the thread inactive.
	 */
	void sendMessage(final Message message,
			final AddMessageViewUpdaterCallback<Void> viewUpdaterCallback)
	{
		connection.sendMessage(message, new MitanixConnection.ConnectionCallback<JSONObject>() {

			@Override
			public void onStart() {
				viewUpdaterCallback.onStart();
			}

			@Override
			public void onError(MitanixConnection.MitanixError error) {
				message.failed = true;
                getPages().appendMessage(message);
				viewUpdaterCallback.onFailure(message, error);
			}

			@Override
			public void onQueued() {
				viewUpdaterCallback.onComplete();
			}

			@Override
			public void onSuccess(JSONObject response) {

				// The thread is no longer active: keep the message as failed
				if (!response.optBoolean("active", true)) {
                    // This static flag is shared across managers. While it is false,
                    // resendFailedMessages returns at once.
                    MitanixConnection.threadActive = false;
					message.failed = true;
                    getPages().appendMessage(message);
				}

				getUserDatas().update(
						response, Mitanix.getInstance().getListener());
				// Called even when the thread turned out inactive and the message was kept as
				// failed.
				viewUpdaterCallback.onSuccess(null);
			}

		});
	}

	void sendMessageWhenConnected(final Message message, final AddMessageViewUpdaterCallback<Void> viewUpdaterCallback) {
		// State 0 triggers registration first; if registration fails, the message is marked
		// failed and reported through onFailure.
		if (connection.getState() == 0) {
			connection.register(new MitanixConnection.ConnectionCallback<JSONObject>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError(MitanixConnection.MitanixError error) {
                    message.failed = true;
                    getPages().appendMessage(message);
                    viewUpdaterCallback.onFailure(message, error);
                }

                @Override
                public void onQueued() {

                }

                @Override
                public void onSuccess(JSONObject response) {
                    // Registration's onStart and onQueued are not forwarded. After a successful
                    // registration the send runs with the same view callback.
                    sendMessage(message, viewUpdaterCallback);
                }
			});
		} else {
			sendMessage(message, viewUpdaterCallback);
		}
	}

	/**
	 * Ask to the connection to create a new message, and putting it into the pages
	 * @param message message to send
	 */
	public void sendMessageAndRefresh(final Message message) {
		// Every outcome is discarded except success. Success triggers a 10-message load with no
		// thread UUID, starting at lastMessageId. That load updates the pages and lastMessageId
		// even though its own callback does nothing.
		sendMessageWhenConnected(message, new AddMessageViewUpdaterCallback<Void>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Void arg
			) {
				// Example: with lastMessageId 42, this asks for up to 10 messages with fromId 42
				// and toId 0.
				loadMessages(10, lastMessageId, 0, null, new MessageViewUpdaterCallback() {

					@Override
					public void onStart() {
					}

					@Override
					public void onError(MitanixConnection.MitanixError error) {
					}

					@Override
					public void onComplete() {
					}

					@Override
					public void onLoaded(List<Message> FEED, long fromId, long toId, boolean moreMessage, boolean threadClosed) {

					}
				});
			}

			@Override
			public void onFailure(Message message,
                                  MitanixConnection.MitanixError error) {
			}

			@Override
			public void onComplete() {
			}
		});
	}

	/**
	 * Sends the first message returned by pages.getAllMessages(). After a success it reloads 10
	 * messages from lastMessageId and calls itself again, whether the load succeeds or fails. The
	 * chain stops when the thread is inactive, there are no messages, the connection is not
	 * connected, or a send fails with code -4.
	 */
	void resendFailedMessages(final String threadUUID) {
        if (!MitanixConnection.threadActive) return;

        List<Message> messages = pages.getAllMessages();

        if (messages.isEmpty()) return;

        // Connectivity is refreshed just before the check, so isConnected reflects the current
        // state rather than a stale one.
        connection.updateConnectivity();
        if (!connection.isConnected()) return;

        sendMessage(messages.get(0), new AddMessageViewUpdaterCallback<Void>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Void result) {
                loadMessages(10, lastMessageId, 0, threadUUID, new MessageViewUpdaterCallback() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(MitanixConnection.MitanixError error) {
                        // Try to resend the next message anyway
                        resendFailedMessages(threadUUID);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onLoaded(List<Message> FEED, long fromId, long toId, boolean moreMessage, boolean threadClosed) {
                        resendFailedMessages(threadUUID);
                    }
                });
            }

            @Override
            public void onFailure(Message message, MitanixConnection.MitanixError error) {
                // A failure with code -4 ends the chain. Any other failure code tries again at
                // once.
                if (error.code != -4) {
                    resendFailedMessages(threadUUID);
                }
            }

            @Override
            public void onComplete() {
            }
        });

	}

	public String sendLocation(final Location location, String threadUuid,
							   final AddMessageViewUpdaterCallback<Void> viewUpdaterCallback) {
		// Returns the uuid of the new message. The send itself runs asynchronously.
		return sendMessageWithDetails(null, null, null, null, null, location, threadUuid, viewUpdaterCallback).uuid;
	}

	public String sendImage(final ImageData imageData, final String fileName, String threadUuid,
							final AddMessageViewUpdaterCallback<Void> viewUpdaterCallback) {
		// Returns the uuid of the first entry in the message's attachments, cast to Attachment,
		// not the uuid of the message.
		return ((Attachment) sendMessageWithDetails(null, null, null, imageData, fileName, null, threadUuid, viewUpdaterCallback)
				.attachments.getAll().get(0)).uuid;
	}

	public String sendTextMessage(final String text, String payloadText, String choiceReply, String threadUuid,
			final AddMessageViewUpdaterCallback<Void> viewUpdaterCallback) {
		return sendMessageWithDetails(text, payloadText, choiceReply, null, null, null, threadUuid, viewUpdaterCallback).uuid;
	}

	public String sendSimpleMessage(final String text, boolean unspecifiedThread, String threadUuid,
									final AddMessageViewUpdaterCallback<Void> viewUpdaterCallback) {
		// The only send path that passes unspecifiedThread through. The other senders build their
		// message with false.
		return sendNewMessage(text, null, null, null, threadUuid, unspecifiedThread, viewUpdaterCallback).uuid;
	}

	private Message sendNewMessage(final String text, final ImageData imageData, final String fileName, final Location location, String threadUuid, boolean unspecifiedThread,
			final AddMessageViewUpdaterCallback<Void> viewUpdaterCallback) {
		Message message = new Message(threadUuid, unspecifiedThread, text, imageData, fileName, location);

		// The message is appended before the request starts, so the view can show it at once. On
		// error, sendMessage appends it again, this time flagged failed.
		getPages().appendMessage(message);

		sendMessage(message, viewUpdaterCallback);
		return message;
	}

	/**
	 * Simply refresh the messages datastructure, marking as read all the messages, and saving
	 * them into the pages
	 */
	public void markMessagesRead() {
		// Passing true marks the messages read while saving all pages. No server request is made.
		getPages().saveAllPages(true);
	}

    private Message sendMessageWithDetails(final String text, String payloadText, String choiceReply, final ImageData imageData, final String fileName, final Location location, String threadUuid,
                                           final AddMessageViewUpdaterCallback<Void> viewUpdaterCallback) {
        Message message = new Message(threadUuid, false, text, imageData, fileName, location);
        // payload and choiceReply are set before the append, so the copy in the pages already
        // carries them when the request is sent.
        message.payload = payloadText;
        message.choiceReply = choiceReply;


        getPages().appendMessage(message);

        sendMessage(message, viewUpdaterCallback);
        return message;
    }

    /**
     * The connection's onEmpty is mapped to onStart, and its empty flag is passed on as fromCache.
     */
    public void downloadImage(String url, final AttachmentViewUpdaterCallback viewUpdaterCallback) {
        connection.downloadImage(url, new MitanixConnection.ImageDownloadCallback<ImageData>() {
            @Override
            public void onEmpty() {
                viewUpdaterCallback.onStart();
            }

            @Override
            public void onError(MitanixConnection.MitanixError error) {
                viewUpdaterCallback.onError(error);
            }

            @Override
            public void onQueued() {
                viewUpdaterCallback.onComplete();
            }

            @Override
            public void onSuccess(ImageData object, boolean empty) {
                viewUpdaterCallback.onLoaded(object, empty);
            }
        });
    }


    /**
     * Check if the image to download is on the local cache
     * Else, ask to the connection
     * When the response from the server arrive, putting it into the cache
     * @param message the message containing the image at the address to download
     */
    public void loadAttachmentImage(final Message message, final Attachment attachment, Context context,
									final AttachmentViewUpdaterCallback viewUpdaterCallback) {

        Bitmap attachmentBitmap;

        // A local bitmap is tried only when a context is given. A null context or a null bitmap
        // goes straight to the download branch.
        if (context != null && (attachmentBitmap = attachment.loadBitmap(context)) != null) {
            // The message is synced but this attachment is not. A background download refreshes
            // the thumbnail and flags the attachment synced. Its result is not sent to the view,
            // which gets the local bitmap right away.
            if (message.syncedWithServer && !attachment.syncedWithServer) {
                connection.downloadAttachment(attachment, new MitanixConnection.ImageDownloadCallback<ImageData>() {
                    @Override
                    public void onEmpty() {
                    }

                    @Override
                    public void onError(MitanixConnection.MitanixError error) {

                    }

                    @Override
                    public void onQueued() {

                    }

                    @Override
                    public void onSuccess(ImageData object, boolean empty) {
                        attachment.setThumbnail(object.bitmap);
                        attachment.syncedWithServer = true;
                    }
                });
            }
            viewUpdaterCallback.onLoaded(new ImageData(attachmentBitmap, null), true);
        } else {
            // With no local bitmap, the downloaded image is stored as the attachment's thumbnail
            // and passed on with fromCache false.
            connection.downloadAttachment(attachment, new MitanixConnection.ImageDownloadCallback<ImageData>() {
                @Override
                public void onEmpty() {
                    viewUpdaterCallback.onStart();
                }

                @Override
                public void onError(MitanixConnection.MitanixError error) {
                    viewUpdaterCallback.onError(error);
                }

                @Override
                public void onQueued() {
                    viewUpdaterCallback.onComplete();
                }

                @Override
                public void onSuccess(ImageData object, boolean empty) {
                    attachment.setThumbnail(object.bitmap);
                    viewUpdaterCallback.onLoaded(object, false);
                }
            });
        }
    }

	public String getDeviceToken() {
		return cacheManager.getDeviceToken();
	}

	public String getLastMessageOf(String threadUuid) {
		return pages.getLastTextBySender(threadUuid);
	}

	public Pages getPages() {
		return pages;
	}

	public ArrayList<Message> getMessages() {
		return pages.getMessages();
	}

	public SourceInfo getSourceInfo() {
		return sourceInfo;
	}

    /**
     * Linear scan of the given list. Returns the first thread whose uuid equals THREAD_UUID, or
     * null when none match or the list is empty.
     */
    public RcThread findThreadById(final String THREAD_UUID, List<RcThread> THREADS) {

        for (RcThread thread : THREADS)
            if (thread.uuid.equals(THREAD_UUID))
                return thread;

        return null;
    }

    public ArrayList<RcThread> getThreads() {
		return pages.getThreads();
	}

	public UserDatas getUserDatas() {
		return userDatas;
	}

	public Boolean getMessagesLoaded() {
		return messagesLoaded;
	}

	public void resetAll() {
		// Re-reads the preferences file chosen from the current keys and host, so a changed
		// configuration switches to another file. Only this reset also clears sourceInfo.
		cacheManager.initPreferences();
		connection.cancelAll();
		pages.refresh();
		userDatas.reset();
		sourceInfo.reset();
		messagesLoaded = false;
		lastMessageId = 0;
	}

	/**
	 * Unlike resetAll, this keeps the current preferences file and sourceInfo.
	 */
	public void reset() {
		connection.cancelAll();
		pages.refresh();
		userDatas.reset();
		messagesLoaded = false;
		lastMessageId = 0;
	}

	public void resetForUser(String uniqId) {
		connection.cancelAll();
		// Resets the pages for the given id instead of refreshing them. The other reset steps are
		// the same as in reset().
		pages.reset(uniqId);
		userDatas.reset();
		messagesLoaded = false;
		lastMessageId = 0;
	}

}
