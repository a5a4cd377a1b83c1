/*
 * Drives a recharge screen with two tabs: top-up by amount, and packs. On view creation it
 * requests the pack list (request 1), and the reply fills packsArray. Every later step indexes
 * packsArray by selectedPackIndex to get a pack's opid, denominations, limits and number
 * fragments. Typing a number runs matchPrefix to choose the pack, then delayedRunnable either
 * rebuilds the amount grid or, on the packs tab, fetches offers: request 2 then 3 or 5 for the
 * pack with id "1", request 4 for any other pack. All replies reach onApiResponse, which
 * dispatches by request id; submitting sends request 101 and choosing an offer sends request 10,
 * and both end on the transaction status screen.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack;

import app.adapters.BalanceTabPagerAdapter;
import app.adapters.OfferAdapter;
import app.adapters.SelectableAdapter;
import app.adapters.TabSelectorAdapter;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ActionListener3;
import callbacks.OfferSelectionListener;
import ApiCallbacks.ResponseListener;
import callbacks.TabSelectionListener;

import app.core.ApiRequests;
import app.core.AnalyticsEvents;
import app.core.AppStringsManager;
import app.core.PermissionHelper;
import app.core.TypefaceCache;

import app.databinding.MainTabsBinding;

import app.network.ApiRequest;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.model.Details;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the permission, click, API-response, dialog-action and offer-selection callbacks
 * itself, so each request, dialog and adapter is handed this and every reply comes back into this
 * class.
 */
public class TopUpFragmentNew extends Parent implements PermissionHelper.PermissionCallback, View.OnClickListener, ResponseListener, ActionListener, ActionListener3, OfferSelectionListener {
    private MainTabsBinding binding;
    private SelectableAdapter selectableAdapter;
    /**
     * Index into packsArray, and the same index into tabAdapter's tabs, of the pack in use;
     * matchPrefix sets it and resets it to 0 when no fragment matches.
     */
    private int selectedPackIndex = 0;
    /**
     * Index of the pack whose offers were last requested from the number-watcher path; -1 means
     * none yet, so the first match always loads.
     */
    private int lastLoadedIndex = -1;
    /**
     * True when the typed number's leading digits match a fragment of some pack; for user type "D"
     * it decides whether a top-up or an offer purchase may proceed.
     */
    private boolean prefixMatched = false;
    private JSONObject userData;
    /**
     * Index into tabsList of the offer category whose uniqueid requestNewOffers sends; the tabsOne
     * listener updates it.
     */
    private int selectedTabIndex = 0;
    private JSONArray offerTypes, tabsList, packsArray;
    /**
     * Cleared in onDetach, so watcher callbacks that arrive after detaching skip the button
     * restyle.
     */
    private boolean attached = false;
    /**
     * Value of the "tabid" argument; 2 opens the packs tab on start, while any other value or a
     * missing argument keeps the top-up tab.
     */
    private int tabId = 1;
    /**
     * Read from userData in onCreateView; the value "D" (any case) limits packs to id "1",
     * prefills the account's own number at once and blocks numbers whose prefix did not match.
     */
    private String userType = "";
    /**
     * Amount limits of the current pack, from its minval and maxval; the submit check is skipped
     * while either one is 0.
     */
    private int minValue = 0, maxValue = 0;
    /**
     * Raw denomination strings of the current pack, split on commas and kept position for position
     * with selectableAdapter's items, so a tapped index or a typed amount maps between the two.
     */
    private String[] denominations;
    private TabSelectorAdapter tabAdapter;
    /**
     * Offer chosen in onOfferSelected, kept so handleBuyPackResponse can report its title and
     * amount.
     */
    private JSONObject selectedOffer;

