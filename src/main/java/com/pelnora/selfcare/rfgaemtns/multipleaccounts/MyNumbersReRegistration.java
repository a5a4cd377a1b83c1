/*
 * Shows the user's linked sub-accounts in a list, taking them from a JSON string cached in
 * SecurePrefs under the activity's sub-account key, or else from a "get" manageSubAccount request
 * with request code 1. A response whose status_code is "0" is cached and then passed to
 * showSubAccounts. Any other status, or an API error, shows the message layout and hides the list.
 * The subAccounts array is shared between rendering and click handling: the title button picks the
 * manage or add flow by its length, and the remove icon finds its entry by position. Removal
 * results come back through onAccountUpdated, which overwrites the cache and renders again.
 */
package com.pelnora.selfcare.rfgaemtns.multipleaccounts;

import app.adapters.ContactListAdapter;

import ApiCallbacks.AccountUpdateListener;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.ApiRequests;
import app.core.SecurePrefs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.databinding.RelativeListBaseBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyNumbersReRegistration extends Parent implements View.OnClickListener,
        ResponseListener, AccountUpdateListener {

    /**
     * Inflated in onCreateView; every method that touches the UI reads through it, so those
     * methods need the view to exist.
     */
    private RelativeListBaseBinding binding;
    private ContactListAdapter adapter;
    /**
     * Holds the "subaccounts" array from the JSON last rendered, so onClick's position lookup
     * matches the rows the adapter was given.
     */
    private JSONArray subAccounts;

    /**
     * Stores the caller's "from" value as an argument; nothing in this class reads it back.
     */
    public static MyNumbersReRegistration newInstance(String from) {
        MyNumbersReRegistration fragment = new MyNumbersReRegistration();
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onArgumentsReady(Bundle bundle) {
        super.onArgumentsReady(bundle);
        // Reloads each time new arguments are delivered, so the list reflects the current cache.
        loadSubAccounts();
    }

    /**
     * A non-empty cached string renders at once with no network call; a null or empty cache sends
     * the request. Example: a cached "" takes the else branch and calls manageSubAccount.
     */
    private void loadSubAccounts() {
        try {
            SecurePrefs store = SecurePrefs.getInstance(activity);
            String cached = store.getString(activity.getSubAccountDetailsKey());
            if (cached != null) {
                if (!cached.isEmpty()) {
                    showSubAccounts(cached);
                } else {
                    // Request code 1 sends the reply to case 1 of onApiResponse.
                    ApiRequests.getInstance().manageSubAccount(activity, this, 1, new JSONObject(), "get", false);
                }
            } else {
                ApiRequests.getInstance().manageSubAccount(activity, this, 1, new JSONObject(), "get", false);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void setupRecyclerView() {
        adapter = new ContactListAdapter(activity, this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // The title button is the add/manage entry point.
            if (id == binding.titleText.getId()) {
                AnalyticsLogger.getInstance().logPage(activity, "My Numbers", "Add/manage account button clicked");
                // With zero entries there is nothing to manage, so the add dialog opens; with one
                // or more, the manage screen opens.
                if (subAccounts.length() != 0) {
                    activity.openManageAccounts();
                } else {
                    activity.showAddAccountDialog();
                }
            } else if (id == R.id.logo_image_2) {
                // The row position is read from the view's tag as an Integer, and any cast or
                // index failure is caught and logged below.
                int pos = (int) v.getTag();
                JSONObject json = subAccounts.getJSONObject(pos);
                // Passes this as the AccountUpdateListener, so the dialog's result comes back
                // through onAccountUpdated.
                activity.showRemoveAccountDialog(json, this);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onApiResponse(int requestCode, Object response, boolean success, Object errorData) {
        super.onApiResponse(requestCode, response, success, errorData);
        switch (requestCode) {
            case 1:
                JSONObject json;
                try {
                    json = new JSONObject(response.toString());
                    // Success is the string "0", compared without case. The cache is written
                    // before rendering, so a later loadSubAccounts can skip the network.
                    if (json.optString("status_code").equalsIgnoreCase("0")) {
                        SecurePrefs store = SecurePrefs.getInstance(activity);
                        store.putString(activity.getSubAccountDetailsKey(), json.toString());
                        showSubAccounts(json.toString());
                        return;
                    } else {
                        // On failure the message layout shows status_desc in footerText, and the
                        // button and the list are hidden.
                        binding.headerLayout.setMinimumHeight(activity.scaleToScreen(200));
                        binding.itemsLayout.setVisibility(View.VISIBLE);
                        binding.footerText.setText(json.optString("status_desc"));
                        binding.titleText.setVisibility(View.GONE);
                        binding.recyclerView.setVisibility(View.GONE);
                        return;
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                    return;
                }
            default:
        }
    }

    /**
     * Parses the full payload, sets the label or visibility of the title button, then picks
     * between the empty layout and the list.
     */
    private void showSubAccounts(String jsonString) {
        try {
            JSONObject root = new JSONObject(jsonString);
            subAccounts = root.optJSONArray("subaccounts");
            showButtonText(root);
            // With an empty array the adapter still receives it, and the message layout is shown;
            // the list's visibility is left as it was.
            if (subAccounts.length() == 0) {
                adapter.setContacts(subAccounts);
                binding.headerLayout.setMinimumHeight(activity.scaleToScreen(200));
                binding.itemsLayout.setVisibility(View.VISIBLE);
                return;
            }
            // With one or more entries the list is shown and the message layout is hidden, the
            // reverse of the empty branch.
            adapter.clearContacts();
            adapter.setContacts(subAccounts);
            binding.recyclerView.setVisibility(View.VISIBLE);
            binding.itemsLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The button label comes from "buttontxt"; a missing or empty value hides the button.
     */
    public void showButtonText(JSONObject data) {
        if (!data.optString("buttontxt").isEmpty()) {
            binding.titleText.setText(data.optString("buttontxt"));
            binding.titleText.setVisibility(View.VISIBLE);
        } else {
            binding.titleText.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        // Only the title button is wired here; the remove icons get this listener through the
        // adapter, which is built with this.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_mynumbers_reregstr, container, false);
        binding.titleText.setOnClickListener(this);
        AnalyticsEvents.getInstance().sendPageview(activity, "My Account - MY Numbers");
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before loadSubAccounts runs, because the cached path calls
        // adapter.setContacts straight away.
        setupRecyclerView();
        loadSubAccounts();
    }

    /**
     * Receives the full sub-account payload after a change, replaces the cache with it and redraws
     * from it.
     */
    @Override
    public void onAccountUpdated(String json) {
        SecurePrefs store = SecurePrefs.getInstance(activity);
        store.putString(activity.getSubAccountDetailsKey(), json);
        showSubAccounts(json);
    }

    @Override
    public void onError2(int apiId, String errorMessage) {
        super.onError2(apiId, errorMessage);
        binding.headerLayout.setMinimumHeight(activity.scaleToScreen(200));
        binding.itemsLayout.setVisibility(View.VISIBLE);
        binding.titleText.setVisibility(View.GONE);
        binding.recyclerView.setVisibility(View.GONE);
    }
}
