/*
 * Lists the signed-in number's linked numbers, with one action button plus remove and edit actions
 * on each row. It shares the cache key and the "get" manageSubAccount request (id 1) with
 * ManageAccountsFragment. A successful response is cached and then rendered by showAccounts.
 * Remove and edit dialogs report back through onAccountUpdated, which overwrites the cache with
 * the new data and renders it again.
 */
package com.pelnora.selfcare.rfgaemtns.multipleaccounts;

import ApiCallbacks.ResponseListener;
import ApiCallbacks.AccountUpdateListener;

import app.adapters.ContactListAdapter;

import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.ApiRequests;
import app.core.SecurePrefs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.databinding.ListBaseBinding;

import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyNumbers extends Parent implements View.OnClickListener, ResponseListener, AccountUpdateListener {

    private ListBaseBinding binding;
    /**
     * Holds the array from the last rendered response; onClick uses row tags to index into it.
     */
    private JSONArray subaccounts;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        AppUtils.toggleLanguage(activity);
        binding = DataBindingUtil.inflate(layoutInflater, 2131558596, viewGroup, false);
        binding.titleText.setOnClickListener(this);
        AnalyticsEvents.getInstance().sendPageview(activity, "My Account - MY Numbers");
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Loading runs both here and in onArgumentsReady, so it can happen twice. Each run uses
        // the cache when it holds data.
        loadAccounts();
    }

    @Override
    public void onArgumentsReady(Bundle bundle) {
        super.onArgumentsReady(bundle);
        loadAccounts();
    }

    private void loadAccounts() {
        try {
            String data = SecurePrefs.getInstance(activity).getString(activity.getSubAccountDetailsKey());
            // Unlike ManageAccountsFragment, both the null case and the empty case send the
            // request with false.
            if (data != null) {
                if (data.isEmpty())
                    ApiRequests.getInstance().manageSubAccount(activity, this, 1, new JSONObject(), "get", false);
                else
                    showAccounts(data);
            } else
                ApiRequests.getInstance().manageSubAccount(activity, this, 1, new JSONObject(), "get", false);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public void onApiResponse(int requestId, Object data, boolean fromCache, Object request) {
        super.onApiResponse(requestId, data, fromCache, request);
        if (requestId == 1) {
            try {
                JSONObject jsonObject = new JSONObject(data.toString());
                if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                    SecurePrefs.getInstance(activity).putString(activity.getSubAccountDetailsKey(), jsonObject.toString());
                    showAccounts(jsonObject.toString());
                } else {
                    // A failed status shows the empty layout with the server's status_desc and
                    // hides both the action button and the list.
                    binding.headerLayout.setMinimumHeight(activity.scaleToScreen(200));
                    binding.itemsLayout.setVisibility(View.VISIBLE);
                    binding.footerText.setText(jsonObject.optString("status_desc"));
                    binding.titleText.setVisibility(View.GONE);
                    binding.recyclerView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    private void showAccounts(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            subaccounts = jsonObject.optJSONArray("subaccounts");
            // The button text comes from "buttontxt"; an empty value hides the button.
            updateActionButton(jsonObject);
            // One row a linked number (ContactListAdapter): its remove and edit views come back to onClick with the row's index.
            ContactListAdapter adapter = new ContactListAdapter(activity, this);
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            binding.recyclerView.setAdapter(adapter);
            adapter.setContacts(subaccounts);
            // A non-empty list shows the rows. An empty list raises the header's minimum height
            // and shows the empty layout instead.
            if (subaccounts.length() != 0) {
                binding.recyclerView.setVisibility(View.VISIBLE);
                binding.itemsLayout.setVisibility(View.GONE);
                return;
            }
            binding.headerLayout.setMinimumHeight(activity.scaleToScreen(200));
            binding.itemsLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void updateActionButton(JSONObject object) {
        if (!object.optString("buttontxt").isEmpty()) {
            binding.titleText.setText(object.optString("buttontxt"));
            binding.titleText.setVisibility(View.VISIBLE);
        } else {
            binding.titleText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == 2131362005) {
                AnalyticsLogger.getInstance().logPage(activity, "My Numbers", "Add/manage account button clicked");
                // With no linked numbers the button opens the add dialog; otherwise it opens the
                // manage-accounts screen.
                if (subaccounts.length() == 0)
                    activity.showAddAccountDialog();
                else
                    activity.openManageAccounts();
            } else if (view.getId() == 2131362702) {
                // The tag is the row index. An out-of-range index makes getJSONObject throw, and
                // the exception is caught and logged below.
                int tag = (int) view.getTag();
                JSONObject jsonObject = subaccounts.getJSONObject(tag);
                activity.showRemoveAccountDialog(jsonObject, this);
            } else if (view.getId() == 2131363989) {
                int tag = (int) view.getTag();
                JSONObject jsonObject = subaccounts.getJSONObject(tag);
                activity.showEditAccountDialog(jsonObject, this);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onAccountUpdated(String data) {
        // The updated response is cached before rendering, so a later loadAccounts shows the same
        // list.
        SecurePrefs.getInstance(activity).putString(activity.getSubAccountDetailsKey(), data);
        showAccounts(data);
    }

    @Override
    public void onError2(int requestId, String error) {
        super.onError2(requestId, error);
        // An error shows the same empty state as a failed status but leaves footerText unchanged.
        binding.headerLayout.setMinimumHeight(activity.scaleToScreen(200));
        binding.itemsLayout.setVisibility(View.VISIBLE);
        binding.titleText.setVisibility(View.GONE);
        binding.recyclerView.setVisibility(View.GONE);
    }
}
