/*
 * Builds the notification page from three sources: CleverTap inbox messages, server push
 * notifications and banner/promotion-card content. onCreateView sets up the message list, fires
 * the push-notification request (code 1), runs a first loadMessages and fires the banner-content
 * request (requestCode); onApiResponse then routes each reply by its code. Server notifications
 * pass through filterActive into pendingMessages and get per-item ExpiryTimers from
 * scheduleExpiry, and every loadMessages run merges them with the SDK messages. Removal goes
 * through selectItem, a RefreshTimer and an undo snackbar, then either the SDK or
 * removeNotification (code 2), whose success reply clears the list and refetches it.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.BannerAdapter;
import app.adapters.InboxAdapter;

import app.network.ApiRequest;

import com.clevertap.android.sdk.CTInboxListener;

import ApiCallbacks.ResponseListener;

import app.core.HeaderMap;
import app.core.SignatureHelper;
import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.SecurePrefs;
import app.core.ApiRequests;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.inbox.CTInboxMessage;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inbox extends Parent implements View.OnClickListener, ResponseListener, CTInboxListener {

    private ResultListener resultListener;
    private Pelnora pelnoraActivity;
    private RecyclerView inboxList;
    private TextView emptyView;
    /**
     * Set in onCreate from the host. loadMessages, the click handlers and RefreshTimer all read
     * it, so it has to be set before any of them run.
     */
    CleverTapAPI clevertapInbox;
    /**
     * Holds the server notifications that passed filterActive; every loadMessages run appends them
     * to the SDK messages. ExpiryTimer replaces it with a refiltered array when a notification's
     * countdown ends.
     */
    JSONArray pendingMessages;
    InboxAdapter inboxAdapter;
    /**
     * Pending-delete flag: selectItem sets it, the snackbar action in onClick clears it, and
     * RefreshTimer reads it when its countdown ends.
     */
    boolean selecting;
    /**
     * The row chosen for removal, taken from the adapter's messages; RefreshTimer handles it
     * either as a JSONObject row or as a CTInboxMessage.
     */
    Object selectedItem;
    /**
     * Holds one ExpiryTimer per server notification. scheduleExpiry cancels and clears it before
     * refilling, each ExpiryTimer removes itself when it finishes, and onDestroy cancels whatever
     * is left.
     */
    ArrayList expiryTimers = new ArrayList();
    /**
     * Only one deletion countdown is live at a time, because startRefreshTimer cancels the
     * previous one before creating a new one.
     */
    private CountDownTimer refreshTimer;
    private RecyclerView bannerList;
    private BannerAdapter bannerAdapter;
    private RecyclerView cardList;
    private BannerAdapter cardAdapter;
    private View bannerContainer;
    private final int viewTypeBanner = 1;
    private final int viewTypeCard = 2;
    private final int viewTypeNotification = 3;
    /**
     * Request code for the banner/card content call; onApiResponse and onError2 match on it
     * alongside the literal codes 1, 2 and 3.
     */
    private static final int requestCode = 9500;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private String requestKey = "";
    private String requestValue = "";
    private final String screenName = "Inbox page";
    /**
     * -1 means no row is chosen; the code-3 reply marks a row read only when this holds a real
     * position.
     */
    private int selectedPosition = -1;
    private ProgressBar loadingBar;

    public Inbox() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Pelnora that also implements ResultListener. Otherwise these casts
        // throw ClassCastException during attach.
        pelnoraActivity = (Pelnora) context;
        resultListener = (ResultListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View v = inflater.inflate(R.layout.fragment_inbox, container, false);
        AnalyticsEvents.getInstance().sendPageview(activity, "Inbox");

        try {
            loadingBar = v.findViewById(R.id.fiLoadingBar);
            emptyView = v.findViewById(R.id.fi_messagetxt_empty);
            bannerContainer = v.findViewById(R.id.bannerLayout);
            emptyView.setText(R.string.message);
            LinearLayoutManager layoutManager = new LinearLayoutManager(pelnoraActivity);

            inboxList = (RecyclerView) v.findViewById(R.id.fi_messagelist);
            bannerList = (RecyclerView) v.findViewById(R.id.fi_bannerlist);
            cardList = (RecyclerView) v.findViewById(R.id.fi_promotionlist);

            inboxList.setNestedScrollingEnabled(false);
            inboxList.setLayoutManager(layoutManager);
            inboxList.setItemAnimator(new DefaultItemAnimator());
            inboxAdapter = new InboxAdapter(pelnoraActivity);
            inboxAdapter.setOnClickListener(this);
            inboxList.setAdapter(inboxAdapter);

            // The three loads run in this order. fetchCards asks for push notifications under
            // request code 1, and its reply feeds pendingMessages. loadMessages shows the SDK
            // messages straight away. fetchBanners asks for banner and card content.
            fetchCards();
            loadMessages();
            fetchBanners();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return v;
    }

    /**
     * Shows the loader and requests banner/card page content, cached under a key per language. wsc
     * is 7 when the stored page time is empty, the text "null", or differs from the copy saved
     * after the last reply, and 3 otherwise. Example: stored "A" and local "A" give 3; a new
     * stored "B" gives 7 until onApiResponse copies "B" into the local key.
     */
    private void fetchBanners() {
        setLoadingVisible(true);

        int wsc;
        String ccpagetime = SecurePrefs.getInstance(activity).getString("ninipagetime");
        String ccpagetimelocal = SecurePrefs.getInstance(activity).getString("ninipagetime_local");

        wsc = (TextUtils.isEmpty(ccpagetime) || "null".equalsIgnoreCase(ccpagetime) ||
                !ccpagetime.equalsIgnoreCase(ccpagetimelocal)) ? 7 : 3;

        ApiRequests.getInstance().getNiniContent(
                activity,
                this,
                requestCode,
                requestKey,
                requestValue,
                wsc,
                "ninipagecontent_" + activity.getLanguage(),
                true
        );
    }

    /**
     * Requests push notifications for the normalized MSISDN with request code 1; onApiResponse
     * hands the reply to handleInboxResponse.
     */
    private void fetchCards() {
        setLoadingVisible(true);
        ApiRequests.getInstance().getMptPushNotifications(activity, AppUtils.validateAndNormalizeMsisdn(activity, activity.getMsisdn(), false), this, 1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            setupCardList();
            setupBannerList();

            // Passes the page colours and the title string to the host through resultListener;
            // onHiddenChanged repeats the call whenever the page becomes visible again.
            resultListener.onPageError(R.color.white, R.color.white, pelnoraActivity.getString(R.string.navItem3), true, false, -1);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds a two-column grid of promotion cards, each 110 dp tall; tile clicks come back to this
     * fragment's onClick.
     */
    private void setupCardList() {
        cardAdapter = new BannerAdapter(activity, viewTypeBanner, 1);
        cardAdapter.setItemHeight(pelnoraActivity.dpToPx(110));
        cardList.setLayoutManager(new GridLayoutManager(activity, 2));
        cardList.setItemAnimator(new DefaultItemAnimator());
        cardList.setHasFixedSize(true);
        cardList.setNestedScrollingEnabled(false);
        cardList.setAdapter(cardAdapter);
        cardAdapter.setClickListener(this);
    }

    /**
     * Builds a horizontal strip of 293 by 110 dp banners; clicks also come back to onClick.
     */
    private void setupBannerList() {
        bannerAdapter = new BannerAdapter(activity, viewTypeCard, 1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        bannerList.setLayoutManager(layoutManager);
        bannerList.setAdapter(bannerAdapter);
        bannerAdapter.setItemWidth(pelnoraActivity.dpToPx(293));
        bannerAdapter.setItemHeight(pelnoraActivity.dpToPx(110));
        bannerAdapter.setClickListener(this);
    }

    public static Inbox newInstance() {
        return new Inbox();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            super.onHiddenChanged(hidden);
            if (!hidden) {
                resultListener.onPageError(R.color.white, R.color.white, pelnoraActivity.getString(R.string.navItem3), true, false, -1);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Logs the page view and takes the CleverTap instance from the host; onAttach has already set
     * pelnoraActivity, which this step needs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AnalyticsLogger.getInstance().logPage(pelnoraActivity, "Notification Page", "");
            clevertapInbox = pelnoraActivity.getClevertap();
            // Registers this fragment for inboxDidInitialize and inboxMessagesDidUpdate. onDestroy passes
            // null to the same call so the SDK stops calling back into a destroyed fragment.
            clevertapInbox.setCTNotificationInboxListener(this);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Rebuilds the whole list on every call. It posts a task that runs 50 ms later on the main
     * thread. The task reads every SDK inbox message, converts each with messageToJson, appends
     * pendingMessages and only then sorts by pushtime, newest first. onCreateView, both SDK
     * callbacks, handleInboxResponse and ExpiryTimer all call it, so repeated calls simply redo
     * the same rebuild.
     */
    final void loadMessages() {
        try {
            uiHandler.postDelayed(() -> {
                JSONArray jsonArray;

                ArrayList messages = clevertapInbox.getAllInboxMessages();
                JSONArray array = new JSONArray();

                for (Object inboxMessageObj : messages) {
                    CTInboxMessage inboxMessage = (CTInboxMessage) inboxMessageObj;

                    AppLogger.logInfo("Inbox", "CTMSG Custom: " + inboxMessage.getCustomData());
                    AppLogger.logInfo("Inbox", "CTMSG Data: " + inboxMessage.getData());
                    AppLogger.logInfo("Inbox", "CTMSG contents: " + inboxMessage.getInboxMessageContents());

                    JSONObject jsonObj = messageToJson(inboxMessage);
                    array.put(jsonObj);
                }

                // With no server notifications, the SDK messages keep the order in which the SDK
                // returned them.
                if (pendingMessages != null && pendingMessages.length() > 0) {
                    for (int i = 0; i < pendingMessages.length(); i++) {
                        array.put(pendingMessages.optJSONObject(i));
                    }
                    jsonArray = sortByPushTime(array);
                    array = jsonArray != null ? jsonArray : array;
                }

                // bannerContainer is made visible once any message exists; nothing in this class
                // hides it again.
                if (array.length() > 0) {
                    bannerContainer.setVisibility(View.VISIBLE);
                }

                inboxAdapter.clear();
                inboxList.setAdapter(inboxAdapter);
                inboxAdapter.setMessages(array);
                inboxAdapter.notifyDataSetChanged();
                updateEmptyState();

            }, 50);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Flattens a CTInboxMessage into the row format the adapter reads: msg_type "inbox", the
     * message id (later used to look the message up for read and delete), pushtime, and the text,
     * link and media fields from data.msg.content. Each content entry overwrites the same keys, so
     * with several entries the last one wins. With no content, only msg_type, id and pushtime are
     * set, and status stays unset.
     */
    private JSONObject messageToJson(CTInboxMessage inboxMessage) {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("msg_type", "inbox");
            jsonObj.put("id", inboxMessage.getMessageId());
            // getDate() is treated as seconds. The cast to long happens before the multiplication,
            // so for example 1000 s becomes 1000000 ms in long arithmetic.
            jsonObj.put("pushtime", pelnoraActivity.formatTimestamp((long) inboxMessage.getDate() * 1000));

            JSONObject data = inboxMessage.getData();
            AppLogger.logInfo("INBOX MSG", "INBOX MSG: " + data);

            if (data != null) {
                JSONObject msgObj = data.has("msg") ? data.getJSONObject("msg") : null;
                if (msgObj != null) {
                    JSONArray allMsgContentJsonArray = msgObj.has("content") ? msgObj.getJSONArray("content") : null;

                    if (allMsgContentJsonArray != null) {
                        for (int m = 0; m < allMsgContentJsonArray.length(); m++) {
                            JSONObject contentObj = parseContent(allMsgContentJsonArray.getJSONObject(m));

                            // optString yields an empty string for any key parseContent did not
                            // set, so each content entry writes all six keys.
                            jsonObj.put("desc", contentObj.optString("message"));
                            jsonObj.put("title", contentObj.optString("title"));
                            jsonObj.put("url", contentObj.optString("url"));
                            jsonObj.put("external", contentObj.optString("external"));
                            jsonObj.put("image", contentObj.optString("image"));
                            jsonObj.put("category", contentObj.optString("category"));
                            if (contentObj.has("blankpage"))
                                jsonObj.put("blankpage", contentObj.optJSONObject("blankpage"));

                            // V marks a read message and U an unread one; onInboxItemClick and the
                            // code-3 reply switch rows to V.
                            jsonObj.put("status", inboxMessage.isRead() ? "V" : "U");
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return jsonObj;
    }

    /**
     * Pulls title.text, message.text, media.url (stored as image) and action.url.android.text
     * (stored as url) from one content entry. It then lets the first action link's kv list
     * override url, external, category and image. Example: action.url.android.text "a" plus a kv
     * entry {key:"url", value:{text:"b"}} ends with url "b". A title or message without text
     * becomes an empty string. A field that is not an object throws JSONException, which is
     * logged, and the fields gathered so far are returned.
     */
    private JSONObject parseContent(JSONObject contentObj) {
        JSONObject notificationObj = new JSONObject();

        try {
            JSONObject title = contentObj.has("title") ? contentObj.getJSONObject("title") : null;

            if (title != null)
                notificationObj.put("title", title.has("text") ? title.getString("text") : "");

            JSONObject message = contentObj.has("message") ? contentObj.getJSONObject("message") : null;

            if (message != null)
                notificationObj.put("message", message.has("text") ? message.getString("text") : "");

            JSONObject media = contentObj.has("media") ? contentObj.getJSONObject("media") : null;
            JSONObject actionObj = contentObj.has("action") ? contentObj.getJSONObject("action") : null;

            if (media != null) notificationObj.put("image", media.optString("url"));

            if (actionObj != null) {
                JSONObject urlObj = actionObj.optJSONObject("url");
                if (urlObj != null) {
                    JSONObject androidObj = urlObj.optJSONObject("android");
                    if (androidObj != null) {
                        notificationObj.put("url", androidObj.optString("text"));
                    }
                }

                JSONArray linksArray = actionObj.optJSONArray("links");

                applyLinkKeyValues(notificationObj, linksArray);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return notificationObj;
    }

    /**
     * Dispatches by clicked view id. The remove control starts a deferred delete, the snackbar
     * action cancels it by clearing selecting, banner and card tiles open their target, and an
     * inbox row goes to onInboxItemClick.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.lay_remove_from_list:
                    selectItem(v);
                    break;
                case R.id.snackbarAction:
                    selecting = false;
                    break;
                case R.id.pc_main_layout:
                    try {
                        JSONObject temp = (JSONObject) v.getTag();
                        if (temp != null) {
                            int pageTo;

                            // A tag "from" of 2 marks a banner and any other value a promotion
                            // card; both open page id 32 and differ only in the analytics they
                            // record.
                            if (temp.optInt("from") == 2) {
                                pageTo = 32;
                                trackEvent("NiniNudge_BannerClick", true);
                                AnalyticsLogger.getInstance().logPage(activity, screenName, "NiNi page banner click");
                            } else {
                                pageTo = 32;
                                trackEvent("NiniNudge_PromotioncardClick", true);
                                AnalyticsLogger.getInstance().logPage(activity, screenName, "NiNi page promotion card click");
                            }
                            // fromPageId is written into the tag object itself, so it stays set
                            // for later clicks on the same tile.
                            temp.put("fromPageId", 32);

                            // optString turns either a boolean true or the text "true" into
                            // "true", so both forms count as expired.
                            if ("true".equalsIgnoreCase(temp.optString("expired"))) {
                                activity.showMessage(activity.getString(R.string.notification_expired_try_again));
                                return;
                            }
                            activity.dispatchCallback(temp, pageTo, false);
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    break;
                case R.id.layout_inbox_content:
                    onInboxItemClick(v);

                default:
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Runs 200 ms later on the main thread. For an SDK inbox row it marks the message read in the
     * SDK and in the row, and pushes clicked and viewed events. It then either reports an expired
     * notification or hands the row to the host with page id 2. Server notifications skip the read
     * marking.
     */
    private void onInboxItemClick(View v) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            JSONObject jsonObject;
            try {
                jsonObject = (JSONObject) v.getTag();
                if (jsonObject != null) {
                    // Mark the message as read
                    if ("inbox".equalsIgnoreCase(jsonObject.optString("msg_type"))) {
                        // The row's id is the message id set in messageToJson; if the SDK no
                        // longer holds that message, the lookup gives null and the read marking is
                        // skipped.
                        CTInboxMessage msg = clevertapInbox.getInboxMessageForId(jsonObject.optString("id"));

                        if (msg != null) {
                            clevertapInbox.markReadInboxMessage(msg);
                            jsonObject.put("status", "V");
                            inboxAdapter.notifyDataSetChanged();
                            clevertapInbox.pushInboxNotificationClickedEvent(jsonObject.optString("id"));
                            clevertapInbox.pushInboxNotificationViewedEvent(jsonObject.optString("id"));
                        }
                    }

                    // The expiry check comes after the read marking, so an expired SDK message is
                    // still marked read.
                    if ("true".equalsIgnoreCase(jsonObject.optString("expired"))) {
                        activity.showMessage(activity.getString(R.string.notification_expired_try_again));
                    } else
                        activity.dispatchCallback(jsonObject, 2, false);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }, 200);
    }

    /**
     * The view tag must be an Integer position into the adapter's messages; any other tag type
     * throws ClassCastException, which onClick's catch logs. The snackbar shown by requestRefresh
     * sends its action click back to onClick.
     */
    private void selectItem(View v) throws JSONException {
        int index;
        index = (int) v.getTag();

        selectedItem = inboxAdapter.getMessages().get(index);
        // Deletion is deferred. showUndoOption gives the user a window, and RefreshTimer deletes
        // after 3 s only if selecting is still true. The snackbar button's click clears it to
        // cancel.
        selecting = true;

        startRefreshTimer();
        requestRefresh();
    }

    /**
     * Applies each kv entry in order, so a later entry overrides an earlier one. An entry may give
     * a field directly, as in {url:"x"}, or as a pair whose key matches case-insensitively and
     * whose value is an object with text, as in {key:"URL", value:{text:"y"}}. Within one entry
     * the pair form is applied after the direct form. Entries that are not objects, and pairs
     * whose value is not an object, are skipped.
     */
    private void copyKeyValues(JSONObject notificationObj, JSONArray keyValuesArray) throws JSONException {
        for (int t = 0; t < keyValuesArray.length(); t++) {
            JSONObject keyValueObj = keyValuesArray.optJSONObject(t);
            if (keyValueObj != null) {
                // Fields set directly on the entry
                if (keyValueObj.has("url"))
                    notificationObj.put("url", keyValueObj.optString("url"));

                if (keyValueObj.has("external"))
                    notificationObj.put("external", keyValueObj.optString("external"));

                if (keyValueObj.has("category"))
                    notificationObj.put("category", keyValueObj.optString("category"));

                if (keyValueObj.has("image"))
                    notificationObj.put("image", keyValueObj.optString("image"));

                // Fields given as key/value pairs
                if ("url".equalsIgnoreCase(keyValueObj.optString("key"))) {
                    JSONObject valueObj = keyValueObj.optJSONObject("value");
                    if (valueObj != null)
                        notificationObj.put("url", valueObj.optString("text"));
                }

                if ("external".equalsIgnoreCase(keyValueObj.optString("key"))) {
                    JSONObject valueObj = keyValueObj.optJSONObject("value");
                    if (valueObj != null)
                        notificationObj.put("external", valueObj.optString("text"));
                }

                if ("category".equalsIgnoreCase(keyValueObj.optString("key"))) {
                    JSONObject valueObj = keyValueObj.optJSONObject("value");
                    if (valueObj != null)
                        notificationObj.put("category", valueObj.optString("text"));
                }

                if ("image".equalsIgnoreCase(keyValueObj.optString("key"))) {
                    JSONObject valueObj = keyValueObj.optJSONObject("value");
                    if (valueObj != null)
                        notificationObj.put("image", valueObj.optString("text"));
                }
            }
        }
    }

    /**
     * Only the first element of links is read. A missing or empty links array, or a first element
     * without a kv array, leaves notificationObj unchanged.
     */
    private void applyLinkKeyValues(JSONObject notificationObj, JSONArray linksArray) throws JSONException {
        if (linksArray != null && linksArray.length() > 0) {
            JSONObject linksObj = linksArray.optJSONObject(0);
            if (linksObj != null) {
                JSONArray keyValuesArray = linksObj.optJSONArray("kv");
                if (keyValuesArray != null) {
                    copyKeyValues(notificationObj, keyValuesArray);
                }
            }
        }
    }

    /**
     * Asks the server to remove one notification, or all of them when ackObj is null (transid
     * "all"). It uses request code 2 so onApiResponse can clear and refetch the list on success.
     * The JSON body is concatenated from the MSISDN without "+" and the transid. The hash is the
     * SHA-512 hex of that body plus "&SALT=" and oddChars of the stored OAuth token, so the body
     * sent must be exactly the string that was hashed.
     */
    final void removeNotification(JSONObject ackObj) {
        String msisdn = pelnoraActivity.getMsisdn().replace("+", "");
        String transId = ackObj == null ? "all" : ackObj.optString("transid");

        String body = "{\"msisdn\":\"" + msisdn + "\",\"transid\":\"" + transId + "\"}";
        String accessToken = SecurePrefs.getInstance(pelnoraActivity).getString("oauth");

        HeaderMap headers = new HeaderMap();
        SignatureHelper signatureHelper = new SignatureHelper();
        String hashPayload = body + "&SALT=" + signatureHelper.oddChars(accessToken);
        String xImiHash = signatureHelper.sha512Hex(hashPayload);

        headers.putString("X-IMI-HASH", xImiHash);
        headers.putString("X-IMI-OAUTH", accessToken);
        headers.putString("X-IMI-SIGNATURE", signatureHelper.sha512Hex(hashPayload));
        headers.putString("X-IMI-CHANNEL", "ODP-PUSH");
        headers.putString("X-IMI-CHILD-LINENO", pelnoraActivity.getMsisdn().replace("+", ""));
        headers.putString("X-IMI-REQINIT", accessToken);
        headers.putString("X-IMI-TOKENID", accessToken);
        headers.putString("X-IMI-SERVICEKEY", "YOUR_SERVICE_KEY");

        ApiRequest apiRequest = new ApiRequest(pelnoraActivity, this);
        apiRequest.setExtraHeaders(headers);
        apiRequest.disableHashCheck();
        apiRequest.sendRequest(2, "notificationremove", body);
    }

    /**
     * Copies the objects into a list, sorts them by pushtime string in descending order and copies
     * them back; for example "B" sorts before "A". The order is by characters, not parsed time, so
     * it follows time only when every pushtime string uses a format whose text order matches time
     * order. Any failure, such as an element that is not an object, returns an empty array.
     */
    private JSONArray sortByPushTime(JSONArray array) {
        JSONArray sorted = null;
        try {
            sorted = new JSONArray();
            List<JSONObject> temp = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                temp.add(array.getJSONObject(i));
            }

            Collections.sort(temp, (obj1, obj2) -> {
                String pushTime1 = "";
                String pushTime2 = "";

                try {
                    pushTime1 = obj1.getString("pushtime");
                    pushTime2 = obj2.getString("pushtime");
                } catch (JSONException e) {
                    AppLogger.logException(e);
                }

                // Comparing the second against the first puts the newest first; a pushtime that
                // could not be read stays an empty string.
                return pushTime2.compareTo(pushTime1);
            });

            for (int i = 0; i < array.length(); i++) {
                sorted.put(temp.get(i));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            return new JSONArray();
        }

        return sorted;
    }

    /**
     * A failed notification or banner request still hides the loader and refreshes the empty
     * message, so the page does not stay in its loading state.
     */
    @Override
    public void onError2(int requestCode, String message) {
        super.onError2(requestCode, message);
        switch (requestCode) {
            case 1:
            case Inbox.requestCode:
                setLoadingVisible(false);
                updateEmptyState();
                break;
        }
    }

    /**
     * Routes replies by request code: 1 is the push-notification list, requestCode the banner/card
     * content, 2 the removal acknowledgement, and 3 a status reply that marks the selectedPosition
     * row read.
     */
    @Override
    public void onApiResponse(int requestCode, Object object, boolean fromCache, Object extra) {
        switch (requestCode) {
            case 1:
                try {
                    handleInboxResponse(object);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
            case Inbox.requestCode: {
                try {
                    setLoadingVisible(false);
                    // Copying ninipagetime into ninipagetime_local makes the next fetchBanners
                    // choose wsc 3 until the stored page time changes again.
                    SecurePrefs.getInstance(activity).putString("ninipagetime_local", SecurePrefs.getInstance(activity).getString("ninipagetime"));
                    JSONObject response = (JSONObject) object;

                    onBannerResponse(response);
                    SecurePrefs.getInstance(activity).putString("ninitabcontentrefresh", "n");

                    // refreshNini is reset only for a fresh network reply, not for one served from
                    // cache.
                    if (!fromCache) {
                        SecurePrefs.getInstance(activity).putString("refreshNini", "N");
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

                break;
            }

            case 3: {
                try {
                    JSONObject obj = new JSONObject(object.toString());

                    // Status "0" is the success value here and in the code-2 branch; any other
                    // status leaves the list untouched.
                    if (obj.optString("status").equalsIgnoreCase("0")) {
                        if (selectedPosition != -1) {
                            Object selectedObj = inboxAdapter.getMessages().get(selectedPosition);
                            if (selectedObj instanceof JSONObject) {
                                ((JSONObject) selectedObj).put("status", "V");
                                inboxAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

                break;
            }

            case 2:
                try {
                    if (object != null) {
                        JSONObject ackObj = new JSONObject(object.toString());
                        if (ackObj.optString("status").equalsIgnoreCase("0")) {
                            // On a successful removal the list is emptied at once and rebuilt by a
                            // new request-code-1 fetch. SDK messages reappear when that reply
                            // reaches handleInboxResponse and calls loadMessages.
                            inboxAdapter.clear();
                            inboxAdapter.notifyDataSetChanged();
                            updateEmptyState();

                            fetchCards();

                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;

        }
    }

    /**
     * Returns true only when the reply succeeds and carries a non-empty data array. A successful
     * reply with an empty data array still sets pendingMessages to an empty array, cancels all
     * expiry timers and reloads, so previously shown server notifications disappear. A reply
     * without a data key changes nothing.
     */
    private boolean handleInboxResponse(Object response) throws JSONException {
        setLoadingVisible(false);

        if (response == null) {
            return false;
        }

        JSONObject jsonObj = new JSONObject(response.toString());
        if (!AppUtils.isStatusSuccess(jsonObj)) {
            return false;
        }


        if (jsonObj.has("data")) {
            JSONArray allMsgJsonArray = jsonObj.optJSONArray("data");

            if (allMsgJsonArray != null && allMsgJsonArray.length() > 0) {
                // filterActive both filters the list and sets flags on the objects, and only the
                // survivors get expiry timers.
                pendingMessages = filterActive(allMsgJsonArray);
                scheduleExpiry(pendingMessages);
                loadMessages();
                return true;
            } else {
                pendingMessages = new JSONArray();
                scheduleExpiry(pendingMessages);
                loadMessages();
                return false;
            }
        }

        return false;
    }

    /**
     * Replaces all expiry timers with one ExpiryTimer per notification in array; the old ones are
     * cancelled first, so a second response does not leave duplicates running. Each timer runs for
     * the servertime-minus-pushtime interval when that is positive, otherwise for displaytime
     * minutes. Each timer ticks every expirytime minutes.
     */
    public void scheduleExpiry(JSONArray array) {
        CountDownTimer ct;

        try {
            if (expiryTimers.size() > 0) {
                for (int i = 0; i < expiryTimers.size(); i++) {
                    ct = (CountDownTimer) expiryTimers.get(i);
                    if (ct != null) ct.cancel();
                }
                expiryTimers.clear();
            }

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                String sTime = object.optString("servertime");
                String pTime = object.optString("pushtime");
                long sTimeMillis = AppUtils.parseDateTimeToMillis(sTime);
                long pTimeMillis = AppUtils.parseDateTimeToMillis(pTime);

                // Missing durations default to "0" and are written back into the object, which is
                // the same object held in pendingMessages and shown by the adapter.
                if (TextUtils.isEmpty(object.optString("displaytime"))) object.put("displaytime", "0");
                if (TextUtils.isEmpty(object.optString("expirytime"))) object.put("expirytime", "0");

                // Both durations must be integer strings; Integer.parseInt throws
                // NumberFormatException for anything else.
                int displayTimeDuration = Integer.parseInt(object.optString("displaytime")); // In minute(s)
                int expiryTimeDuration = Integer.parseInt(object.optString("expirytime")); // In minute(s)

                // Example: servertime 5 minutes after pushtime gives interval 300000, so the timer
                // runs 300000 ms. With pushtime at or after servertime and displaytime 10, it runs
                // 600000 ms instead. With expirytime 2 it ticks every 120000 ms.
                long interval = sTimeMillis - pTimeMillis;
                long displayTimeMilli = interval > 0 ? interval : displayTimeDuration * 60000;

                // The chosen length becomes ExpiryTimer's totalMillis, and interval is passed
                // unchanged as the starting age, even when it is zero or negative.
                ct = new ExpiryTimer(this, displayTimeMilli, expiryTimeDuration * 60000, object, interval, array);

                ct.start();
                expiryTimers.add(ct);
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Both SDK callbacks, initialisation and any change to the messages, trigger a full rebuild
     * through loadMessages.
     */
    @Override
    public void inboxDidInitialize() {
        loadMessages();
    }

    @Override
    public void inboxMessagesDidUpdate() {
        loadMessages();
    }

    /**
     * A second remove click within three seconds cancels the first countdown and restarts it.
     * selectItem has already overwritten selectedItem by then, so only the latest selection is
     * deleted.
     */
    private void startRefreshTimer() {
        try {
            if (refreshTimer != null) refreshTimer.cancel();
            refreshTimer = new RefreshTimer(this, 3000, 3000);
            refreshTimer.start();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Shows the undo snackbar with this fragment as its click listener.
     */
    private void requestRefresh()
    {
        pelnoraActivity.showSnackbarWithAction(0, this);
    }

    /**
     * The empty message is shown only when banners, cards and messages are all empty;
     * bannerAdapter and cardAdapter exist only after onViewCreated.
     */
    private void updateEmptyState() {
        if (bannerAdapter.getItemCount() > 0 || cardAdapter.getItemCount() > 0 || inboxAdapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void setLoadingVisible(boolean visible) {
        loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops every countdown and unregisters the SDK listener, so no timer or callback reaches this
     * fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            if (refreshTimer != null) refreshTimer.cancel();
            for (Object timer : expiryTimers) {
                if (timer != null) ((CountDownTimer) timer).cancel();
            }
            expiryTimers.clear();
            clevertapInbox.setCTNotificationInboxListener(null);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Only status_code "0" applies banners and cards. Any non-null reply still resizes the banner
     * strip to 130 dp and refreshes the empty message.
     */
    private void onBannerResponse(JSONObject response) {
        try {
            bannerList.getLayoutParams().height = activity.dpToPx(130);
            if (response != null) {
                if (response.optString("status_code").equalsIgnoreCase("0")) {
                    applyBanners(response, null);
                    applyCards(response, null);
                }

                updateEmptyState();
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Returns the ninibanners array when present, otherwise the jsonArray argument unchanged (null
     * from onBannerResponse). An empty array hides the strip; a missing key leaves its visibility
     * and items as they were.
     */
    private JSONArray applyBanners(JSONObject response, JSONArray jsonArray) throws JSONException {
        if (response.has("ninibanners")) {
            jsonArray = response.getJSONArray("ninibanners");
            if (jsonArray != null) {
                if (jsonArray.length() == 0)
                    bannerList.setVisibility(View.GONE);
                else {
                    bannerList.setVisibility(View.VISIBLE);
                    bannerAdapter.setItems(jsonArray);
                }
            }
            return jsonArray;
        }
        return jsonArray;
    }

    /**
     * Follows the same rules as applyBanners, for the cards key and the card grid.
     */
    private JSONArray applyCards(JSONObject response, JSONArray jsonArray) throws JSONException {
        if (response.has("cards")) {
            jsonArray = response.getJSONArray("cards");
            if (jsonArray != null) {
                if (jsonArray.length() == 0)
                    cardList.setVisibility(View.GONE);
                else {
                    cardList.setVisibility(View.VISIBLE);
                    cardAdapter.setItems(jsonArray);
                }
            }
            return jsonArray;
        }
        return jsonArray;
    }

    /**
     * Returns a new array of the notifications still inside their display window, setting expired
     * and justnow flags on each kept object. Entries without servertime or pushtime, and entries
     * that are not objects, are dropped. Age is servertime minus pushtime; an entry is kept when
     * its age is below displaytime minutes, and it is marked expired when its age exceeds
     * expirytime minutes.
     */
    public JSONArray filterActive(JSONArray arrayWithExpiry) {
        JSONArray activeArray = new JSONArray(); // Store active objects
        try {
            if (arrayWithExpiry != null && arrayWithExpiry.length() != 0) {
                for (int i = 0; i < arrayWithExpiry.length(); i++) {
                    JSONObject object = arrayWithExpiry.optJSONObject(i);
                    if (object != null) {
                        String sTime = object.optString("servertime");
                        String pTime = object.optString("pushtime");
                        AppLogger.logInfo("UPDATED PUSHTIME", pTime);

                        if (TextUtils.isEmpty(sTime) || TextUtils.isEmpty(pTime)) {
                            continue;
                        }

                        long sTimeMillis = AppUtils.parseDateTimeToMillis(sTime);
                        long pTimeMillis = AppUtils.parseDateTimeToMillis(pTime);

                        if (TextUtils.isEmpty(object.optString("displaytime"))) object.put("displaytime", "0");
                        if (TextUtils.isEmpty(object.optString("expirytime"))) object.put("expirytime", "0");

                        int displayTimeDuration = Integer.parseInt(object.optString("displaytime")) * 60000; // In ms
                        int expiryTimeDuration = Integer.parseInt(object.optString("expirytime")) * 60000; // In ms

                        // Example: displaytime 30 and expirytime 10 give 1800000 and 600000 ms. An
                        // age of 900000 is kept and marked expired; 30000 is kept, not expired and
                        // justnow; 2000000 is dropped. With displaytime 0, only a negative age is
                        // kept.
                        long interval = sTimeMillis - pTimeMillis;

                        if (interval < displayTimeDuration) {
                            try {
                                if (interval > expiryTimeDuration) {
                                    object.put("expired", true);
                                    AppLogger.logInfo("Inbox cashout", "Inbox cashout: displayTime: " + displayTimeDuration + ", pushtime: " + pTime + ", displayed, expired: " + expiryTimeDuration + " ,  true");
                                } else {
                                    object.put("expired", false);
                                    object.put("justnow", interval < 60000);
                                    AppLogger.logInfo("Inbox cashout", "Inbox cashout: displayTime: " + displayTimeDuration + ", pushtime: " + pTime + ", displayed, expired: " + expiryTimeDuration + " ,  false");
                                }
                            } catch (JSONException e) {
                                AppLogger.logException(e);
                            }
                            activeArray.put(object);
                        } else {
                            AppLogger.logInfo("Inbox cashout", "Inbox cashout: displayTime: " + displayTimeDuration + ", pushtime: " + pTime + ", not displayed");
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return activeArray;
    }

    public void trackEvent(String eventName, boolean includeName) {
        try {
            JSONObject obj = new JSONObject();

            obj.put("Loginmobilenumber", activity.getMsisdn());
            if (includeName) obj.put("Name", SecurePrefs.getInstance(activity).getString("nickname"));

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
