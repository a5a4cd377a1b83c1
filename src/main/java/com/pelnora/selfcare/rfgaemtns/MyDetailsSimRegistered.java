/*
 * Renders the "My Info" account screen as a fragment: a personal details card built from cached
 * profile JSON, a status section driven by `statusinfo.userstatuscode`, a detail-row list and a
 * promotional banner. Data arrives along several paths. Cached strings in `SecurePrefs` are read
 * on view creation and resume. Observer events feed `applyKycStatus`. Data-loader callbacks keyed
 * by `actionTag` feed the banner and the status card. A local broadcast triggers a fresh init
 * request through the host. Every callback reaches the hosting `Pelnora` through `host`, set in
 * `onAttach`. Listeners and receivers are registered in lifecycle pairs: create/detach,
 * onCreateView/onDestroyView and onViewCreated/onDestroyView.
 */
package com.pelnora.selfcare.rfgaemtns;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.ApiRequests;
import app.core.AppStringsManager;
import app.core.DeeplinkHandler;
import app.core.LocationTracker;
import app.core.ObserverRegistry;
import app.core.SecurePrefs;
import app.core.UserProfileManager;

import appsupport.AppConfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each callback assumes `onCreateView` has already bound the view fields. Status values decide
 * which of `blockedLayout` or `detailsLayout` is shown.
 */
public class MyDetailsSimRegistered extends Parent implements ResponseListener, View.OnClickListener, ObserverRegistry.Observer, ActionCallback, ActionListener, UserProfileManager.ProfileListener {
    /**
     * Built from `host` in `onCreate`, not from the inflater passed to `onCreateView`, and used
     * for every row this fragment inflates.
     */
    private LayoutInflater inflater;
    /**
     * `listContainer` holds the rows from `addDetailRows`, while `personalDetailsLayout` holds the
     * six profile rows from `populateProfile`.
     */
    private LinearLayout listContainer, personalDetailsLayout, blockedLayout, detailsLayout;
    private Pelnora host;
    private TextView actionButton, detailsMessage, blockedMessage;
    private ImageView refreshIcon, callIcon, statusIcon, blockedIcon, detailsIcon;
    private View sectionView, bannerView;
    private CustomTextView titleText;
    private int defaultStatus = 4;

    public static MyDetailsSimRegistered newInstance() {
        return new MyDetailsSimRegistered();
    }

