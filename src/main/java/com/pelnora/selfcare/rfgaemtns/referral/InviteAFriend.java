/*
 * Shows the given contacts in a checkable list and sends an invite to the checked ones. The
 * contacts and an optional empty message come from newInstance as plain fields; a non-empty
 * message replaces the list and search with that text. Search filters the full contact list into
 * the adapter, and clearing the field restores it. refreshSelection then recounts the checks and
 * syncs the select-all box and invite button. The invite button posts invitefriend as request type
 * 1 only when selectedCount is above zero. A promo banner strip loads alongside and is shown only
 * when it receives items.
 */
package com.pelnora.selfcare.rfgaemtns.referral;

import app.adapters.ContactAdapter;

import app.network.ApiRequest;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ActionListener;

import app.core.AnalyticsLogger;
import app.core.BannerLoader;
import app.core.SecurePrefs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.common.ContactDetails;
import com.pelnora.selfcare.controls.DynamicCustomizedBanners;
import com.pelnora.selfcare.dialogfragments.InviteFriendDialog;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
public class InviteAFriend extends Parent implements View.OnClickListener,
        ActionListener, DynamicCustomizedBanners.BannerClickListener,
        ActionCallback {
    private EditText ed_search;
    private ContactAdapter contactsAdapter;
    private TextView invitedbtn;
    private TextView selectedcount;
    private CheckBox selectAllBox;
    /**
     * Count of checked contacts in the adapter's current list. Only refreshSelection updates it,
     * and the invite button reads it.
     */
    private int selectedCount = 0;
    private DynamicCustomizedBanners banners;
    /**
     * Full contact list from newInstance. Search always filters this list, not the adapter's
     * current one.
     */
    private List contacts;
    /**
     * Non-empty means there are no contacts to show. onViewCreated then hides the search and shows
     * this text instead.
     */
    private String emptyMessage = "";

    /**
     * Results arrive in onDataLoaded or onDataError, since this fragment is the loader's listener.
     */
    private void loadBanners() {
        BannerLoader bLoader = new BannerLoader(activity);
        bLoader.setListener(this);
        bLoader.loadForBid(21, 90, "banners", 0, "");
    }

    /**
     * Both values are stored in fields, not in the fragment's arguments.
     */
    public static InviteAFriend newInstance(List contacts, String msg) {
        InviteAFriend obj = new InviteAFriend();
        obj.setContacts(contacts);
        obj.setEmptyMessage(msg);
        return obj;
    }

    /**
     * On status 0, logs the send and opens the success dialog with requestId set to the action.
     * That dialog's result comes to onEvent, which navigates back. Any other status shows
     * status_desc in a failure dialog with id -1.
     */
    private void handleInviteResponse(int action, JSONObject response) {
        String statusCode = response.optString("status_code");
        if (statusCode.equalsIgnoreCase("0")) {
            AnalyticsLogger.getInstance().logPage(activity,
                    "Invite A Friend", "SMS Sent");
            try {
                Bundle args = new Bundle();
                args.putInt("drawableId", R.drawable.illus_success);
                args.putString("headertitle", response.optString("headertitle"));
                args.putString("title", response.optString("title"));
                args.putString("msg", response.optString("msg"));
                args.putInt("requestId", action);
                InviteFriendDialog dialogFragment = InviteFriendDialog
                        .newInstance(args);
                dialogFragment.setResultListener(this);
                dialogFragment.show(activity.getSupportFragmentManager(),
                        "dialog");
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        } else {
            activity.showMessageDialog(R.drawable.illus_failure, "",
                    response.optString("status_desc"),
                    -1,
                    getString(R.string.btn_ok), "", this, null);
        }

    }

    /**
     * A random UUID without dashes gives 32 hex characters, a fresh value for each invite request.
     */
    private String generateTransactionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Sends only the contacts marked selected in the list the adapter currently returns. Each
     * entry holds name and msisdn. The reply comes back as action 1, and a failure while building
     * is only logged.
     */
    private void sendInvites() {
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("lang", activity.getLanguage());
            jsonParams.put("channel", "ODP");
            jsonParams.put("name", "testreferer");
            jsonParams.put("transid", generateTransactionId());
            // The refer link and code come from secure prefs under smslink and incode.
            jsonParams.put("referURL", SecurePrefs.getInstance(activity).getString("smslink"));
            jsonParams.put("refercode", SecurePrefs.getInstance(activity).getString("incode"));

            JSONArray emails = new JSONArray();
            for (int i = 0; i < contactsAdapter.getContacts().size(); i++) {
                if (((ContactDetails) contactsAdapter.getContacts().get(i)).getSelected()
                        .equalsIgnoreCase("true")) {
                    JSONObject cObj = new JSONObject();
                    cObj.put("name", ((ContactDetails) contactsAdapter.getContacts().get(i))
                            .getName());
                    cObj.put("msisdn", ((ContactDetails) contactsAdapter.getContacts().get(i))
                            .getNumber());
                    emails.put(cObj);
                }
            }
            jsonParams.put("data", emails);

            ApiRequest request = new ApiRequest(activity,
                    InviteAFriend.this);
            request.sendRequest(1, "invitefriend", jsonParams.toString());

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void setContacts(List contacts) {
        this.contacts = contacts;
    }

    private void setEmptyMessage(String msg) {
        emptyMessage = msg;
    }

    @Override
    public void onApiResponse(int action, Object response, boolean isOld,
                              Object resObj) {
        switch (action) {
            case 1:
                // The reply is cast straight to JSONObject before handling.
                handleInviteResponse(action, (JSONObject) response);
                break;
        }
    }

    /**
     * Recounts contacts whose selected flag is "true" in any case, then syncs the button and the
     * select-all box. The box listener is removed around each setChecked so that moving the box
     * does not call setAllSelected and overwrite every contact's choice. For example, 3 of 5
     * checked leaves the box off and the button blue, and 5 of 5 turns the box on. An empty list
     * runs both the zero branch and the equal branch and ends checked.
     */
    public void refreshSelection() {
        try {
            selectedCount = 0;
            // Before onViewCreated the adapter is null, and only the count is reset.
            if (contactsAdapter != null) {
                for (int i = 0; i < contactsAdapter.getContacts().size(); i++) {
                    if (((ContactDetails) contactsAdapter.getContacts().get(i)).getSelected()
                            .equalsIgnoreCase("true")) {
                        selectedCount += 1;
                    }
                }

                if (selectedCount > 0) {
                    invitedbtn.setBackground(ContextCompat.getDrawable(activity,R.drawable.blue_bg));
                } else {
                    invitedbtn.setBackground(ContextCompat.getDrawable(activity,R.drawable.custom_btn));
                    selectAllBox.setOnCheckedChangeListener(null);
                    selectAllBox.setChecked(false);
                    selectAllBox.setOnCheckedChangeListener(selectAllListener);
                }

                if (selectedCount < contactsAdapter.getContacts().size()) {
                    selectAllBox.setOnCheckedChangeListener(null);
                    selectAllBox.setChecked(false);
                    selectAllBox.setOnCheckedChangeListener(selectAllListener);
                }

                // Runs after the less-than check, so a full selection ends with the box checked.
                if (selectedCount == contactsAdapter.getContacts().size()) {
                    selectAllBox.setOnCheckedChangeListener(null);
                    selectAllBox.setChecked(true);
                    selectAllBox.setOnCheckedChangeListener(selectAllListener);
                }

                // The count is passed to the string as text.
                selectedcount.setText(activity.getString(R.string.inviteddos,
                        "" + selectedCount));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onEvent(int type, Object resObj) {
        // Every event navigates back, whatever its type.
        activity.navigateBack();
    }

    @Override
    public void onStatusEvent(int type, Object resObj) {

    }

    @Override
    public void onBannerClick(JSONObject item) {
        try {
            // Adds secid 1 before passing the banner on with callback id 24.
            item.put("secid", 1);
            activity.dispatchCallback(item, 24, false);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onDataLoaded(Object response,
                                    int bannerId, boolean fromCache, String exInfo, Object params, Object extra) {
        try {
            JSONArray arr = (JSONArray) response;
            // An empty array leaves the banner strip as it is. A non-array response fails the cast
            // and is only logged.
            if (arr.length() > 0) {
                banners.setItems(arr);
                banners.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onDataError(String message, int type, JSONObject params) {
        AppLogger.logInfo("Banners response", "Banners response: " + message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_invite:
                // selectedCount is only as current as the last refreshSelection call.
                if (selectedCount == 0) {
                    activity.showSnackbar(activity.getString(R.string.selctanyrecipents));
                } else {
                    sendInvites();
                }
                break;

            case R.id.searchbtn:

                // Blank or spaces-only text stops with a prompt rather than matching everything.
                String searchText = ed_search.getText().toString().trim();
                if (searchText.length() == 0) {
                    activity.showSnackbar(activity.getString(R.string.type_keyword_for_search));
                    return;
                }
                searchText = searchText.toLowerCase();
                List searchedContacts = new ArrayList();
                // Matches case-insensitively on name or number against the full list; for example,
                // 55 matches any number containing 55.
                for (int i = 0; i < contacts.size(); i++) {
                    ContactDetails cntctDetails = (ContactDetails) contacts.get(i);
                    if (cntctDetails.getName().toLowerCase()
                            .contains(searchText)
                            || cntctDetails.getNumber()
                            .toLowerCase().contains(searchText)) {
                        searchedContacts.add(cntctDetails);
                    }
                }
                // With no match, the adapter keeps its current list.
                if (searchedContacts.isEmpty()) {
                    activity.showSnackbar(activity.getString(R.string.no_results));
                } else {
                    if (contactsAdapter != null)
                        contactsAdapter.setContacts(searchedContacts);
                    // Recount, because the shown list changed.
                    refreshSelection();
                }
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View rootView = inflater.inflate(R.layout.invitefriendfragment,
                container, false);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            listener.updateToolbar(R.color.react500, true, true, getString(R.string.invite_youre_friends),
                    R.drawable.vector_shape_circle_blue);
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        contactsAdapter = new ContactAdapter(this, activity);
        View search_lly = rootView.findViewById(R.id.search_lly);
        ed_search = (EditText) rootView.findViewById(R.id.ed_search);
        RecyclerView contactsList = (RecyclerView) rootView
                .findViewById(R.id.lv_contacts);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        contactsList.setLayoutManager(llm);
        contactsList.setItemAnimator(new DefaultItemAnimator());
        contactsList.setAdapter(contactsAdapter);

        selectAllBox = (CheckBox) rootView.findViewById(R.id.selctall);
        selectAllBox.setOnCheckedChangeListener(selectAllListener);
        rootView.findViewById(R.id.searchbtn).setOnClickListener(this);
        TextView tv_noresults = (TextView) rootView.findViewById(R.id.tv_noresults);
        invitedbtn = (TextView) rootView.findViewById(R.id.tv_invite);
        invitedbtn.setOnClickListener(this);
        selectedcount = (TextView) rootView.findViewById(R.id.selectedcount);

        selectedcount.setText(activity.getString(R.string.inviteddos, "0"));

        // The keyboard search action takes the same path as the search button.
        ed_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onClick(rootView.findViewById(R.id.searchbtn));
                return true;
            }
            return false;
        });

        ed_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {

                    // Clearing the field restores the full list; any other edit waits for an
                    // explicit search.
                    if (s.length() == 0) {
                        contactsAdapter.setContacts(InviteAFriend.this.contacts);
                        refreshSelection();
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        });

        // With an empty message the adapter gets the contacts. Otherwise it is never given them,
        // and the list stays as the adapter starts.
        if (emptyMessage.isEmpty()) {
            contactsAdapter.setContacts(contacts);
            search_lly.setVisibility(View.VISIBLE);
            tv_noresults.setVisibility(View.GONE);
        } else {
            search_lly.setVisibility(View.GONE);
            tv_noresults.setText(emptyMessage);
            tv_noresults.setVisibility(View.VISIBLE);
        }

        banners = (DynamicCustomizedBanners) rootView.findViewById(R.id.banner);
        banners.setBannersParent(rootView);
        banners.setActivity(activity);
        banners.setOnBannersChildClickListener(this);
        banners.setViewChangeCallback(null);
        // The layout height and the banner's own height use the same scaled value.
        banners.getLayoutParams().height = activity.scaleToScreen(173);
        banners.setMHeight(activity.scaleToScreen(173));
        banners.setMWidth(activity.scaleToScreen(375));

        loadBanners();

        // The toolbar is set here on creation and again in onHiddenChanged when the fragment is
        // shown again.
        listener.updateToolbar(R.color.react500, true, true, getString(R.string.invite_youre_friends),
                R.drawable.vector_shape_circle_blue);
    }

    CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Passes the checked state as the string true or false, the same form that
            // refreshSelection and sendInvites compare against.
            contactsAdapter.setAllSelected(isChecked + "");
        }
    };

    @Override
    public void onError2(int callbackID, String errMsg) {
        // Errors for the invite request, callback 1, show as a snackbar; others go to the parent
        // handler.
        if (callbackID == 1) {
            activity.showSnackbar(errMsg);
        } else {
            super.onError2(callbackID, errMsg);
        }
    }
}
