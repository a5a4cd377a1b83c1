/*
 * Shows the signed-in number's linked sub-accounts as an expandable list with a balance, offers
 * and registration details on each row, plus a banner strip. The account list comes from a
 * SecurePrefs cache under activity.getSubAccountDetailsKey(), or from a "get" manageSubAccount
 * request answered in onApiResponse under request id 1. Rows are JSONObjects shared with
 * BalanceAdapter. The fragment writes flags and fetched data into them, then notifies the adapter
 * by position. Tapping a row expands it, fetching its balance first when none is stored; request
 * ids 2 to 6 each route to one handler that writes the result into the row.
 */
package com.pelnora.selfcare.rfgaemtns.multipleaccounts;

import app.adapters.BalanceAdapter;

import ApiCallbacks.ActionCallback;
import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.ApiRequests;
import app.core.SecurePrefs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.browser.BrowserConfig;

import app.databinding.BannerListBindingBase;

import com.pelnora.selfcare.controls.DynamicCustomizedBanners;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageAccountsFragment extends Parent implements View.OnClickListener, ResponseListener, ActionListener, DynamicCustomizedBanners.BannerClickListener, ActionCallback {

    private BannerListBindingBase binding;
    /**
     * Set in onAttach by casting the host context, so the host must implement
     * Parent.ResultListener or the cast throws ClassCastException; it is used for every toolbar
     * update.
     */
    private Parent.ResultListener resultListener;
    /**
     * elapsedRealtime of the last accepted expand tap; only the expand case in onClick reads it.
     */
    private long lastClickTime = 0;
    /**
     * The array the adapter displays. Its objects are changed in place with isexpanded, isdisplay,
     * balance, supernet_offers, regsim, position and should_expand, so adapter rows see these
     * changes after a notify.
     */
    private JSONArray subaccounts;
    /**
     * Index of the single open row, or -1 when none is open; expandItem clears the old index so
     * that at most one row stays expanded.
     */
    private int expandedPosition = -1;
    /**
     * Toolbar title taken from the response's "pagetitle". It stays empty until data arrives and
     * is reused by onHiddenChanged.
     */
    private String pageTitle = "";
    private BalanceAdapter adapter;

    public static ManageAccountsFragment newInstance() {
        return new ManageAccountsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        resultListener = (Parent.ResultListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        binding = DataBindingUtil.inflate(layoutInflater, 2131558590, viewGroup, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        trackAccountEvent("Manageaccount_pageview", "", "");
        // The toolbar gets the current, possibly empty, title here; showAccounts sets it again
        // once pagetitle is known.
        resultListener.updateToolbar(2131101226, true, false, pageTitle, 2131230868);
        AnalyticsEvents.getInstance().sendPageview(activity, "Manage accounts");
        // The adapter must exist before loadAccounts, because a cached list goes straight to
        // showAccounts and refreshList, which use the adapter.
        setupRecyclerView();
        loadAccounts();
        setupBanners();
    }


    private void loadAccounts() {
        try {
            // A null value and an empty value both send a fresh request; they differ only in the
            // last argument to manageSubAccount. A non-empty string is parsed as a stored
            // response.
            String cached = SecurePrefs.getInstance(activity).getString(activity.getSubAccountDetailsKey());
            if (cached != null) {
                if (cached.isEmpty())
                    ApiRequests.getInstance().manageSubAccount(activity, this, 1, new JSONObject(), "get", false);
                else
                    showAccounts(cached);
            } else {
                ApiRequests.getInstance().manageSubAccount(activity, this, 1, new JSONObject(), "get", true);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void setupBanners() {
        binding.banners.setBannersParent(binding.getRoot());
        binding.banners.setActivity(activity);
        binding.banners.setOnBannersChildClickListener(this);
        binding.banners.setViewChangeCallback(null);
        binding.banners.setMHeight(activity.scaleToScreen(100));
        binding.banners.setMWidth(activity.scaleToScreen(351));
        // The fragment is passed as the listener here, so banner data comes back through
        // onDataLoaded or onDataError.
        activity.showBanner(2, 98, null, this, false, false, false);
    }


    private void setupRecyclerView() {
        adapter = new BalanceAdapter(activity, activity, this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        binding.recyclerView.setAdapter(adapter);
    }

    public void showAccounts(String json) {
        try {
            JSONObject response = new JSONObject(json);
            // A missing "subaccounts" key gives null, so the loop below throws; the exception is
            // caught and logged at the end of the method.
            subaccounts = response.optJSONArray("subaccounts");
            pageTitle = response.optString("pagetitle");
            resultListener.updateToolbar(2131101226, true, false, pageTitle, 2131230868);
            for (int i = 0; i < subaccounts.length(); i++) {
                JSONObject item = subaccounts.optJSONObject(i);
                // Rows start collapsed and hidden. The delayed pass below sets isdisplay to true.
                item.put("isexpanded", false);
                item.put("isdisplay", false);
            }
            expandedPosition = -1; // every row is closed, also when the page comes back (from a row's Buy packs, the unlock guide)
            refreshList();
            // After a second, show the items and fill in cached balances and offers
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    for (int i = 0; i < subaccounts.length(); i++) {
                        JSONObject item = subaccounts.optJSONObject(i);
                        item.put("isdisplay", true);
                        String currentLan = SecurePrefs.getInstance(activity).getString("language");

                        // The cache key joins the main number, the row's mobileno and the
                        // language. For example, main number M, row N and language L give
                        // "subaccount_balance_value-M-N-L", the same key onBalanceResponse writes.
                        String balanceJson = SecurePrefs.getInstance(activity).getString("subaccount_balance_value-" + activity.getMsisdn() + "-" + item.optString("mobileno") + "-" + currentLan);
                        // A non-empty stored string is parsed back and attached to the row, so the
                        // row shows its last known balance without a request.
                        if (!balanceJson.isEmpty()) {
                            item.put("balance", new JSONObject(balanceJson));
                        }

                        // The offers key is built the same way as the balance key and matches what
                        // onOffersResponse stores.
                        String offersJson = SecurePrefs.getInstance(activity).getString("subaccount_active_offers-" + activity.getMsisdn() + "-" + item.optString("mobileno") + "-" + currentLan);
                        if (!offersJson.isEmpty()) {
                            item.put("supernet_offers", new JSONObject(offersJson));
                        }
                    }
                    refreshList();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }, 1000);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void refreshList() {
        // Hands the whole array back to the adapter. onError2 also calls this to redraw every row
        // after a failed request.
        adapter.setItems(subaccounts);
    }

    /**
     * The new row is marked first and the previous one cleared after. If pos equals
     * expandedPosition, the row is left expanded and not cleared.
     */
    public void expandItem(JSONObject accObj, int pos) {
        try {
            accObj.put("isexpanded", true);
            adapter.notifyItemChanged(pos);
            // Example: row 2 is open and row 4 is tapped. Row 4 gets isexpanded true and is
            // redrawn, then row 2 is set false and redrawn, and expandedPosition becomes 4.
            if (expandedPosition != -1 && expandedPosition != pos) {
                JSONArray items = adapter.getItems();
                if (items != null) {
                    items.optJSONObject(expandedPosition).put("isexpanded", false);
                    adapter.notifyItemChanged(expandedPosition);
                }
            }
            expandedPosition = pos;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        // Every clickable view in a row must carry its Integer row index as its tag; each case
        // below uses this position.
        int position = (int) view.getTag();
        JSONObject jsonObject = adapter.getItems().optJSONObject(position);
        switch (view.getId()) {

            case 2131362017:
                trackAccountEvent("ManageAccount_unlockguide_buttonclick", jsonObject.optString("mobileno"), jsonObject.optString("type"));
                activity.showUnlockGuide();
                break;

            case 2131362015:
                trackAccountEvent("ManageAccount_register_buttonclick", jsonObject.optString("mobileno"), jsonObject.optString("type"));
                activity.openRegistrationSim(false, "manage account", jsonObject.optString("mobileno"), false, 1);
                break;

            case 2131362710:
                // Ignore taps that come within a second of the previous one
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // When a balance is missing, expanding starts a request, so the debounce keeps
                // quick repeat taps from sending duplicate requests.
                expandAccount(jsonObject, position);
                break;

            case 2131362691:
                try {
                    // Collapsing clears the single-open index, so the next expandItem has no
                    // previous row to close.
                    jsonObject.put("isexpanded", false);
                    adapter.notifyItemChanged(position);
                    expandedPosition = -1;
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;

            case 2131362769:
                // With isLoading false, a refresh fetches the balance and also the registration
                // status or offers. The case below, with true, fetches only the balance.
                refreshAccount(jsonObject, position, false);
                break;

            case 2131362774:
                refreshAccount(jsonObject, position, true);
                break;

            case 2131362866:
                trackAccountEvent("ManageAccount_buypack_buttonclick", jsonObject.optString("mobileno"), jsonObject.optString("type"));
                // Prepaid rows open the package screen directly. Other types request a URL under
                // id 5, which onBannerResponse opens in the in-app browser.
                if (jsonObject.optString("type").equalsIgnoreCase("prepaid"))
                    activity.openSubAccPackages("manageAccount", jsonObject);
                else
                    ApiRequests.getInstance().getSuperNetUrl(activity, this, 5, jsonObject);
                break;

            case 2131362864:
                trackAccountEvent("ManageAccount_transferbalance_buttonclick", jsonObject.optString("mobileno"), jsonObject.optString("type"));
                // The transfer dialog gets the full account list and the number of the tapped row.
                activity.showBalanceTransferDialog(subaccounts, jsonObject.optString("mobileno"));
                break;

            case 2131362882:
                if (jsonObject != null) {
                    trackAccountEvent("ManageAccount_Topup_buttonclick", jsonObject.optString("mobileno"), jsonObject.optString("type"));
                    activity.launchTopUp("subaccount", jsonObject.optString("mobileno"), subaccounts);
                }
                break;
        }
    }

    public void trackAccountEvent(String action, String label, String value) {
        try {
            // For example, trackAccountEvent("X", "N", "prepaid") logs the detail "Linked Account:
            // N, type: prepaid"; the page-view call passes two empty strings.
            AnalyticsLogger.getInstance().postLog(activity, "ManageAccount", action, "", "", "", "", "", "Linked Account: " + label + ", type: " + value);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles request ids 2 and 3. The request payload is expected to carry the position and
     * should_expand that expandAccount or refreshAccount wrote into the row.
     */
    public void onBalanceResponse(Object data, Object requestData) {
        try {
            JSONObject response = new JSONObject(data.toString());
            JSONObject request = new JSONObject(requestData.toString());
            int position = request.optInt("position");
            JSONObject accObj = adapter.getItems().optJSONObject(position);
            // A status code of "0" is treated as success. The raw response is cached under the
            // same per-row key that showAccounts reads.
            if (response.optString("status_code").equalsIgnoreCase("0")) {
                String language = SecurePrefs.getInstance(activity).getString("language");
                SecurePrefs.getInstance(activity).putString("subaccount_balance_value-" + activity.getMsisdn() + "-" + accObj.optString("mobileno") + "-" + language, data.toString());
                accObj.put("balance", response);
                adapter.notifyItemChanged(position);
                // The flag is read from the request copy and then cleared on the row, so a later
                // refresh of the same balance does not expand the row again.
                if (request.optBoolean("should_expand")) {
                    accObj.put("should_expand", false);
                    expandItem(accObj, position);
                    fetchMissingDetails(accObj);
                }
            } else {
                // On a failed status the row is redrawn. If the row itself still has should_expand
                // set, it is expanded without a balance and its other details are still fetched.
                adapter.notifyItemChanged(position);
                if (accObj.optBoolean("should_expand")) {
                    accObj.put("should_expand", false);
                    expandItem(accObj, position);
                    fetchMissingDetails(accObj);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The first tap on a row with no balance only sets should_expand and fetches the balance;
     * onBalanceResponse then expands the row. A row that already has a balance expands at once and
     * fetches only what is missing.
     */
    private void expandAccount(JSONObject account, int pos) {
        try {
            String type = account.optString("type");
            // The position is stored in the row so the response handlers can find the row again by
            // index.
            account.put("position", pos);
            if (type.equalsIgnoreCase("prepaid")) {
                if (!account.has("balance")) {
                    account.put("should_expand", true);
                    ApiRequests.getInstance().getSubAccountBalance(account, activity, 2, this, true);
                } else {
                    expandItem(account, pos);
                    if (!account.has("regsim"))
                        ApiRequests.getInstance().getUserStatus(activity, this, 6, account, false);
                }
            } else {
                if (!account.has("balance")) {
                    account.put("should_expand", true);
                    ApiRequests.getInstance().getSuperNetBalance(activity, account, this, 3, true);
                } else {
                    expandItem(account, pos);
                    if (!account.has("supernet_offers"))
                        ApiRequests.getInstance().getSuperNetActivePacks(activity, account, this, 4, false);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Prepaid rows need registration status (id 6) and other rows need active offers (id 4). Each
     * is requested only when the row does not already have it.
     */
    private void fetchMissingDetails(JSONObject account) {
        if (account.optString("type").equalsIgnoreCase("prepaid")) {
            if (!account.has("regsim"))
                ApiRequests.getInstance().getUserStatus(activity, this, 6, account, false);
        } else {
            if (!account.has("supernet_offers"))
                ApiRequests.getInstance().getSuperNetActivePacks(activity, account, this, 4, false);
        }
    }

    /**
     * The balance call passes isLoading through, and the secondary detail is fetched only when
     * isLoading is false. Both requests reuse the position written here.
     */
    private void refreshAccount(JSONObject accObj, int pos, boolean isLoading) {
        try {
            accObj.put("position", pos);
            if (accObj.optString("type").equalsIgnoreCase("prepaid")) {
                ApiRequests.getInstance().getSubAccountBalance(accObj, activity, 2, this, isLoading);
                if (!isLoading)
                    ApiRequests.getInstance().getUserStatus(activity, this, 6, accObj, false);
            } else {
                ApiRequests.getInstance().getSuperNetBalance(activity, accObj, this, 3, isLoading);
                if (!isLoading)
                    ApiRequests.getInstance().getSuperNetActivePacks(activity, accObj, this, 4, false);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onEvent(int requestId, Object data) {

    }

    @Override
    public void onStatusEvent(int requestId, Object data) {

    }

    /**
     * Unlike balances and offers, registration status is kept only in the row and is not written
     * to SecurePrefs. A failed status just redraws the row.
     */
    private void onRegSimResponse(Object data, Object requestData) {
        try {
            JSONObject response = new JSONObject(data.toString());
            int position = new JSONObject(requestData.toString()).optInt("position");
            if (!response.optString("status_code").equalsIgnoreCase("0")) {
                adapter.notifyItemChanged(position);
                return;
            }
            JSONArray items = adapter.getItems();
            if (items != null) {
                items.optJSONObject(position).put("regsim", response);
                adapter.notifyItemChanged(position);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores this page's title whenever the fragment becomes visible again.
        if (!isHidden()) {
            resultListener.updateToolbar(2131101226, true, false, pageTitle, 2131230868);
        }
    }

    @Override
    public void onArgumentsReady(Bundle bundle) {
        super.onArgumentsReady(bundle);
        // Arguments can arrive after the view exists, so the list is loaded again, from the cache
        // when one is present.
        loadAccounts();
    }

    @Override
    public void onApiResponse(int requestId, Object data, boolean fromCache, Object request) {
        super.onApiResponse(requestId, data, fromCache, request);
        switch (requestId) {
            case 1:
                try {
                    JSONObject response = new JSONObject(data.toString());
                    // The page title is kept even when the status code is not "0".
                    pageTitle = response.optString("pagetitle");
                    if (response.optString("status_code").equalsIgnoreCase("0")) {
                        // The whole successful response is cached before rendering, so the next
                        // loadAccounts shows it without a request.
                        SecurePrefs.getInstance(activity).putString(activity.getSubAccountDetailsKey(), response.toString());
                        showAccounts(response.toString());
                        return;
                    }
                    // On a failed status the list is hidden and the title view is shown in its
                    // place.
                    binding.recyclerView.setVisibility(View.GONE);
                    binding.title.setVisibility(View.VISIBLE);
                    return;
                } catch (Exception e) {
                    AppLogger.logException(e);
                    return;
                }
            case 2:
            case 3:
                onBalanceResponse(data, request);
                return;
            case 4:
                onOffersResponse(data, request);
                return;
            case 5:
                // Id 5 comes from the buy-pack tap on a non-prepaid row, not from the banner
                // strip.
                onBannerResponse(data);
                return;
            case 6:
                onRegSimResponse(data, request);
        }
    }

    @Override
    public void onError2(int requestId, String error) {
        super.onError2(requestId, error);
        // A failed request of any id redraws all rows, clearing any loading state the adapter
        // shows.
        refreshList();
    }

    private void onOffersResponse(Object data, Object requestData) {
        try {
            JSONObject response = new JSONObject(data.toString());
            int pos = new JSONObject(requestData.toString()).optInt("position");
            if (!response.optString("status_code").equalsIgnoreCase("0")) {
                adapter.notifyItemChanged(pos);
                return;
            }
            JSONArray items = adapter.getItems();
            if (items != null) {
                String currentLan = SecurePrefs.getInstance(activity).getString("language");
                // Offers are cached with the same key layout that showAccounts reads back, then
                // attached to the row and redrawn.
                SecurePrefs.getInstance(activity).putString("subaccount_active_offers-" + activity.getMsisdn() + "-" + items.optJSONObject(pos).optString("mobileno") + "-" + currentLan, data.toString());
                items.optJSONObject(pos).put("supernet_offers", response);
                adapter.notifyItemChanged(pos);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public void onBannerClick(JSONObject banner) {
        try {
            // The banner is tagged with secid 1 before it is passed to the activity's dispatcher.
            banner.put("secid", 1);
            activity.dispatchCallback(banner, 29, false);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void onBannerResponse(Object data) {
        try {
            JSONObject response = new JSONObject(data.toString());
            if (response.optString("status_code").equalsIgnoreCase("0")) {
                JSONObject blankPage = response.optJSONObject("blankpage");
                String url = response.optString("url");
                BrowserConfig config = new BrowserConfig();
                config.setUrl(url);
                // When the response has no "blankpage" object, the default options from AppUtils
                // are used.
                config.setBlankPage(blankPage == null ? AppUtils.buildDefaultPageOptions() : blankPage);
                config.setTrackingName("bannerclick");
                config.setTitle("");
                config.setBackUrl(response.optString("backurl"));
                activity.showBrowserWithConfig(config, true);
                return;
            }
            // On failure, a dialog shows status_desc, with this fragment as its action callback.
            activity.showMessageDialog(2131231476, "", response.optString("status_desc"), -1, getString(2131952379), "", this, null);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onDataLoaded(Object banners, int position, boolean shouldScroll, String section, Object banners2, Object title) {
        try {
            // The banner payload must be a JSONArray. An empty array leaves the strip as it was.
            JSONArray arrBanners = (JSONArray) banners;
            if (arrBanners.length() > 0) {
                binding.banners.setItems(arrBanners);
                binding.banners.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onDataError(String section, int position, JSONObject title) {
        // Any banner load error hides the strip.
        binding.banners.setVisibility(View.GONE);
    }
}