    /**
     * Re-runs pack matching on each edit of the number field and schedules delayedRunnable to
     * refresh the pack choice and the views that depend on it.
     */
    TextWatcher msisdnWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Drops a still-pending run, so several fast edits cause only one refresh.
            handler.removeCallbacks(delayedRunnable);
            String amount = binding.firstInput.getText().toString().trim();
            String msisdn = binding.secondInput.getText().toString().trim();
            // Normalize prefix
            if (msisdn.startsWith("0")) {
                // Example: "0971234" becomes "971234".
                msisdn = msisdn.substring(1);
            } else if (msisdn.startsWith("959")) {
                // Removes two characters: "959123" becomes "9123", so the last 9 of that prefix
                // stays.
                msisdn = msisdn.substring(2);
            }
            // One digit is too short to match, so below two characters the pack falls back to
            // index 0 without calling matchPrefix.
            if (msisdn.length() > 1) {
                prefixMatched = matchPrefix(msisdn);
            } else {
                prefixMatched = false;
                selectedPackIndex = 0;
            }
            // Both branches give a delay of 0, so the refresh runs on the next pass of the main
            // loop after this edit.
            handler.postDelayed(delayedRunnable, (prefixMatched) ? 0 : 0);
            // The normalized number is used here only to test for emptiness.
            updateSubmitBackground(msisdn, amount);
        }
    };
    /**
     * Keeps the highlighted denomination in step with the typed amount and restyles the submit
     * button.
     */
    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String amount = binding.firstInput.getText().toString().trim();
            String msisdn = binding.secondInput.getText().toString().trim();
            updateSubmitBackground(msisdn, amount);
            // An empty amount leaves the current highlight as it is; otherwise the highlight is
            // cleared and set again only on an exact match.
            if (selectableAdapter != null && !TextUtils.isEmpty(amount)) {
                selectableAdapter.clearSelection();
                selectableAdapter.notifyDataSetChanged();
                for (int k = 0; k < denominations.length; k++) {
                    String value = denominations[k];
                    // Strips everything but digits before comparing, so a stored "1,000" matches a
                    // typed "1000"; the typed amount is not stripped, so a typed "1,000" matches
                    // nothing.
                    value = value.replaceAll("[^0-9]", "");
                    if (amount.equals(value)) {
                        selectableAdapter.setSelectedPosition(k);
                        // Returns at the first match, which skips the second button update below.
                        return;
                    }
                }
            }
            updateSubmitBackground(msisdn, amount);
        }
    };

    /**
     * Creates the fragment with no arguments, so tabId stays 1 unless the caller sets arguments;
     * setUserData must still be called before the view is created.
     */
    public static TopUpFragmentNew newInstance() {
        return new TopUpFragmentNew();
    }

    /**
     * Both onAttach variants cast the host to Pelnora and ResultListener, so any other host throws
     * ClassCastException. Only this variant sets attached, which updateSubmitBackground checks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Pelnora) context;
        listener = (ResultListener) context;
        this.attached = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (Pelnora) activity;
        this.listener = (ResultListener) activity;
    }

    /**
     * Applies the pack chosen by matchPrefix: highlights it in the pack strip and loads its icon.
     * On the top-up tab it then rebuilds the amount grid, and on the packs tab it loads that
     * pack's offers.
     */
    Runnable delayedRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // tabAdapter exists only after showPacks has run on the request-1 reply; before
                // that this line throws and the outer catch logs it.
                tabAdapter.setSelectedIndex(selectedPackIndex);
                ImageLoader.loadImageNoCache(activity, tabAdapter.getTabs().optJSONObject(selectedPackIndex).optString("icon"), binding.leftIcon);

                if (binding.tabsThree.getSelectedTabPosition() == 0) {
                    showDenominations(selectedPackIndex);
                    binding.titleTwo.setVisibility(View.GONE);
                } else {
                    // lastLoadedIndex stops repeat requests while further digits keep matching the
                    // same pack; e.g. typing "97", "971" and "9712", all matching pack 2, loads
                    // its offers once.
                    if (prefixMatched && lastLoadedIndex != selectedPackIndex) {
                        lastLoadedIndex = selectedPackIndex;
                        try {
                            JSONObject packJson = (JSONObject) packsArray.get(selectedPackIndex);
                            // Pack id "1" goes through the category request (2); any other pack
                            // asks for its own offers by opid (request 4).
                            if (packJson.optString("id").equals("1")) {
                                requestBuyPackStatus();
                            } else {
                                fetchOtherDataPacks(packJson.optString("opid"));
                            }
                        } catch (Exception ex) {
                            AppLogger.logException(ex);
                        }
                    } else {
                        // Shows listOne and cardView when no pack matched, and hides them when the
                        // matched pack's offers are already loaded.
                        setOffersVisible(!prefixMatched);
                    }
                }

            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setUserData must have been called before this, since userType is read from userData
        // here.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_topupnewlatest, container, false);
        userType = userData.optString("usertype");
        activity.onLocaleChecked(false);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes a pending refresh so it cannot touch the views after the fragment is
            // destroyed.
            handler.removeCallbacks(delayedRunnable);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.attached = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-applies the toolbar title and icon each time the fragment becomes visible again after
        // being hidden.
        if (!hidden) {
            activity.updateToolbar(R.color.text_color_blue, true, false, AppStringsManager.getInstance().getStringOrResource(activity, "rtu", R.string.rtu), R.drawable.home_icon);
            activity.onLocaleChecked(false);
        }
    }

    /**
     * Created in onViewCreated; it runs delayedRunnable and the prefill delay.
     */
    private Handler handler;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateToolbar(R.color.text_color_blue, true, false, AppStringsManager.getInstance().getStringOrResource(activity, "rtu", R.string.rtu), R.drawable.home_icon);
        // Created before setupListeners attaches the watchers, which use handler on every edit.
        handler = new Handler();
        setupListeners();
        // Runs before the pack request, so the packs tab may be selected while packsArray is still
        // null; loadPackForTabId repeats that load once the packs arrive.
        handleTabArgument();
        // Starts the chain: the request-1 reply fills packsArray and the pack strip.
        fetchTopUpDetails();
    }

    @Override
    public void onError2(int requestId, String error) {
        super.onError2(requestId, error);

    }

    /**
     * Wires the input watchers and clicks and builds the two tabs of tabsThree: position 0 is
     * top-up and position 1 is packs, and other methods test the selected position against these
     * values.
     */
    private void setupListeners() {
        binding.submitButton.setOnClickListener(TopUpFragmentNew.this);
        binding.firstInput.addTextChangedListener(amountWatcher);
        binding.secondInput.addTextChangedListener(msisdnWatcher);
        binding.rightIcon.setOnClickListener(this);
        binding.tabsThree.addTab(binding.tabsThree.newTab().setText(activity.getString(R.string.title_top_up)));
        binding.tabsThree.addTab(binding.tabsThree.newTab().setText(activity.getString(R.string.packs)));

        AnalyticsEvents.getInstance().sendPageview(activity, "Scan QR - Topup");
        binding.tabsThree.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching back to top-up rebuilds the grid for the current pack.
                if (tab.getPosition() == 0) {
                    showDenominations(selectedPackIndex);
                    AnalyticsEvents.getInstance().sendPageview(activity, "Scan QR - Topup");
                } else {
                    AnalyticsEvents.getInstance().sendPageview(activity, "Scan QR - Packs");
                    try {
                        // Same routing as delayedRunnable but without the lastLoadedIndex guard,
                        // so each switch to packs sends a new request.
                        JSONObject packJson = (JSONObject) packsArray.get(selectedPackIndex);
                        if ("1".equalsIgnoreCase(packJson.optString("id"))) {
                            requestBuyPackStatus();
                        } else {
                            fetchOtherDataPacks(packJson.optString("opid"));
                        }
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Finds the first pack, in packsArray order, whose data.fragments holds a prefix of the
     * number, and stores its index in selectedPackIndex. For fragments "97,98" and number
     * "9812345", "97" is compared with "98" and fails, then "98" equals the first two digits, so
     * that pack matches.
     */
    private boolean matchPrefix(String msisdn) {
        // Keeps only the last 10 characters; e.g. "12345678901" becomes "2345678901".
        if (msisdn.length() > 10) {
            msisdn = msisdn.substring(msisdn.length() - 10);
        }
        try {
            if (packsArray != null) {
                for (int i = 0; i < packsArray.length(); i++) {
                    JSONObject obj = (JSONObject) packsArray.get(i);
                    String fragment = obj.getJSONObject("data").optString("fragments");
                    String[] frags = fragment.split(",");
                    for (String f : frags) {
                        // A fragment longer than the number is compared with the whole number and
                        // so never matches; empty fragments from stray commas are skipped.
                        if (!f.isEmpty() && f.equals(msisdn.substring(0, Math.min(msisdn.length(), f.length())))) {
                            selectedPackIndex = i;
                            return true;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
        // Reached on no match or on a JSON error; the first pack becomes the default.
        selectedPackIndex = 0;
        return false;
    }

    /**
     * Swaps the submit button between rounded_corner_button and rounded_corner_orange_button:
     * orange when both number and amount are non-empty, the plain one otherwise. It compares
     * drawable constant states, so a background that is neither drawable is left as it is.
     */
    private void updateSubmitBackground(String mobileNumber, String amount) {
        try {
            if (!this.attached) {
                return;
            }
            if (!mobileNumber.isEmpty() && !amount.isEmpty()) {
                if (binding.submitButton.getBackground() != null && Objects.equals(binding.submitButton.getBackground().getConstantState(), ContextCompat.getDrawable(activity, R.drawable.rounded_corner_button).getConstantState())) {
                    binding.submitButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_orange_button));
                }
            } else {
                if (binding.submitButton.getBackground() != null && Objects.equals(binding.submitButton.getBackground().getConstantState(), ContextCompat.getDrawable(activity, R.drawable.rounded_corner_orange_button).getConstantState())) {
                    binding.submitButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_corner_button));
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Toggles listOne and cardView together.
     */
    private void setOffersVisible(boolean visible) {
        binding.listOne.setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.cardView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Must be called before onCreateView; the object supplies usertype, the sender's number and
     * name, and an optional prefill amount.
     */
    public void setUserData(JSONObject usrDta) {
        this.userData = usrDta;
    }

    /**
     * Rebuilds the amount grid for the pack at index: reads its limits and both denomination
     * lists, and on the top-up tab shows a three-column grid with the typed amount preselected. On
     * the packs tab it only resets views and state, and listOne is left without an adapter.
     */
    private void showDenominations(int index) {
        try {
            binding.containerOne.setVisibility(View.GONE);
            if (binding.tabsThree.getSelectedTabPosition() == 0) {
                binding.listOne.setVisibility(View.VISIBLE);
            } else {
                binding.listOne.setVisibility(View.GONE);
            }
            if (selectableAdapter != null) {
                selectableAdapter.clearSelection();
            }
            // Detaches the old adapter before the new one is built, so a failure below leaves the
            // list empty instead of showing the previous pack's amounts.
            binding.listOne.setAdapter(null);
            if (binding.tabsThree.getSelectedTabPosition() == 0) {
                binding.firstInput.setVisibility(View.VISIBLE);
                binding.submitButton.setVisibility(View.VISIBLE);
                binding.cardView.setVisibility(View.VISIBLE);
                binding.titleTwo.setVisibility(View.VISIBLE);
                binding.containerSix.setVisibility(View.GONE);
            } else {
                binding.firstInput.setVisibility(View.GONE);
                binding.submitButton.setVisibility(View.GONE);
                binding.cardView.setVisibility(View.GONE);
                binding.titleTwo.setVisibility(View.GONE);
                binding.containerSix.setVisibility(View.VISIBLE);
            }
            // GridLayoutManager extends LinearLayoutManager, so the wider variable type still
            // allows setOrientation.
            LinearLayoutManager layoutManager = new GridLayoutManager(activity, 3);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            JSONObject pack = (JSONObject) packsArray.get(index);
            // Integer.parseInt throws on a missing or non-numeric value. The outer catch then logs
            // it after the view changes above are applied, and minValue, maxValue and
            // denominations keep the previous pack's values.
            minValue = Integer.parseInt(pack.getJSONObject("data").getString("minval"));
            maxValue = Integer.parseInt(pack.getJSONObject("data").getString("maxval"));
            JSONArray denominationsJon = new JSONArray();
            JSONArray denom = pack.getJSONObject("data").getJSONArray("display_denominations");
            // Each display_denominations entry at position i is what the grid shows, while
            // denominations[i] supplies the value used for matching and filling the amount, so
            // both lists must share order and length.
            denominations = pack.getJSONObject("data").getString("denominations").split(",");
            try {
                if (denom.length() > 0) {
                    for (int i = 0; i < denom.length(); i++) {
                        // Wraps each display value as {"normal_price": value}, the shape given to
                        // SelectableAdapter.
                        denominationsJon.put(new JSONObject().put("normal_price", denom.get(i)));
                    }
                    selectableAdapter = new SelectableAdapter(activity);
                    selectableAdapter.setItems(denominationsJon);
                    selectableAdapter.setClickListener(this);
                    if (binding.tabsThree.getSelectedTabPosition() == 0) {
                        binding.listOne.setLayoutManager(layoutManager);
                        binding.listOne.setAdapter(selectableAdapter);
                        // Repeats the amountWatcher match, so an amount typed before the pack
                        // changed stays highlighted.
                        if (selectableAdapter != null && !TextUtils.isEmpty(binding.firstInput.getText().toString())) {
                            selectableAdapter.clearSelection();
                            selectableAdapter.notifyDataSetChanged();
                            for (int k = 0; k < denominations.length; k++) {
                                String value = denominations[k];
                                value = value.replaceAll("[^0-9]", "");
                                if (binding.firstInput.getText().toString().equals(value)) {
                                    selectableAdapter.setSelectedPosition(k);
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    // With no display denominations, containerOne is shown in place of the grid.
                    binding.containerOne.setVisibility(View.VISIBLE);
                    binding.listOne.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * When the banner manager is enabled, asks for READ_CONTACTS with code 1, and the picker then
     * opens from onPermissionResult; otherwise it opens the picker directly.
     */
    private void requestContactPermission() {
        if (activity.getBannerManager().isEnabled()) {
            activity.getBannerManager().requestPermission(activity, android.Manifest.permission.READ_CONTACTS, this, 1);
        } else {
            pickContact();
        }
    }

    /**
     * Request 1; its reply goes to handlePacksResponse.
     */
    private void fetchTopUpDetails() {
        try {
            ApiRequest request = new ApiRequest(activity, this);
            JSONObject jsReq = new JSONObject();
            jsReq.put("lang", activity.getLanguage());
            jsReq.put("channel", "ODP");
            request.sendRequest(1, "mpttopupdetails", jsReq.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles three sources: the submit button, the contact icon, and a denomination cell (id
     * container_price) whose tag holds its index.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view == binding.submitButton) {

                // An empty result means the number failed validation; the field is focused and
                // nothing is sent.
                String targetMsisdn = AppUtils.validateAndNormalizeMsisdn(activity, binding.secondInput.getText().toString(), true);
                if (TextUtils.isEmpty(targetMsisdn)) {
                    binding.secondInput.requestFocus();
                    return;
                }
                // Type "D" users may top up only a number whose prefix matched a pack; other users
                // always proceed. The dialog's action 11 returns home through onEvent.
                if (prefixMatched || !"D".equalsIgnoreCase(userType)) {
                    String amount = binding.firstInput.getText().toString().trim();
                    // Commas are removed first, so "5,000" parses as 5000.
                    amount = amount.replaceAll(",", "");
                    if (amount.length() == 0) {
                        activity.showInfoSnackbar(activity.getString(R.string.delaer_incorrect_amount), activity.getString(R.string.service_not_available));
                        binding.firstInput.requestFocus();
                        return;
                    }
                    // Both limits must be non-zero for the check; e.g. min 1000 and max 50000
                    // reject 500 and 60000. A non-numeric amount makes parseInt throw, and the
                    // outer catch logs it without showing a message.
                    if (minValue != 0 && maxValue != 0) {
                        int topupAmount = Integer.parseInt(amount);
                        if (topupAmount < minValue || topupAmount > maxValue) {
                            activity.showInfoSnackbar(activity.getString(R.string.delaer_incorrect_amount), activity.getString(R.string.amount_limit, Integer.valueOf(minValue), Integer.valueOf(maxValue)));
                            binding.firstInput.requestFocus();
                            return;
                        }
                    }

                    amount = amount.replaceAll("[^0-9]", "");
                    // The pack at selectedPackIndex supplies the opid sent with the request; the
                    // number sent is the trimmed field text, not targetMsisdn.
                    JSONObject item = (JSONObject) packsArray.get(selectedPackIndex);

                    // Request 101; its reply goes to handleTopUpResponse.
                    ApiRequests.getInstance().mptTopUpRequest(activity, userData.optString("number"), binding.secondInput.getText().toString().trim(), amount, item.optString("opid"), userData.optString("name"), this, 101, userType);
                } else {
                    activity.showMoaDialog(R.layout.moa_dialog, R.drawable.differnt_code_dialog, getString(R.string.dialog_title_information), AppStringsManager.getInstance().getStringOrResource(activity, "stncbtuwd", R.string.stncbtuwd), 11, AppStringsManager.getInstance().getStringOrResource(activity, "okay", R.string.okay), "", this, null, false);
                }
            } else if (view == binding.rightIcon) {
                requestContactPermission();
            } else if (view.getId() == R.id.container_price) {
                // The cell's tag is its position, which is also the index into denominations.
                int index = (int) view.getTag();
                try {
                    JSONObject json = selectableAdapter.getItems().getJSONObject(index);
                    // Cleared first, so the button carries an item only while a cell is checked.
                    binding.submitButton.setTag(null);
                    if (json.optBoolean("isChecked")) {
                        String value = denominations[index];
                        value = value.replaceAll("[^0-9]", "");
                        // Setting the text fires amountWatcher, which matches the value again and
                        // selects the same position.
                        binding.firstInput.setText(value);
                        binding.submitButton.setTag(json);
                        String mobileNumber = binding.secondInput.getText().toString().trim();
                        String amount = binding.firstInput.getText().toString().trim();
                        updateSubmitBackground(mobileNumber, amount);
                    }
                } catch (JSONException e) {
                    AppLogger.logException(e);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }


    /**
     * Replaces each existing tab's view with custom_tab_item showing title[i], styles tab 0 as
     * selected and the rest as unselected, then restyles the tabs on each selection change and
     * reports the position and title. title needs at least getTabCount entries.
     */
    public void setupCustomTabs(TabLayout tabLayout, String[] title, TabSelectionListener listener) {
        ViewGroup root = null;
        if (tabLayout == null) return; // If no TabLayout exists, do nothing
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.custom_tab_item, null);
            CardView priceCard = root.findViewById(R.id.priceCard);
            TextView priceText = root.findViewById(R.id.priceText);
            priceText.setText(title[i]);
            if (priceCard != null) {
                if (i == 0) {
                    priceCard.setCardBackgroundColor(activity.getResources().getColor(R.color.text_color_blue));
                    priceText.setTextColor(Color.WHITE);
                } else {
                    priceCard.setCardBackgroundColor(Color.WHITE);
                    priceText.setTextColor(activity.getResources().getColor(R.color.text_color_blue));
                }
            }
            // getTabAt returns a tab here because i stays below getTabCount.
            tabLayout.getTabAt(i).setCustomView(root);
        }

        // This listener is added on each call. setupOfferTabs runs for every request-3 response
        // and clears the earlier listeners on tabsOne first, so only one calls
        // listener.onTabSelected.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                ViewGroup root = (ViewGroup) tab.getCustomView();
                if (root != null) {
                    CardView priceCard = root.findViewById(R.id.priceCard);
                    TextView priceText = root.findViewById(R.id.priceText);
                    priceText.setTextColor(Color.WHITE);
                    priceCard.setCardBackgroundColor(activity.getResources().getColor(R.color.text_color_blue));
                    if (listener != null) listener.onTabSelected(position, priceText.getText() + "");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ViewGroup root = (ViewGroup) tab.getCustomView();
                if (root != null) {
                    CardView priceCard = root.findViewById(R.id.priceCard);
                    TextView priceText = root.findViewById(R.id.priceText);
                    priceCard.setCardBackgroundColor(Color.WHITE);
                    priceText.setTextColor(activity.getResources().getColor(R.color.text_color_blue));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Same pattern as setupCustomTabs for the offer-type row, using the language's default font.
     * Here the selected tab shows its card while unselected tabs hide it; INVISIBLE keeps their
     * space. It is called from setupOfferPager after the mediator has created the tabs.
     */
    public void setupTypefaceTabs(TabLayout tabLayout, String[] title, TabSelectionListener listener) {
        ViewGroup root = null;
        if (tabLayout == null) return; // If no TabLayout exists, do nothing

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.custome_tab_item_content, null);
            CardView priceCard = root.findViewById(R.id.priceCard);
            TextView priceText = root.findViewById(R.id.priceText);
            priceText.setTypeface(TypefaceCache.getInstance(activity).getDefaultFontForLanguage());
            priceText.setText(title[i]);

            if (priceCard != null) {
                if (i == 0) {
                    priceCard.setVisibility(View.VISIBLE);
                    priceCard.setCardBackgroundColor(activity.getResources().getColor(R.color.text_color_blue));
                    priceText.setTextColor(activity.getResources().getColor(R.color.text_color_blue));
                } else {
                    priceCard.setCardBackgroundColor(Color.WHITE);
                    priceCard.setVisibility(View.INVISIBLE);
                    priceText.setTextColor(activity.getResources().getColor(R.color.hint_color));
                }
            }
            tabLayout.getTabAt(i).setCustomView(root);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                ViewGroup root = (ViewGroup) tab.getCustomView();
                if (root != null) {
                    CardView priceCard = root.findViewById(R.id.priceCard);
                    TextView priceText = root.findViewById(R.id.priceText);
                    priceText.setTextColor(activity.getResources().getColor(R.color.text_color_blue));
                    priceCard.setCardBackgroundColor(activity.getResources().getColor(R.color.text_color_blue));
                    // Reports the selection before making the card visible; with
                    // tabSelectionListener this moves viewPager to the same position.
                    if (listener != null) listener.onTabSelected(position, priceText.getText() + "");
                    priceCard.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ViewGroup root = (ViewGroup) tab.getCustomView();
                if (root != null) {
                    CardView priceCard = root.findViewById(R.id.priceCard);
                    TextView priceText = root.findViewById(R.id.priceText);
                    priceCard.setCardBackgroundColor(activity.getResources().getColor(R.color.unselected_tab_background));
                    priceText.setTextColor(activity.getResources().getColor(R.color.offer_background));
                    priceCard.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Reads "tabid" (default 1); for 2 it selects the packs tab, which fires the tabsThree
     * listener and its pack request.
     */
    public void handleTabArgument() {
        try {
            if (getArguments() != null) {
                tabId = getArguments().getInt("tabid", 1);
                if (tabId == 2) {
                    // Posting runs the selection on a later pass of the main loop, not inside
                    // onViewCreated.
                    binding.tabsThree.post(() -> {
                        if (binding.tabsThree.getTabAt(1) != null) {
                            Objects.requireNonNull(binding.tabsThree.getTabAt(1)).select();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Reads the phone number and display name of the picked row, strips formatting and some
     * leading digit groups, and puts the number into the number field, which fires msisdnWatcher.
     * The name is kept as the field's tag.
     */
    private void handleContactResult(Intent data) {
        try {
            Uri uri = data.getData();
            if (uri != null) {
                String phoneNumber = "", name = "";
                Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    int phoneColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int idColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    phoneNumber = cursor.getString(phoneColumn);
                    name = cursor.getString(idColumn);
                    cursor.close();
                }
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // Removes spaces, dashes, parentheses and plus signs; e.g. "+62 812-3456-789"
                    // becomes "628123456789".
                    phoneNumber = phoneNumber.replace(" ", "").replace("-", "").replace("(", "").replace(")", "").replace("+", "");
                }
                if (phoneNumber.startsWith("+62")) {
                    phoneNumber = phoneNumber.replace("+62", "");
                }
                // After stripping, "062812345" becomes "812345"; replaceFirst removes the leading
                // occurrence that startsWith confirmed.
                if (phoneNumber.startsWith("062")) {
                    phoneNumber = phoneNumber.replaceFirst("062", "");
                }
                // The length check spares short numbers that start with 62: "628123456789" (12
                // digits) becomes "8123456789", while "62812" stays as it is.
                if (phoneNumber.startsWith("62") && phoneNumber.length() > 9) {
                    phoneNumber = phoneNumber.replaceFirst("62", "");
                }

                phoneNumber = phoneNumber.trim();
                binding.secondInput.setText(phoneNumber);
                binding.secondInput.setTag(name);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Action 11 comes from the dialog shown for an unmatched number; it sends the user home.
     */
    @Override
    public void onEvent(int action, Object item) {
        if (11 == action) {
            activity.goHome();
        }
    }

    @Override
    public void onStatusEvent(int action, Object item) {
    }

    @Override
    public void onPermissionResult(int requestCode) {
        // Code 1 is the READ_CONTACTS request from requestContactPermission.
        if (requestCode == 1) {
            pickContact();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the contact picker started in pickContact; a cancelled pick is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            handleContactResult(data);
        }
    }

    /**
     * Routes every reply by request id: 1 is the pack list, 2 the offer categories, 3, 4 and 5
     * offers, 101 the top-up result and 10 the pack purchase result. Other ids are ignored.
     */
    @Override
    public void onApiResponse(int requestId, Object response, boolean isCache, Object object) {
        try {
            // A null response throws here and is only logged.
            AppLogger.logInfo("response", response.toString());
            if (requestId == 1) {
                handlePacksResponse(response);
            } else if (requestId == 2) {
                handleTabsResponse(response);
            } else if (requestId == 3 || requestId == 4 || requestId == 5) {
                handleOffersResponse(response, requestId);
            } else if (requestId == 101) {
                handleTopUpResponse(response);
            } else if (requestId == 10) {
                handleBuyPackResponse(response);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * On status_code "0", stores the packs, then builds the amount grid for pack 0, the pack strip
     * and any pending packs-tab load, and finally fills the number field. The order matters:
     * filling the number fires msisdnWatcher, whose refresh needs both packsArray and tabAdapter.
     */
    private void handlePacksResponse(Object result) {
        try {
            JSONObject jData = new JSONObject(result.toString());
            if (jData.optString("status_code").equalsIgnoreCase("0")) {
                if ("D".equalsIgnoreCase(userType)) {
                    // Keep only the pack with id "1"
                    packsArray = filterPrimaryPack(jData.optJSONArray("data"));
                } else {
                    // Sorted by each pack's "order" key, which is also the order matchPrefix
                    // searches.
                    packsArray = AppUtils.sortJsonArrayByKey(jData.optJSONArray("data"), "order");
                }
                showDenominations(0);
                showPacks();
                loadPackForTabId();
                if ("D".equalsIgnoreCase(userType)) {
                    // Type "D" gets the account's own number at once; other users get it after a
                    // short delay through prefillFromUser.
                    binding.secondInput.setText(activity.getMsisdn());
                } else {
                    prefillFromUser();
                }
            } else {
                binding.containerOne.setVisibility(View.VISIBLE);
                binding.listOne.setVisibility(View.GONE);
                binding.containerFour.setVisibility(View.VISIBLE);
                binding.listTwo.setVisibility(View.GONE);
                activity.showInfoSnackbar(activity.getString(R.string.dialog_title_information), jData.optString("status_desc"));
            }
            // Shown whether or not the status succeeded, once the reply has parsed as JSON.
            binding.containerFive.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Stores the offer categories sorted by "sno", then requests offers for the current pack:
     * request 3 for the category at selectedTabIndex when the pack id is "1", otherwise request 4
     * by the pack's opid.
     */
    private void handleTabsResponse(Object result) {
        try {
            JSONObject jData = new JSONObject(result.toString());
            if (jData.optString("status_code").equalsIgnoreCase("0")) {
                tabsList = AppUtils.sortJsonArrayByKey(jData.getJSONArray("tabs"), "sno");
                JSONObject singlePackjson = (JSONObject) packsArray.get(selectedPackIndex);
                if (singlePackjson.optString("id").equals("1")) {
                    requestNewOffers(3);
                } else {
                    fetchOtherDataPacks(singlePackjson.optString("opid"));
                }
            } else {
                activity.showInfoSnackbar(activity.getString(R.string.dialog_title_information), jData.optString("status_desc"));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Stores the offer types sorted by "order" and sets up the offer views, which differ by
     * request. Request 3 (first load for pack "1") also shows the first type's offers and builds
     * the category tabs; request 4 (other packs) hides both tab rows; request 5 (category change)
     * only rebuilds the pager.
     */
    private void handleOffersResponse(Object result, int requestId) {
        try {
            JSONObject jsonGetOffers = new JSONObject(result.toString());
            if (jsonGetOffers.optString("status_code").equalsIgnoreCase("0")) {
                if (jsonGetOffers.has("offerType") && !jsonGetOffers.isNull("offerType") && jsonGetOffers.getJSONArray("offerType").length() > 0) {
                    offerTypes = AppUtils.sortJsonArrayByKey(jsonGetOffers.getJSONArray("offerType"), "order");
                    if (offerTypes != null && offerTypes.length() > 0) {
                        binding.containerTwo.setVisibility(View.VISIBLE);
                        binding.containerThree.setVisibility(View.GONE);
                        if (requestId == 5) {
                            setupOfferPager(requestId);
                        } else {
                            showOffers(((JSONObject) offerTypes.get(0)).getJSONArray("offers"));
                            if (requestId == 3) {
                                setupOfferTabs();
                            } else {
                                if (requestId == 4) {
                                    binding.tabsOne.setVisibility(View.GONE);
                                    binding.tabsTwo.setVisibility(View.GONE);
                                }
                                setupOfferPager(requestId);
                            }
                        }
                    } else {
                        // No offer types: the pager is rebuilt with no pages and containerThree is
                        // shown.
                        offerTypes = new JSONArray();
                        setupOfferPager(requestId);
                        binding.containerThree.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Same as above when offerType is missing, null or empty.
                    offerTypes = new JSONArray();
                    setupOfferPager(requestId);
                    binding.containerThree.setVisibility(View.VISIBLE);
                }
            } else {
                // A failed status changes the views only for request 5; for 3 and 4 the previous
                // offers stay on screen.
                if (requestId == 5) {
                    binding.containerTwo.setVisibility(View.GONE);
                    binding.containerThree.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * On success, logs the analytics event, copies the data array's name/value pairs into Details,
     * removes this fragment and opens the transaction status screen with title, description and
     * validity. A missing data array gives an empty list. Any other status shows a closable error
     * dialog with status_desc.
     */
    private void handleTopUpResponse(Object result) {
        try {
            JSONObject jData = new JSONObject(result.toString());
            if (jData.optString("status_code").equalsIgnoreCase("0")) {
                AnalyticsEvents.getInstance().sendScanQr(activity, "Topup", null, binding.firstInput.getText().toString(), userData.optString("number"), binding.secondInput.getText().toString());
                List<Details> mDetailsList = new ArrayList<>();
                JSONArray array = jData.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject detail = (JSONObject) array.get(i);
                        mDetailsList.add(new Details(detail.optString("name"), detail.optString("value")));
                    }
                }
                Bundle data = new Bundle();
                // The cast holds because mDetailsList is created as an ArrayList.
                data.putParcelableArrayList("mDetailsList", (ArrayList<? extends Parcelable>) mDetailsList);
                data.putString("title", jData.optString("title"));
                data.putString("shortdesc", jData.optString("shortdesc"));
                data.putString("validity", jData.optString("validity"));
                activity.popFragment();
                activity.openTransactionStatus(data, AppStringsManager.getInstance().getStringOrResource(activity, "rtu", R.string.rtu));
            } else {
                activity.showClosableMessageDialog(R.drawable.error_icon, getString(R.string.dialog_title_information), jData.optString("status_desc"), 1, getString(R.string.go_back), "", null, null, false);
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Same handling as handleTopUpResponse, for request 10, with the offer's title and amount in
     * the analytics event. Here getJSONArray makes a missing data array throw, so the catch logs
     * it and no status screen opens.
     */
    private void handleBuyPackResponse(Object result) {
        try {
            JSONObject jData = new JSONObject(result.toString());
            if (jData.optString("status_code").equalsIgnoreCase("0")) {
                // selectedOffer is set in onOfferSelected before request 10 is sent.
                AnalyticsEvents.getInstance().sendScanQr(activity, "Packs", selectedOffer.optString("cttitle"), selectedOffer.optString("amount"), userData.optString("number"), binding.secondInput.getText().toString());
                List<Details> mDetailsList = new ArrayList<>();
                JSONArray array = jData.getJSONArray("data");
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject detail = (JSONObject) array.get(i);
                        mDetailsList.add(new Details(detail.optString("name"), detail.optString("value")));
                    }
                }
                Bundle extraBundle = new Bundle();
                extraBundle.putParcelableArrayList("mDetailsList", (ArrayList<? extends Parcelable>) mDetailsList);
                extraBundle.putString("title", jData.optString("title"));
                extraBundle.putString("shortdesc", jData.optString("shortdesc"));
                extraBundle.putString("validity", jData.optString("validity"));
                activity.popFragment();
                activity.openTransactionStatus(extraBundle, AppStringsManager.getInstance().getStringOrResource(activity, "rtu", R.string.rtu));

            } else {
                activity.showClosableMessageDialog(R.drawable.error_icon, getString(R.string.dialog_title_information), jData.optString("status_desc"), 1, getString(R.string.go_back), "", null, null, false);
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Request 4 for a pack other than id "1", keyed by its opid; the reply goes to
     * handleOffersResponse. On the packs tab it shows containerSix and hides both tab rows, as the
     * reply handling also does for request 4.
     */
    private void fetchOtherDataPacks(String pckId) throws JSONException {
        AppLogger.logInfo("Other Packs", "Other Packs: API: " + pckId);
        if (binding.tabsThree.getSelectedTabPosition() == 1) {
            binding.containerSix.setVisibility(View.VISIBLE);
            binding.tabsOne.setVisibility(View.GONE);
            binding.tabsTwo.setVisibility(View.GONE);
        }
        ApiRequest request = new ApiRequest(activity, this);
        JSONObject jsReq = new JSONObject();
        jsReq.put("lang", activity.getLanguage());
        jsReq.put("channel", "ODP");
        jsReq.put("opid", pckId);
        request.sendRequest(4, "mptgetotherdatapacks", jsReq.toString());
    }

    /**
     * After 100 ms, fills the number with the account's number and the amount with userData's
     * "amount"; each setText fires its watcher, so the pack match and the grid highlight follow.
     */
    private void prefillFromUser() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (userData != null) {
                    binding.secondInput.setText(activity.getMsisdn());
                    binding.firstInput.setText(userData.optString("amount"));
                }
            }
        }, 100);
    }

    /**
     * Opens the phone-number picker; the result returns to onActivityResult with code 1.
     */
    private void pickContact() {
        Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactIntent, 1);
    }

    /**
     * Request 2 for the offer category list, with cache type 0; its reply goes to
     * handleTabsResponse.
     */
    private void requestBuyPackStatus() {
        try {
            ApiRequest request = new ApiRequest(activity, this);
            JSONObject jsReq = new JSONObject();
            jsReq.put("lang", activity.getLanguage());
            jsReq.put("channel", "ODP");
            request.setCacheType(0);
            request.sendRequest(2, "mptbuypackstaborder", jsReq.toString());
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Sends mptgetnewoffers for the category at selectedTabIndex under the given id, 3 on first
     * load or 5 after a category tab change, so handleOffersResponse knows which views to build.
     * tabsList must already be loaded by request 2.
     */
    private void requestNewOffers(int newOffer) {
        try {
            JSONObject tabJson = (JSONObject) tabsList.get(selectedTabIndex);
            String uniqueId = tabJson.optString("uniqueid");
            ApiRequest request = new ApiRequest(activity, this);
            String reqJsonString = "{\"lang\":\"" + activity.getLanguage() + "\", \"channel\":\"ODP\", \"uniqueid\":\"" + uniqueId + "\"}";
            request.setCacheType(0);
            request.sendRequest(newOffer, "mptgetnewoffers", reqJsonString);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Called when an offer is tapped. Stores the offer and validates the number. It then either
     * shows the blocking dialog (type "D" with an unmatched prefix) or sends request 10 with the
     * offer's id, name, type and digits-only amount and the current pack's opid.
     */
    @Override
    public void onOfferSelected(JSONObject item, Object userObj) {
        try {
            selectedOffer = item;
            String targetMsisdn = AppUtils.validateAndNormalizeMsisdn(activity, binding.secondInput.getText().toString(), true);
            if (TextUtils.isEmpty(targetMsisdn)) {
                binding.secondInput.requestFocus();
                return;
            }
            if (!prefixMatched && "D".equalsIgnoreCase(userType)) {
                activity.showMoaDialog(R.layout.moa_dialog, R.drawable.differnt_code_dialog,
                        getString(R.string.dialog_title_information), AppStringsManager.getInstance().getStringOrResource(activity, "stncbtuwd", R.string.stncbtuwd),
                        11, AppStringsManager.getInstance().getStringOrResource(activity, "okay", R.string.okay),
                        "", this, null, false);
            } else {
                String amount = item.optString("amount");
                // optString gives "" for a missing key; a present amount such as "3,000" becomes
                // "3000" below.
                if (TextUtils.isEmpty(amount)) {
                    amount = "";
                }
                amount = amount.replaceAll("[^0-9]", "");
                JSONObject jsonPack = (JSONObject) packsArray.get(selectedPackIndex);
                ApiRequests.getInstance().buyMptPack(activity, userData.optString("number"), binding.secondInput.getText().toString().trim(), amount, jsonPack.optString("opid"), userData.optString("name"), this, 10, item.optString("offerid"), item.optString("offername"), item.optString("packtype"), userType);
            }

        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Rebuilds tabsOne with one tab per category in tabsList. Tapping a tab stores its position in
     * selectedTabIndex and sends request 5. The offer pager is then set up for id 5, so both tab
     * rows show on the packs tab.
     */
    private void setupOfferTabs() {
        try {
            String[] title = new String[tabsList.length()];
            binding.tabsOne.clearOnTabSelectedListeners();
            binding.tabsOne.removeAllTabs();
            for (int i = 0; i < tabsList.length(); i++) {
                JSONObject jsonObject = (JSONObject) tabsList.get(i);
                binding.tabsOne.addTab(binding.tabsOne.newTab().setText(jsonObject.optString("name")));
                title[i] = jsonObject.optString("name");
            }
            setupCustomTabs(binding.tabsOne, title, (position, tabTitle) -> {
                selectedTabIndex = position;
                requestNewOffers(5);
            });
            setupOfferPager(5);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Shows at most the first four offers of the array in a two-column grid in listOne and hides
     * the top-up input widgets; an empty array shows containerOne instead.
     */
    private void showOffers(JSONArray offerArray) {
        binding.containerOne.setVisibility(View.GONE);
        binding.listOne.setVisibility(View.VISIBLE);
        if (offerArray.length() > 0) {
            binding.firstInput.setVisibility(View.GONE);
            binding.submitButton.setVisibility(View.GONE);
            binding.cardView.setVisibility(View.GONE);
            binding.titleTwo.setVisibility(View.GONE);
            LinearLayoutManager layoutManager = new GridLayoutManager(activity, 2);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            OfferAdapter offerAdapter = new OfferAdapter(activity);
            int size = offerArray.length();
            JSONArray array = new JSONArray();
            for (int i = 0; i < size; i++) {

                // Keeps positions 0 to 3; e.g. 7 offers give 4 cells and 2 offers give 2.
                if (3 >= i) {
                    AppLogger.logInfo("deleteArrayValues", "i value :" + i + "|| size:" + size);
                    try {
                        array.put(offerArray.get(i));
                    } catch (JSONException e) {
                        AppLogger.logException(e);
                    }
                }
            }
            offerAdapter.setOffers(array);
            offerAdapter.setClickListener(this);
            binding.listOne.setLayoutManager(layoutManager);
            binding.listOne.setAdapter(offerAdapter);
        } else {
            binding.containerOne.setVisibility(View.VISIBLE);
            binding.listOne.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the horizontal pack strip from packsArray, one entry per pack with its title as name
     * plus icon, displaytext and inactiveicon. It also creates tabAdapter, which delayedRunnable
     * later reads. With no packs, tabAdapter is not created and containerFour is shown.
     */
    private void showPacks() {

        JSONArray tabsdata = new JSONArray();
        binding.containerFour.setVisibility(View.GONE);
        binding.listTwo.setVisibility(View.VISIBLE);
        try {
            if (packsArray.length() > 0) {
                for (int i = 0; i < packsArray.length(); i++) {
                    JSONObject json = new JSONObject();
                    JSONObject pack = (JSONObject) packsArray.get(i);
                    String title = pack.optString("title");
                    String icon = pack.optString("icon");
                    String inactiveIcon = pack.optString("inactiveicon");
                    json.put("name", title);
                    json.put("icon", icon);
                    json.put("displaytext", pack.optString("displaytext"));
                    json.put("inactiveicon", inactiveIcon);
                    tabsdata.put(json);
                }
                // Set Default Icon
                ImageLoader.loadImageNoCache(activity, tabsdata.optJSONObject(0).optString("icon"), binding.leftIcon);
                tabAdapter = new TabSelectorAdapter(activity);
                tabAdapter.setTabs(tabsdata);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                binding.listTwo.setLayoutManager(layoutManager);
                binding.listTwo.setAdapter(tabAdapter);
            } else {
                binding.containerFour.setVisibility(View.VISIBLE);
                binding.listTwo.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds one pager page per offer type through BalanceTabPagerAdapter, links tabsTwo to the
     * pager, then gives each tab its custom view. On the packs tab, the tab rows are hidden for
     * request 4 and shown for other requests.
     */
    private void setupOfferPager(int requestId) {
        try {
            int tabCount = offerTypes.length();
            String[] title = new String[tabCount];
            for (int i = 0; i < offerTypes.length(); i++) {
                JSONObject jsonObject = (JSONObject) offerTypes.get(i);
                title[i] = jsonObject.optString("name");
            }
            if (binding.tabsThree.getSelectedTabPosition() == 1) {
                binding.containerSix.setVisibility(View.VISIBLE);
                if (requestId == 4) {
                    binding.tabsOne.setVisibility(View.GONE);
                    binding.tabsTwo.setVisibility(View.GONE);
                } else {
                    binding.tabsOne.setVisibility(View.VISIBLE);
                    binding.tabsTwo.setVisibility(View.VISIBLE);
                }
            }
            binding.viewPager.setOffscreenPageLimit(2);
            binding.viewPager.setAdapter(new BalanceTabPagerAdapter(this, tabCount, offerTypes, this, requestId));
            // attach creates one tab per page, which setupTypefaceTabs then decorates, so it must
            // run first or no tabs would be found. The empty configure lambda leaves the titles to
            // the custom views.
            new TabLayoutMediator(binding.tabsTwo, binding.viewPager, (tab, position) -> {
            }).attach();
            setupTypefaceTabs(binding.tabsTwo, title, tabSelectionListener);

            // On the packs tab the amount grid and card are hidden, since the offers show in the
            // pager.
            if (binding.tabsThree.getSelectedTabPosition() != 0) {
                setOffersVisible(false);
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Moves the pager to the page of the offer-type tab just selected.
     */
    private final TabSelectionListener tabSelectionListener = new TabSelectionListener() {
        @Override
        public void onTabSelected(int tabPosition, String tabTitle) {
            binding.viewPager.setCurrentItem(tabPosition);
        }
    };

    /**
     * Returns a one-element array with the first item whose id is "1", or an empty array when the
     * input is null, empty or has no such item. An empty result sends the later pack steps down
     * their empty or logged paths.
     */
    private JSONArray filterPrimaryPack(JSONArray array) {
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null && "1".equalsIgnoreCase(item.optString("id"))) {
                    return new JSONArray().put(item);
                }
            }
        }
        return new JSONArray();
    }

    /**
     * When opened with tabid 2, loads offers for the current pack now that packsArray exists:
     * request 2 for pack id "1", otherwise request 4.
     */
    private void loadPackForTabId() {
        if (tabId == 2) {
            try {
                JSONObject jsonPack = (JSONObject) packsArray.get(selectedPackIndex);
                if (jsonPack.optString("id").equals("1")) {
                    requestBuyPackStatus();
                } else {
                    fetchOtherDataPacks(jsonPack.optString("opid"));
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }
    }
}