    /**
     * Updates the KYC status section from the response.
     */
    private void applyKycStatus(JSONObject jObj, String tag) {
        // Both preference writes happen before any view work, so they persist even if the view
        // updates below throw and are logged.
        try {
            SecurePrefs.getInstance(host).putString("kycrefresh", "n");
            SecurePrefs.getInstance(activity).putString("profile_status", jObj.optString("status"));

            // The section is shown even when `statusinfo` is absent. In that case no other view
            // changes.
            sectionView.setVisibility(View.VISIBLE);
            if (jObj.has("statusinfo")) {
                JSONObject statusJSON = jObj.getJSONObject("statusinfo");
                // Codes are matched as strings, so a numeric `userstatuscode` in the JSON still
                // compares via `optString`. For example, 500 becomes "500". Any code outside 500
                // and 0–3 skips this chain and leaves the title and button as they were.
                if ("500".equalsIgnoreCase(statusJSON.optString("userstatuscode"))) {
                    if (!TextUtils.isEmpty(statusJSON.optString("title"))) {
                        titleText.setText(statusJSON.optString("title"));
                        titleText.setVisibility(View.VISIBLE);
                    } else {
                        titleText.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(statusJSON.optString("message"))) {
                        blockedMessage.setText(statusJSON.optString("message"));
                        blockedMessage.setVisibility(View.VISIBLE);
                    } else {
                        blockedMessage.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(statusJSON.optString("btntxt"))) {
                        actionButton.setText(statusJSON.optString("btntxt"));
                        actionButton.setVisibility(View.VISIBLE);
                        // The whole `statusinfo` object rides on the button so `onClick`
                        // (`R.id.imgicon`) can pass it to `DeeplinkHandler`. The button keeps any
                        // tag from an earlier call when no `btntxt` is sent.
                        actionButton.setTag(statusJSON);
                    } else {
                        actionButton.setVisibility(View.GONE);
                    }
                    // Code 500 shows the status icon. Codes 1, 2 and 3 hide it, and code 0 leaves
                    // it in its previous state.
                    statusIcon.setVisibility(View.VISIBLE);
                } else if ("0".equalsIgnoreCase(statusJSON.optString("userstatuscode"))) {
                    if (!TextUtils.isEmpty(statusJSON.optString("title"))) {
                        titleText.setText(statusJSON.optString("title"));
                        titleText.setVisibility(View.VISIBLE);
                    } else {
                        titleText.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(statusJSON.optString("message"))) {
                        blockedMessage.setText(statusJSON.optString("message"));
                        blockedMessage.setVisibility(View.VISIBLE);
                    } else {
                        blockedMessage.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(statusJSON.optString("btntxt"))) {
                        actionButton.setText(statusJSON.optString("btntxt"));
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setTag(statusJSON);
                    } else {
                        actionButton.setVisibility(View.GONE);
                    }
                } else if ("1".equalsIgnoreCase(statusJSON.optString("userstatuscode"))) {
                    if (!TextUtils.isEmpty(statusJSON.optString("title"))) {
                        titleText.setText(statusJSON.optString("title"));
                        titleText.setVisibility(View.VISIBLE);
                    } else {
                        titleText.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(statusJSON.optString("message"))) {
                        blockedMessage.setText(statusJSON.optString("message"));
                        blockedMessage.setVisibility(View.VISIBLE);
                    } else {
                        blockedMessage.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(statusJSON.optString("btntxt"))) {
                        actionButton.setText(statusJSON.optString("btntxt"));
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setTag(statusJSON);
                    } else {
                        actionButton.setVisibility(View.GONE);
                    }
                    statusIcon.setVisibility(View.GONE);
                } else if ("2".equalsIgnoreCase(statusJSON.optString("userstatuscode"))) {
                    statusIcon.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(statusJSON.optString("title"))) {
                        titleText.setText(statusJSON.optString("title"));
                        titleText.setVisibility(View.VISIBLE);
                    } else {
                        titleText.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(statusJSON.optString("message"))) {
                        blockedMessage.setText(statusJSON.optString("message"));
                        blockedMessage.setVisibility(View.VISIBLE);
                    } else {
                        blockedMessage.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(statusJSON.optString("btntxt"))) {
                        actionButton.setText(statusJSON.optString("btntxt"));
                        actionButton.setVisibility(View.VISIBLE);
                        // Codes 2 and 3 also restyle the button with the rounded background and
                        // white text. Other codes keep whatever styling the button already has.
                        actionButton.setBackground(getResources().getDrawable(R.drawable.btn_corner));
                        actionButton.setTextColor(getResources().getColor(R.color.white_color));
                        actionButton.setTag(statusJSON);
                    } else {
                        actionButton.setVisibility(View.GONE);
                    }
                } else if ("3".equalsIgnoreCase(statusJSON.optString("userstatuscode"))) {
                    if (!TextUtils.isEmpty(statusJSON.optString("title"))) {
                        titleText.setText(statusJSON.optString("title"));
                        titleText.setVisibility(View.VISIBLE);
                    } else {
                        titleText.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(statusJSON.optString("message"))) {
                        blockedMessage.setText(statusJSON.optString("message"));
                        blockedMessage.setVisibility(View.VISIBLE);
                    } else {
                        blockedMessage.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(statusJSON.optString("btntxt"))) {
                        actionButton.setText(statusJSON.optString("btntxt"));
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.btn_corner));
                        actionButton.setTextColor(ContextCompat.getColor(activity, R.color.white_color));
                        actionButton.setTag(statusJSON);
                    } else {
                        actionButton.setVisibility(View.GONE);
                    }
                    statusIcon.setVisibility(View.GONE);
                }
                // This check is separate from the chain above, so code 4 changes only the layouts
                // and message. Every other value, including unknown codes, takes the details
                // branch.
                if (("4").equalsIgnoreCase(statusJSON.optString("userstatuscode"))) {
                    detailsLayout.setVisibility(View.GONE);
                    blockedLayout.setVisibility(View.VISIBLE);
                    // Sets the text even when `message` is empty and still makes the view visible,
                    // unlike the checked branches above.
                    blockedMessage.setText(statusJSON.optString("message"));
                    blockedMessage.setVisibility(View.VISIBLE);
                } else {
                    detailsLayout.setVisibility(View.VISIBLE);
                    blockedLayout.setVisibility(View.GONE);
                    // In this branch `blockedLayout` is hidden, so the message shown to the user
                    // is the copy placed in `detailsMessage`.
                    detailsMessage.setText(statusJSON.optString("message"));
                    detailsMessage.setVisibility(View.VISIBLE);
                    // Clears the earlier rows first, so repeated status events replace the list
                    // instead of appending to it.
                    if (listContainer != null) {
                        listContainer.removeAllViews();
                    }
                    JSONArray detailsArray = jObj.optJSONArray("details");
                    if (detailsArray != null) {
                        addDetailRows(statusJSON, detailsArray);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Renders cached SIM registration details into the same title and list used by the status
     * section. The whole object is passed as the status source, so a clickable row reads
     * `statusmsg` from this object.
     */
    private void applySimRegDetails(JSONObject jObj) {
        try {
            sectionView.setVisibility(View.VISIBLE);
            JSONArray detailsArray = jObj.optJSONArray("details");
            if (detailsArray != null) {
                // Only runs when `details` is an array. Otherwise the section is shown with the
                // title untouched.
                if (!TextUtils.isEmpty(jObj.optString("sectionname"))) {
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText(jObj.optString("sectionname"));
                } else {
                    titleText.setVisibility(View.GONE);
                }
                // Unlike `applyKycStatus`, the list is not cleared here, so rows are added after
                // any already present.
                addDetailRows(jObj, detailsArray);
            }
        } catch (JSONException e) {
            // Wraps the JSON error as unchecked. `loadSimRegDetailsFromCache` catches `Exception`,
            // so on that path it is logged, not thrown.
            throw new RuntimeException(e);
        }
    }

    /**
     * Renders the profile string stored in preferences. An empty value leaves the card as it is,
     * and malformed JSON is logged.
     */
    private void loadProfileFromCache() {
        String profileStr = SecurePrefs.getInstance(host).getString("profileData");
        if (!TextUtils.isEmpty(profileStr)) {
            try {
                populateProfile(new JSONObject(profileStr));
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }
    }

    private void loadSimRegDetailsFromCache() {
        // The cached key differs from the B2B request path in `onCreateView`. This method runs
        // only for users whose `b2busertype` does not match `AppConfig.B2B_USER_TYPE`.
        String detailsJSONStr = SecurePrefs.getInstance(host).getString("b2bsimregdetails");
        if (!TextUtils.isEmpty(detailsJSONStr)) {
            try {
                applySimRegDetails(new JSONObject(detailsJSONStr));
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }


    @Override
    public void onApiResponse(int screenTag, Object jsonObject, boolean fromCache, Object tag) {
        // Only screen tag 3 is handled, which is the tag `onClick` passes to `verifyEmail`. Other
        // tags are ignored.
        switch (screenTag) {
            case 3:
                try {
                    host.handleStatusResponse(jsonObject);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
        }
    }

    @Override
    public void onEvent(JSONObject jObj, String tag) {
        AppLogger.logInfo("MYDETAILS", "MYDETAILS: " + jObj);

        // The `tag` string is passed along, but `applyKycStatus` does not read it.
        applyKycStatus(jObj, tag);
    }

    @Override
    public void onError(String jsonObject, int tag) {

    }


    /**
     * Builds six label/value rows in a fixed order: nickname, date of birth, gender, alternate
     * number, e-mail, address. `updateAddressValue` depends on the address row staying last.
     */
    public void populateProfile(JSONObject jObj) {
        try {
            // Clearing first lets this run on every `onResume` and profile callback without
            // stacking duplicate rows.
            personalDetailsLayout.removeAllViews();
            refreshIcon.setVisibility(View.VISIBLE);
            JSONArray detailsArray = new JSONArray();
            // Row 1
            JSONObject nickNameJSON = new JSONObject();
            nickNameJSON.put("name", getString(R.string.profile_nickname));
            nickNameJSON.put("value", jObj.optString("nickname"));
            detailsArray.put(nickNameJSON);

            //Row 2
            JSONObject dobJSON = new JSONObject();
            dobJSON.put("name", getString(R.string.date_of_birth));
            dobJSON.put("value", jObj.optString("dob"));
            detailsArray.put(dobJSON);
            //Row 3
            JSONObject genderJSON = new JSONObject();
            genderJSON.put("name", getString(R.string.gender));
            genderJSON.put("value", jObj.optString("gender"));
            detailsArray.put(genderJSON);
            //Row 4
            JSONObject altNumberJSON = new JSONObject();
            // Only this label goes through `AppStringsManager` under the key "altnumber", with the
            // resource passed in. The other labels come straight from string resources.
            altNumberJSON.put("name", AppStringsManager.getInstance().getStringOrResource(activity, "altnumber", R.string.alternate_number));
            altNumberJSON.put("value", jObj.optString("altno"));
            detailsArray.put(altNumberJSON);

            // Row 5
            JSONObject emailJSON = new JSONObject();
            emailJSON.put("name", getString(R.string.email_address));
            emailJSON.put("value", jObj.optString("emailid"));
            // Only the e-mail row carries this key. For the other rows `optString` returns "", so
            // they always get the default layout.
            emailJSON.put("is_email_verified", jObj.optString("is_email_verified"));
            detailsArray.put(emailJSON);
            //Row 6
            JSONObject addr1JSON = new JSONObject();
            addr1JSON.put("name", getString(R.string.address));
            addr1JSON.put("value", jObj.optString("homeaddr"));
            detailsArray.put(addr1JSON);

            for (int i = 0; i < detailsArray.length(); i++) {
                JSONObject rowJSON = detailsArray.getJSONObject(i);
                int layoutRes;
                // A value of "N", in any case, selects the not-verified layout. Any other value,
                // including a missing one, uses the plain layout.
                if ("N".equalsIgnoreCase(rowJSON.optString("is_email_verified"))) {
                    layoutRes = R.layout.item_profileemailnotverified_layout;
                } else {
                    layoutRes = R.layout.item_profiledetails_layout;
                }
                View itemRow = inflater.inflate(layoutRes, personalDetailsLayout, false);
                TextView titleView = itemRow.findViewById(R.id.title);

                TextView valueView = itemRow.findViewById(R.id.value);
                TextView value1View = itemRow.findViewById(R.id.value1);
                // `value1` exists only in the not-verified layout. Tapping it sends the verify
                // request handled under `R.id.value1` in `onClick`.
                if (value1View != null) {
                    value1View.setOnClickListener(this);
                }
                titleView.setText(rowJSON.optString("name"));
                // Blank values and the literal text "null" (after trimming) both show the dashed
                // placeholder. For example, an `altno` of " null " shows dashes instead of the
                // word.
                if (!TextUtils.isEmpty(rowJSON.optString("value").trim()) && !"null".equalsIgnoreCase(rowJSON.optString("value").trim())) {
                    valueView.setText(rowJSON.optString("value"));
                } else {
                    valueView.setText(" ------------------");
                }
                personalDetailsLayout.addView(itemRow);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    // Updates the value of the address row
    public void updateAddressValue(String addressValue) {
        try {
            // Assumes the address row is the last child. The title check guards against the layout
            // having been rebuilt with some other row last.
            if (personalDetailsLayout != null && personalDetailsLayout.getChildCount() > 0) {
                View lastRow = personalDetailsLayout.getChildAt(personalDetailsLayout.getChildCount() - 1);
                if (lastRow != null) {
                    View label = lastRow.findViewById(R.id.title);
                    // Compares against the localized address string, so it matches only the label
                    // `populateProfile` wrote with the same resource.
                    if (label != null && ((TextView) label).getText().toString().equalsIgnoreCase(activity.getString(R.string.address))) {
                        TextView valueHolder = lastRow.findViewById(R.id.value);
                        valueHolder.setText(addressValue);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onError2(int status, String jsonObject) {


    }

    @Override
    public void onEvent(int code, Object jsonObject) {

    }

    @Override
    public void onStatusEvent(int status, Object jsonObject) {

    }

    @Override
    public void onDataLoaded(Object jsonArr, int actionTag, boolean isSuccess, String message, Object tag, Object tagS) {
        // The cast applies to both branches, and a null array is handled by each branch.
        JSONArray arr = (JSONArray) jsonArr;
        // Action tag 2 is the banner request from `showBanner` in `onCreateView`. Any other tag is
        // treated as the status-card data.
        if (actionTag == 2) {
            if (arr == null || arr.length() <= 0) {
                bannerView.setVisibility(View.GONE);
            } else {
                bannerView.setVisibility(View.VISIBLE);
                JSONObject object = arr.optJSONObject(0);
                if (object != null) {
                    // Only the first banner entry is used. Its object becomes the tag that
                    // `onClick` (`R.id.csview`) passes to `dispatchCallback`.
                    callIcon.setTag(object);
                    ImageLoader.loadImageWithError(activity, object.optString("img"), callIcon, R.drawable.banner_placeholder);
                }
            }
        } else {
            if (arr != null && arr.length() > 0) {
                // The request tag must be a `JSONObject`. Its `userstatuscode` decides which card
                // `bindStatusCard` fills, and only the first array element is used.
                JSONObject jObj = (JSONObject) tag;
                bindStatusCard(jObj, arr.optJSONObject(0));  // KYC/Status Update
            }
        }
    }

    @Override
    public void onDataError(String msg, int actionTag, JSONObject jObj) {
        try {
            // Mirrors `onDataLoaded`: a banner error hides the banner, and any other error hides
            // both status icons but leaves their messages.
            if (actionTag == 2) {
                bannerView.setVisibility(View.GONE);
            } else {
                blockedIcon.setVisibility(View.GONE);
                detailsIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public void onProfileLoaded(JSONObject data) {
        populateProfile(data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the fragment is hosted by Pelnora. Every other callback
        // relies on host being set here.
        host = (Pelnora) context;
    }

    @Override
    public void onClick(View view) {
        try {
            // Clicks are routed by view id. Any failure, including a missing tag payload, is
            // logged and not thrown.
            switch (view.getId()) {
                case R.id.value1: // Verify the e-mail address
                    // Tag 3 routes the reply to `onApiResponse`, which passes it to
                    // `host.handleStatusResponse`.
                    ApiRequests.getInstance().verifyEmail(host, 3, MyDetailsSimRegistered.this, AppUtils.validateAndNormalizeMsisdn(host, host.getMsisdn(), false));
                    break;
                case R.id.refresh:
                    host.openUnifiedProfile();
                    break;
                case R.id.csview:
                case R.id.icon:
                    // Both ids carry the `JSONObject` tag set in `onDataLoaded` or
                    // `bindStatusCard`. It is null when no data was ever bound.
                    host.dispatchCallback(view.getTag(), 30, false);
                    break;
                // This id belongs to `actionButton`. Its tag is the `statusinfo` object from
                // `applyKycStatus`, and a click is ignored until one has been set.
                case R.id.imgicon:
                    Object tag = view.getTag();
                    if (tag != null) {
                        DeeplinkHandler.getInstance(host).handleBannerClick(tag, 30, false);
                    }
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Re-requests the "MyInfo" init data with tag 7 whenever a `refreshkyc` broadcast arrives
     * while a view is alive.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The action is compared case-insensitively. Other actions are ignored, though the
                // filter admits only this one.
                if (context != null && intent != null && "com.pelnora.selfcare.refreshkyc".equalsIgnoreCase(intent.getAction())) {
                    host.startInitRequest("MyInfo", "", 7);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `host` is already set here because `onAttach` runs before `onCreate`.
        inflater = LayoutInflater.from(host);
        // Paired with `removeListener` in `onDetach`, so profile updates arrive across view
        // recreations for as long as the fragment is attached.
        UserProfileManager.getInstance().addListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation so the layout and the labels below resolve in the current
        // language.
        AppUtils.toggleLanguage(activity);
        View rootView = inflater.inflate(R.layout.fragment_mydetailssimregistered, container, false);
        AnalyticsEvents.getInstance().sendPageview(activity, "My Account- Registration Details");
        sectionView = rootView.findViewById(R.id.sectionview);
        blockedLayout = rootView.findViewById(R.id.blockedlayout);
        detailsLayout = rootView.findViewById(R.id.detailslayout);
        listContainer = rootView.findViewById(R.id.inflatelayout);
        bannerView = rootView.findViewById(R.id.banner_layout);

        actionButton = rootView.findViewById(R.id.imgicon);
        actionButton.setOnClickListener(this);
        // Both sub-layouts reuse the ids `message` and `icon`, so each lookup is scoped to its own
        // layout to bind the right copy.
        blockedMessage = blockedLayout.findViewById(R.id.message);
        blockedIcon = blockedLayout.findViewById(R.id.icon);
        detailsIcon = detailsLayout.findViewById(R.id.icon);
        detailsMessage = detailsLayout.findViewById(R.id.message);

        personalDetailsLayout = rootView.findViewById(R.id.detailsview);
        callIcon = rootView.findViewById(R.id.csview);
        callIcon.setOnClickListener(this);

        refreshIcon = rootView.findViewById(R.id.refresh);
        refreshIcon.setOnClickListener(this);
        titleText = rootView.findViewById(R.id.statustitle);
        statusIcon = rootView.findViewById(R.id.statusicon);

        // Removed in onDestroyView, so status events reach only the views of this view.
        ObserverRegistry.getInstance().addObserver(this);
        // B2B users fetch fresh settings through the host, while others render the cached SIM
        // registration JSON at once.
        if (SecurePrefs.getInstance(activity).getString("b2busertype").equalsIgnoreCase(AppConfig.B2B_USER_TYPE)) {
            host.submitForNumber("settings", 7);
        } else {
            loadSimRegDetailsFromCache();
        }
        // All four status views start hidden. Later status callbacks decide which of them to
        // reveal.
        detailsMessage.setVisibility(View.GONE);
        detailsIcon.setVisibility(View.GONE);
        blockedMessage.setVisibility(View.GONE);
        blockedIcon.setVisibility(View.GONE);
        AnalyticsLogger.getInstance().logPage(host, "User Location: My Info Page", LocationTracker.getInstance().setActivity(host).getAddress());
        // Banner type 2 with this fragment as listener, so results return to `onDataLoaded` or
        // `onDataError` under action tag 2.
        activity.showBanner(2, 95, null, this, true, false, false);
        // `onResume` also loads the cache right after this on first display. `populateProfile`
        // clears the card, so the second pass only redraws it.
        loadProfileFromCache();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Each unregister step has its own try block, so a failure in the first one does not skip
        // removal of the profile listener.
        try {
            // unregister
            LocalBroadcastManager.getInstance(host).unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            UserProfileManager.getInstance().removeListener(this);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up profile data that other screens may have cached while this one was paused.
        loadProfileFromCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so each view registers it once.
        IntentFilter filter = new IntentFilter();
        // Only this action reaches `refreshReceiver`, which checks it again.
        filter.addAction("com.pelnora.selfcare.refreshkyc");
        // register
        LocalBroadcastManager.getInstance(host).registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the observer before the receiver, so no status event or refresh broadcast
        // touches views that are being destroyed.
        ObserverRegistry.getInstance().removeObserver(this);
        try {
            LocalBroadcastManager.getInstance(host).unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * `jObj` is the request tag that selects the card by `userstatuscode`, and `dataJSON` supplies
     * `img` and `shorttext`. Code 4 fills the blocked card, and any other code fills the details
     * card.
     */
    private void bindStatusCard(JSONObject jObj, JSONObject dataJSON) {
        if (dataJSON != null) {
            String image = dataJSON.optString("img");
            String message = dataJSON.optString("shorttext");
            if ("4".equalsIgnoreCase(jObj.optString("userstatuscode"))) {
                // `shorttext` is rendered as legacy-mode HTML, so markup in the text is formatted,
                // not shown raw.
                blockedMessage.setText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY));
                if (TextUtils.isEmpty(message)) {
                    // An empty message uses `INVISIBLE`, not `GONE`, so the card keeps its height
                    // and layout.
                    blockedMessage.setVisibility(View.INVISIBLE);
                } else {
                    blockedMessage.setVisibility(View.VISIBLE);
                }
                // Only absolute http or https URLs show the icon. A missing `img` gives "" from
                // `optString`, which hides it. A tapped icon routes through `R.id.icon` in
                // `onClick`.
                if (image.startsWith("http://") || image.startsWith("https://")) {
                    blockedIcon.setVisibility(View.VISIBLE);
                    blockedIcon.setTag(dataJSON);
                    blockedIcon.setOnClickListener(this);
                    ImageLoader.loadImageWithError(activity, image, blockedIcon, R.drawable.bf_bgdata_banner);
                    blockedIcon.invalidate();
                } else {
                    blockedIcon.setVisibility(View.GONE);
                }
            } else {
                detailsMessage.setText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY));
                if (TextUtils.isEmpty(message)) {
                    detailsMessage.setVisibility(View.INVISIBLE);
                } else {
                    detailsMessage.setVisibility(View.VISIBLE);
                }
                if (image.startsWith("http://") || image.startsWith("https://")) {
                    detailsIcon.setVisibility(View.VISIBLE);
                    detailsIcon.setTag(dataJSON);
                    detailsIcon.setOnClickListener(this);
                    ImageLoader.loadImageWithError(activity, image, detailsIcon, R.drawable.bf_bgdata_banner);
                    detailsIcon.invalidate();
                } else {
                    detailsIcon.setVisibility(View.GONE);
                }

            }
        }

    }


    /**
     * Adds one row per entry of `detailsArray` to `listContainer`. A row with `click` set to "Y"
     * shows `statusJSON`'s `statusmsg` as its subtitle instead of a value.
     */
    private void addDetailRows(JSONObject statusJSON, JSONArray detailsArray) throws JSONException {
        for (int i = 0; i < detailsArray.length(); i++) {
            // Throws `JSONException` if an entry is not an object. This aborts the rest of the
            // loop, and the caller handles the exception.
            JSONObject detailObj = detailsArray.getJSONObject(i);

            View itemRow = inflater.inflate(R.layout.item_emptydetails_layout, listContainer, false);

            TextView titleView = itemRow.findViewById(R.id.title);
            TextView subtitleView = itemRow.findViewById(R.id.subtitle);
            TextView valueView = itemRow.findViewById(R.id.value);

            if (detailObj != null) {
                titleView.setText(detailObj.optString("name"));
                // Clickable rows never set a value text. They only add drawable padding, so the
                // row's layout defaults decide what the value shows.
                if ("Y".equalsIgnoreCase(detailObj.optString("click"))) {
                    valueView.setCompoundDrawablePadding(10);
                    subtitleView.setText(statusJSON.optString("statusmsg"));
                    // The subtitle is hidden when `statusmsg` is empty or absent, so the row
                    // collapses to the title.
                    if (TextUtils.isEmpty(statusJSON.optString("statusmsg"))) {
                        subtitleView.setVisibility(View.GONE);
                    } else {
                        subtitleView.setVisibility(View.VISIBLE);
                    }
                } else {

                    // A missing or empty value shows " - ". For example, {"name":"ID"} renders as
                    // ID / " - ".
                    valueView.setText(TextUtils.isEmpty(detailObj.optString("value")) ? " - " : detailObj.optString("value"));
                }
            }
            // Rows are still inflated when the container is null, but they are dropped instead of
            // added.
            if (listContainer != null) {
                listContainer.addView(itemRow);
            }
        }
    }
}
