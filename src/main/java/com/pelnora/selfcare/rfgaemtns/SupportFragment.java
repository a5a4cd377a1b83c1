/*
 * Drives a support screen where a user either files an issue ticket or, when a topup subcategory
 * is chosen, recharges a number with a voucher code typed into sixteen single-digit boxes or read
 * by a camera scanner. onCreateView sets up placeholder spinners, sends the township (request 3)
 * and category (request 1) requests and registers a local receiver for scan results. onViewCreated
 * wires the category, subcategory and third-level spinner cascade and starts location tracking.
 * Server replies come back through onApiResponse, which routes by request id, and confirmation
 * dialogs call back into onEvent with an action id that picks the recharge request.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.JsonSpinnerAdapter;

import app.core.AnalyticsEvents;
import app.core.AppStringsManager;
import app.core.LocationTracker;
import app.core.PackActivationHandler;
import app.core.ApiRequests;

import app.network.ApiRequest;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for API replies, clicks, dialog actions and location fixes, so every
 * callback shares the fields below; the views and adapters are set only once onCreateView has run,
 * and the callbacks that touch them rely on that.
 */
public class SupportFragment extends Parent implements ResponseListener, View.OnClickListener, ActionListener, LocationTracker.LocationListener {
    private View voucherPanel;
    private View voucherExtraPanel;
    private View subcategoryPanel;
    /**
     * Its visibility, set by the subcategory listener, is the only switch submitTicket uses
     * between the recharge path and the ticket path.
     */
    private View topupPanel;
    private Spinner categorySpinner;
    private Spinner subcategorySpinner;
    private Spinner subSubcategorySpinner;
    private EditText nameInput;
    private EditText msisdnInput;
    private EditText datetimeInput;

    private EditText scanInput;
    /**
     * Set by newInspace and read back from the arguments in onCreateView; when true, the first
     * category and then the first subcategory whose type is topup are selected automatically once
     * loaded.
     */
    private boolean topupMode;

    /**
     * Last fix reported to onLocation; both stay 0.0 until a fix arrives and are written into the
     * ticket text as they are.
     */
    private double latitude, longitude;

    /**
     * The sixteen voucher digit boxes in on-screen order; each box's index in this list is also
     * stored as its tag, and collectDigits reads them in this order.
     */
    List digitInputs = new ArrayList<>();

    private JsonSpinnerAdapter categoryAdapter;
    private JsonSpinnerAdapter subcategoryAdapter;
    private JsonSpinnerAdapter subSubcategoryAdapter;

    private View rootView;
    /**
     * Ticket summary built in submitTicket before the request is sent, then handed to the chat
     * once the server accepts the ticket.
     */
    private String successMessage = "";
    /**
     * Holds division and township joined by a pipe after the township request succeeds; otherwise
     * it stays empty and the ticket shows nothing after its label.
     */
    private String divisionTownship = "";

    /**
     * Receives the local broadcast that the scan flow in onClick sends after a successful scan and
     * copies its content into the scan field; registered in onCreateView and unregistered in
     * onDetach.
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Get extra data included in the Intent
            try {
                if (context != null && intent != null) {
                    if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.selfscan")) {
                        scanInput.setText(intent.getStringExtra("content"));
                    }
                }

            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }
    };
    /**
     * Raised when the topup category is auto-selected and cleared when a topup subcategory is
     * auto-selected, so the subcategory is picked automatically only after the category was, and
     * not again afterward.
     */
    private boolean topupPending;
    private String topupAmount = "";

    /**
     * Stores the mode both in the field and in the arguments bundle; the bundle copy is the one
     * that survives the framework recreating the fragment through its no-argument constructor,
     * because onCreateView reads it back.
     */
    public static SupportFragment newInstance(boolean topup) {
        SupportFragment fragment = new SupportFragment();
        fragment.setTopupMode(topup);
        Bundle args = new Bundle();
        args.putBoolean("topup", topup);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Accepts a reply only when status_code is "0" and a categories array exists; an empty array
     * leaves the placeholder-only adapter in place. In topup mode it scans the rebuilt list for
     * the first entry whose type is topup; index 0 is the placeholder, which has no type, so it is
     * never matched.
     */
    private void handleCategoriesResponse(Object results) {
        if (results != null) {
            try {
                JSONArray newCategories;
                JSONObject response = new JSONObject(results.toString());

                if (response.optString("status_code").equalsIgnoreCase("0") && response.has("categories")) {
                    JSONArray cats = response.getJSONArray("categories");
                    if (cats.length() > 0) {
                        // populateCategories also installs the new spinner adapter, so the
                        // returned array lines up with spinner positions: server item k sits at
                        // position k + 1.
                        newCategories = populateCategories(cats);
                    } else {
                        newCategories = null;
                    }


                    //auto select and auto show topup
                    if (topupMode && newCategories != null && newCategories.length() > 0) {

                        for (int i = 0; i < newCategories.length(); i++) {
                            JSONObject topupCategory = (JSONObject) newCategories.get(i);
                            if (topupCategory != null) {
                                String cat = topupCategory.optString("type");
                                if ("topup".equalsIgnoreCase(cat)) {
                                    // Selecting this row fires the category listener, which loads
                                    // the category's subcategories; the pending flag then tells
                                    // populateSubcategories to pick the topup subcategory when
                                    // they arrive.
                                    categorySpinner.setSelection(i);
                                    //check if there are subcategories then wait for those to load
                                    topupPending = true;
                                    break;
                                }
                            }
                        }

                    }

                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Handles the ticket submission reply (request 2). On status "0" it shows a thank-you snackbar
     * and later clears the form, stores the summary as the chat number, leaves the screen and
     * opens the chat with that summary; any other status shows status_desc in a dialog.
     */
    private void handleSubmitResponse(Object results) {
        if (results != null) {
            try {
                JSONObject response = new JSONObject(results.toString());
                if (response.optString("status_code").equalsIgnoreCase("0")) {

                    activity.showSnackbar(AppStringsManager.getInstance().getStringOrResource(activity, "tywhlyfocstwgbtys", R.string.tywhlyfocstwgbtys));
                    // Everything in this lambda runs 1000 ms later on the main thread, so the
                    // snackbar appears first and the form stays filled until then.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        nameInput.setText("");
                        categorySpinner.setSelection(0);
                        subcategorySpinner.setSelection(0);
                        ((EditText) rootView.findViewById(R.id.rai_datetime)).setText("");
                        ((EditText) rootView.findViewById(R.id.rai_desc)).setText("");

                        // The same summary from submitTicket goes both into the shared
                        // Pelnora.chatNumber field and into openChat.
                        Pelnora.chatNumber = successMessage;
                        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                        activity.openChat(successMessage);

                    }, 1000);


                } else {
                    activity.showMessageDialog(R.drawable.ic_info, "", response.optString("status_desc"), -1, getString(R.string.ok), "", null, null);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Handles recharge replies for the user's own number (request 5, and request 4 when the number
     * field holds the user's number). On status "0" it shows one result view, checked in order:
     * the shake reward when topupShake exists, a play-or-skip dialog when gamePlayDetails has a
     * gameurl, otherwise the success dialog; after whichever view is shown it marks and refreshes
     * the balance.
     */
    private void handleTopupResponse(Object results) {
        try {
            JSONObject response = new JSONObject(results.toString());
            if (response.optString("status_code").equalsIgnoreCase("0")) {
                topupAmount = response.optString("topupamount");
                JSONObject gameplay = response.optJSONObject("gamePlayDetails");
                JSONObject topupShake = response.optJSONObject("topupShake");
                if (topupShake != null) {
                    activity.showTopUpReward(topupShake, 0);
                } else if (gameplay != null && !TextUtils.isEmpty(gameplay.optString("gameurl"))) {

                    activity.showMessageDialogWithButtons(R.drawable.ic_ok, "", gameplay.optString("conmsg"), 800,
                            gameplay.optString("buttonplay"), gameplay.optString("buttonskip"), activity, gameplay, gameplay, response.optJSONObject("promo"), response.optString("status_desc"));
                } else {
                    // The success dialog gets action 10 when offers or a promo came back and 11
                    // otherwise; onEvent and onStatusEvent both leave the screen for either value,
                    // and onEvent also opens packs for 10.
                    activity.showTopupSuccessDialog(activity.getString(R.string.congratulations), response.optString("status_desc"),
                            (response.optJSONArray("offers") != null || response.optJSONObject("promo") != null) ? 10 : 11, SupportFragment.this,
                            response.optJSONArray("offers"), response.optJSONObject("promo"), SupportFragment.this);
                }

                activity.markBalanceRefresh("topupmynumber");
                activity.refreshBalanceState();
            } else {
                activity.showMessageDialog(R.drawable.ic_info, "", response.optString("status_desc"), -1,
                        getString(R.string.ok), "", SupportFragment.this, null);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Handles recharge replies for another number (request 6, and request 4 when the number field
     * is not the user's). Success shows the play-or-skip dialog when a gameurl exists, otherwise a
     * checked dialog with action 11, which leaves the screen; in both cases the voucher code field
     * is cleared. Unlike handleTopupResponse it does not refresh the balance.
     */
    private void handleVoucherResponse(Object results) {
        if (results != null) {
            try {
                JSONObject response = new JSONObject(results.toString());
                if (response.optString("status_code").equalsIgnoreCase("0")) {
                    topupAmount = response.optString("topupamount");
                    JSONObject gameplay = response.optJSONObject("gamePlayDetails");
                    if (gameplay != null && !TextUtils.isEmpty(gameplay.optString("gameurl"))) {

                        activity.showMessageDialogWithButtons(R.drawable.ic_ok, "", gameplay.optString("conmsg"), 800,
                                gameplay.optString("buttonplay"), gameplay.optString("buttonskip"), activity, gameplay, gameplay, response.optJSONObject("promo"), response.optString("status_desc"));
                    } else {
                        activity.showMessageDialog(R.drawable.ic_checked, "", response.optString("status_desc"), 11, getString(R.string.ok), "", SupportFragment.this,
                                null);
                    }


                    ((EditText) rootView.findViewById(R.id.rai_voucher_code)).setText("");
                } else {
                    activity.showMessageDialog(R.drawable.ic_info, "", response.optString("status_desc"), -1, getString(R.string.ok), "", SupportFragment.this, null);
                }
            } catch (Exception e) {
                AppLogger.logException(e);

            }
        }
    }


    /**
     * Receives the choices from the confirmation dialogs built in submitTicket and the actions of
     * the result dialogs. Action 2 calls damageVoucherRecharge with the scanned code, the digit
     * string and the normalized number as request 4; action 3 tops up with the typed digits alone
     * as request 5 for the user's own number or request 6 for another one.
     */
    @Override
    public void onEvent(int action, Object data) {
        try {
            if (action == 2) {
                // The digit string keeps a $ for each empty box, so a partly filled code is sent
                // with its gaps in place, e.g. 1234 followed by twelve $.
                ApiRequests.getInstance().damageVoucherRecharge(activity, scanInput.getText().toString(), collectDigits(), AppUtils.validateAndNormalizeMsisdn(activity, msisdnInput.getText().toString(), false), this, 4);

            } else if (action == 3) {
                // Own versus other number picks the API call and with it the request id, 5 or 6,
                // which in turn picks handleTopupResponse or handleVoucherResponse when the reply
                // arrives.
                if (isMyNumber(AppUtils.validateAndNormalizeMsisdn(activity, msisdnInput.getText().toString(), false))) {
                    ApiRequests.getInstance().topUpMyNumber(activity, collectDigits(), "Manual", this, 5);

                } else {
                    ApiRequests.getInstance().topUpOtherNumber(activity, collectDigits(), "Manual", AppUtils.validateAndNormalizeMsisdn(activity, msisdnInput.getText().toString(), false), this, 6);

                }

            } else if (action == 10) {
                // Action 10 comes from the success dialog when offers or a promo were returned:
                // this screen is left first, then the packs screen is opened.
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                activity.handleBuyPacksDeeplink(0);

            } else if (action == 11) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Leaves the screen when a result dialog is closed with action 10 or 11
     *
     * @param action how the dialog was closed
     * @param data   not used at this moment
     */
    @Override
    public void onStatusEvent(int action, Object data) {

        if (action == 10 || action == 11) {
            try {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }


    @Override
    public void onLocationError(int code) {


    }

    /**
     * Dispatches on view id: the submit button, the date icon, the scan icon and a notice row that
     * carries its offer JSON as the view tag. Any exception from these paths is caught and logged
     * here.
     */
    @Override
    public void onClick(View v) {
        try {

            switch (v.getId()) {
                case R.id.rai_submit:
                    submitTicket();
                    break;
                case R.id.calender_icon:
                    showDateTimePicker();
                    break;

                case R.id.rai_scan_icon:

                    // The scanner is only offered when the entered number normalizes to a
                    // non-empty value; with an empty result the click does nothing further.
                    String msisdnofinterest = AppUtils.validateAndNormalizeMsisdn(activity, msisdnInput.getText().toString(), true);
                    String[] PERMISSIONS = {Manifest.permission.CAMERA};
                    if (!TextUtils.isEmpty(msisdnofinterest)) {

                        // Camera permission is requested on each click; the callback runs later,
                        // with msisdnofinterest captured as it was at click time.
                        activity.permissionLauncher.launch(PERMISSIONS, result -> {
                            if (activity.allPermissionsGranted(result)) {
                                Intent scanIntent = activity.createScannerIntent();
                                // The from extra tells the scanner whether the code is for the
                                // user's own number, using the same isMyNumber check as the
                                // recharge path.
                                if (isMyNumber(msisdnofinterest)) {
                                    //MyNumber
                                    scanIntent.putExtra("from", "MyNumber");
                                } else {
                                    scanIntent.putExtra("from", "Anothernumber");
                                }
                                // A successful scan is not written into the field directly but
                                // rebroadcast locally under the selfscan action, which
                                // scanReceiver picks up and copies into scanInput.
                                activity.activityLauncher.launch(scanIntent, result1 -> {
                                    // handle intent result
                                    if (result1.getResultCode() == Activity.RESULT_OK) {
                                        Intent intent = new Intent();
                                        intent.setAction("com.pelnora.selfcare.selfscan");
                                        // You can also include some extra data.
                                        intent.putExtra("content", result1.getData().getStringExtra("content"));
                                        intent.putExtra("from", result1.getData().getStringExtra("from"));
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                                    } else if (result1.getResultCode() == Activity.RESULT_FIRST_USER) {
                                        activity.handleErrorCode(2020);
                                    }
                                });


                            } else {
                                activity.showSnackbarResource(R.string.permission_camera);
                            }
                        });


                    }

                    break;

                case R.id.notice_default_id:
                    // The tag is cast to JSONObject; any other tag type throws a
                    // ClassCastException, which the outer catch logs.
                    JSONObject top5Data = (JSONObject) v.getTag();

                    PackActivationHandler activationHandler = new PackActivationHandler(activity);

                    activationHandler.initOffer(3, top5Data, "", "", "", false, null, "");


                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Strips + from the candidate, converts both it and the user's own number to local form with
     * toLocalNumber, and matches by containment, so any candidate whose local form appears inside
     * the user's local number counts as the user's number. The candidate must be non-null.
     */
    private boolean isMyNumber(String msisdnofinterest) {

        msisdnofinterest = msisdnofinterest.replace("+", "");
        String myNumber = activity.getMsisdn();
        myNumber = activity.toLocalNumber(myNumber);
        String toBeChecked = activity.toLocalNumber(msisdnofinterest);

        if (myNumber.contains(toBeChecked)) {
            return true;
        }

        return false;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        // The argument overrides the field, with the field as the default, so both newInstance and
        // a recreated fragment end up with the right mode.
        if (getArguments() != null) {
            topupMode = getArguments().getBoolean("topup", topupMode);
        }
        rootView = inflater.inflate(R.layout.rai_layout, container, false);
        rootView.findViewById(R.id.rai_submit).setOnClickListener(this);

        msisdnInput = rootView.findViewById(R.id.rai_phonenumber);

        // Prefills the number in local form: + is removed and, when the rest is 12 characters
        // starting with 95, that prefix becomes 0, so 95 followed by ten digits turns into 0
        // followed by the same ten digits, 11 characters. Other lengths are shown with only the +
        // removed.
        String msisdn = activity.getMsisdn();
        msisdn = msisdn.replace("+", "");
        if (msisdn.startsWith("95") && msisdn.length() == 12) {
            msisdn = msisdn.replaceFirst("95", "0");
        }
        msisdnInput.setText(msisdn);


        nameInput = rootView.findViewById(R.id.rai_name);
        datetimeInput = rootView.findViewById(R.id.rai_datetime);
        categorySpinner = rootView.findViewById(R.id.rai_category);
        categorySpinner.getBackground().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.TRANSPARENT, BlendModeCompat.SRC_ATOP));
        /*
         * 16 single-digit inputs for the voucher code
         */
        digitInputs.clear();
        // The list is cleared just before because onCreateView runs again whenever the view is
        // recreated; boxes must be added in on-screen order, since the watcher moves focus by list
        // index and collectDigits concatenates in this order.
        digitInputs.add(rootView.findViewById(R.id.rai_card_1));
        digitInputs.add(rootView.findViewById(R.id.rai_card_2));
        digitInputs.add(rootView.findViewById(R.id.rai_card_3));
        digitInputs.add(rootView.findViewById(R.id.rai_card_4));
        digitInputs.add(rootView.findViewById(R.id.rai_card_5));
        digitInputs.add(rootView.findViewById(R.id.rai_card_6));
        digitInputs.add(rootView.findViewById(R.id.rai_card_7));
        digitInputs.add(rootView.findViewById(R.id.rai_card_8));
        digitInputs.add(rootView.findViewById(R.id.rai_card_9));
        digitInputs.add(rootView.findViewById(R.id.rai_card_10));
        digitInputs.add(rootView.findViewById(R.id.rai_card_11));
        digitInputs.add(rootView.findViewById(R.id.rai_card_12));
        digitInputs.add(rootView.findViewById(R.id.rai_card_13));
        digitInputs.add(rootView.findViewById(R.id.rai_card_14));
        digitInputs.add(rootView.findViewById(R.id.rai_card_15));
        digitInputs.add(rootView.findViewById(R.id.rai_card_16));
        // Tags each box with its index and attaches the focus-moving watcher.
        attachDigitInputs(digitInputs);
        subcategorySpinner = rootView.findViewById(R.id.rai_subcategory);
        subcategorySpinner.getBackground().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.TRANSPARENT, BlendModeCompat.SRC_ATOP));
        subSubcategorySpinner = rootView.findViewById(R.id.rai_ssub_category);
        subSubcategorySpinner.getBackground().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.TRANSPARENT, BlendModeCompat.SRC_ATOP));
        scanInput = rootView.findViewById(R.id.rai_scan_edit);
        topupPanel = rootView.findViewById(R.id.topup_panel);
        voucherExtraPanel = rootView.findViewById(R.id.voucher_extra_panel);
        voucherPanel = rootView.findViewById(R.id.voucher_panel);
        subcategoryPanel = rootView.findViewById(R.id.subcategory_panel);
        datetimeInput = rootView.findViewById(R.id.rai_datetime);
        rootView.findViewById(R.id.calender_icon).setOnClickListener(this);


        // Each spinner starts with a one-item list holding only its placeholder label, so position
        // 0 always means nothing chosen; submitTicket rejects position 0, and the server lists are
        // later appended after this same placeholder.
        try {
            JSONArray categories = new JSONArray();
            JSONObject firstItem = new JSONObject();
            firstItem.put("name", AppStringsManager.getInstance().getStringOrResource(activity, "category", R.string.category));
            categories.put(firstItem);
            categoryAdapter = new JsonSpinnerAdapter(activity, R.layout.spinner_item_fullwidth, categories, "name");
            categorySpinner.setAdapter(categoryAdapter);
            categoryAdapter.notifyDataSetChanged();

            JSONArray subs = new JSONArray();
            JSONObject firstSubItem = new JSONObject();
            firstSubItem.put("name", AppStringsManager.getInstance().getStringOrResource(activity, "subcategory", R.string.subcategory));
            subs.put(firstSubItem);
            subcategoryAdapter = new JsonSpinnerAdapter(activity, R.layout.spinner_item_fullwidth, subs, "name");
            subcategorySpinner.setAdapter(subcategoryAdapter);
            subcategoryAdapter.notifyDataSetChanged();


            JSONArray subssubs = new JSONArray();
            JSONObject firstSubSubItem = new JSONObject();
            firstSubSubItem.put("name", getString(R.string.ssubcategory));
            subssubs.put(firstSubSubItem);
            subSubcategoryAdapter = new JsonSpinnerAdapter(activity, R.layout.spinner_item_fullwidth, subssubs, "name");
            subSubcategorySpinner.setAdapter(subSubcategoryAdapter);
            subSubcategoryAdapter.notifyDataSetChanged();


        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

        // Township info is requested without a progress indicator and only feeds the ticket text,
        // while categories drive the spinners; the replies arrive as requests 3 and 1 in
        // onApiResponse.
        requestTownshipInfo();
        requestTicketCategories();
        // All option panels start hidden; the spinner listeners reveal them as selections are
        // made.
        topupPanel.setVisibility(View.GONE);
        voucherPanel.setVisibility(View.GONE);
        voucherExtraPanel.setVisibility(View.GONE);
        subcategoryPanel.setVisibility(View.GONE);
        rootView.findViewById(R.id.rai_scan_icon).setOnClickListener(this);
        try {
            // Unregistering first keeps a single registration when the view is created again for
            // the same fragment.
            unregisterScanReceiver();
            IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction("com.pelnora.selfcare.selfscan");
            LocalBroadcastManager.getInstance(activity).registerReceiver(scanReceiver, intentFilter2);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    private void unregisterScanReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(scanReceiver);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    /**
     * The reply arrives as request 1 and goes to handleCategoriesResponse.
     */
    private void requestTicketCategories() {
        try {
            new ApiRequest(this.activity, this).sendRequest(1, "ticketcategories", activity.getDefaultParams());
        } catch (Exception cause) {
            AppLogger.logException(cause);
        }
    }

    /**
     * Uses request id 3 with the progress indicator hidden; onApiResponse turns the reply into
     * divisionTownship.
     */
    private void requestTownshipInfo() {
        try {
            ApiRequest request = new ApiRequest(this.activity, this);
            request.hideProgress();
            request.sendRequest(3, "gettownshipinfo", activity.getDefaultParams());
        } catch (Exception cause) {
            AppLogger.logException(cause);
        }
    }

    /**
     * Removes the scan receiver registered in onCreateView.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        unregisterScanReceiver();
    }

    /**
     * Re-applies the toolbar title and back arrow whenever the fragment is shown again, the same
     * call onViewCreated makes on first display.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            activity.updateToolbar(R.color.colorPrimary, true, true, AppStringsManager.getInstance().getStringOrResource(activity, "rai", R.string.resolve_my_issues), R.drawable.arrowback);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.updateToolbar(R.color.colorPrimary, true, true, AppStringsManager.getInstance().getStringOrResource(activity, "rai", R.string.resolve_my_issues), R.drawable.arrowback);
        // Every category change hides the recharge panels and shows the subcategory panel;
        // subcategories are reloaded only when the selected row's JSON has a subcategories key,
        // otherwise the subcategory spinner keeps its current list.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (view != null) {


                    try {
                        // The row JSON is read from the selected view's tag; a null view skips the
                        // whole update.
                        JSONObject category = (JSONObject) view.getTag();
                        topupPanel.setVisibility(View.GONE);

                        voucherPanel.setVisibility(View.GONE);
                        voucherExtraPanel.setVisibility(View.GONE);
                        subcategoryPanel.setVisibility(View.VISIBLE);

                        JSONArray subCategories;
                        if (category.has("subcategories")) {
                            subCategories = category.getJSONArray("subcategories");


                            populateSubcategories(subCategories);
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        subcategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (view != null) {

                    try {
                        // The panel chosen here is what submitTicket later reads: type topup shows
                        // only the topup panel, and any other row, including the placeholder at
                        // position 0, shows the voucher panels.
                        JSONObject subCatData = (JSONObject) view.getTag();

                        boolean isTopup = "topup".equalsIgnoreCase(subCatData.optString("type"));

                        if (isTopup) {
                            topupPanel.setVisibility(View.VISIBLE);
                            voucherPanel.setVisibility(View.GONE);
                            voucherExtraPanel.setVisibility(View.GONE);
                        } else {
                            topupPanel.setVisibility(View.GONE);
                            voucherPanel.setVisibility(View.VISIBLE);
                            voucherExtraPanel.setVisibility(View.VISIBLE);
                        }

                        JSONArray subcategories;
                        // A non-empty ssubcategories list rebuilds the third spinner with its
                        // placeholder first and keeps the extra panel visible; an empty list hides
                        // that panel; a row without the key leaves the third spinner's earlier
                        // list in place.
                        if (subCatData.has("ssubcategories")) {
                            subcategories = subCatData.getJSONArray("ssubcategories");
                            if (subcategories.length() > 0) {
                                voucherExtraPanel.setVisibility(View.VISIBLE);
                                JSONArray subSubCategory = new JSONArray();
                                JSONObject toDefault = new JSONObject();
                                toDefault.put("name", getString(R.string.ssubcategory));
                                subSubCategory.put(toDefault);
                                for (int i = 0; i < subcategories.length(); i++) {
                                    subSubCategory.put(subcategories.getJSONObject(i));
                                }
                                subSubcategoryAdapter = new JsonSpinnerAdapter(activity, R.layout.spinner_item_fullwidth, subSubCategory, "name");
                                subSubcategorySpinner.setAdapter(subSubcategoryAdapter);
                                subSubcategoryAdapter.notifyDataSetChanged();
                            } else {
                                voucherExtraPanel.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Location tracking starts with high accuracy off and reports to onLocation; the page view
        // name sent depends on topupMode.
        try {
            LocationTracker.getInstance()
                    .setActivity(activity)
                    .setHighAccuracy(false)
                    .addListener(this)
                    .start();
            if (topupMode) {
                AnalyticsEvents.getInstance().sendPageview(activity, "Damage voucher");
            } else {
                AnalyticsEvents.getInstance().sendPageview(activity, "Report Issue");
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Stores each box's list index as its tag; the watcher relies on that tag being an Integer to
     * find the neighbouring boxes.
     */
    public void attachDigitInputs(List items) {
        if (items != null) {

            for (int i = 0; i < items.size(); i++) {
                ((EditText) items.get(i)).setTag(i);
                addDigitWatcher(((EditText) items.get(i)));
            }
        }
    }

    /**
     * Moves focus after each edit: a box that gains text hands focus to the next box, and a box
     * that is emptied hands it back to the previous one. With 16 boxes, typing into index 3
     * focuses index 4 and clearing index 3 focuses index 2; the last box keeps focus after text is
     * typed and the first keeps it after being cleared.
     */
    private void addDigitWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int index = (int) editText.getTag();
                    // This check skips the last box when it has text, so index + 1 never runs past
                    // the end of the list.
                    if (index != digitInputs.size() - 1 || TextUtils.isEmpty(editText.getText().toString())) {
                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            ((EditText) digitInputs.get(index + 1)).requestFocus();
                        } else {
                            if (index != 0) {
                                ((EditText) digitInputs.get(index - 1)).requestFocus();
                            }
                        }

                    }


                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        });
    }

    /**
     * Each box contributes either its text or a $ when empty, so positions survive in the result.
     * With digits only in the first four of 16 boxes, the result is 1234 followed by twelve $.
     */
    private String collectDigits() {
        StringBuilder builder = new StringBuilder();

        if (digitInputs != null) {
            for (int i = 0; i < digitInputs.size(); i++) {

                if (TextUtils.isEmpty(((EditText) digitInputs.get(i)).getText())) {
                    builder.append("$");
                } else {
                    builder.append(((EditText) digitInputs.get(i)).getText());
                }
            }
        }

        return builder.toString();

    }

    /**
     * Routes replies by the request id each sender chose: 1 categories, 2 ticket submission, 3
     * township info, 4 to 6 recharges. Request 4 has no fixed handler; it is picked when the reply
     * arrives, by whether the number field then holds the user's own number.
     */
    @Override
    public void onApiResponse(int reqId, Object results, boolean fromCache, Object tag) {
        try {
            if (reqId == 1) {
                handleCategoriesResponse(results);

            } else if (reqId == 2) {
                handleSubmitResponse(results);

            } else if (reqId == 3) {
                if (results != null) {
                    JSONObject response = new JSONObject(results.toString());
                    if (response.optString("status_code").equalsIgnoreCase("0")) {
                        // Stored as division|township, so replies of A and B give A|B, which the
                        // ticket text shows later.
                        divisionTownship = response.optString("mktdivision") + "|" + response.optString("mkttownship");
                    }
                }
            } else if (reqId == 4) {
                // damageVoucherRecharge
                if (isMyNumber(msisdnInput.getText().toString())) {
                    handleTopupResponse(results);
                } else {
                    handleVoucherResponse(results);
                }

            } else if (reqId == 5) {
                //topUpMyNumber
                handleTopupResponse(results);

            } else if (reqId == 6) {
                //topUpOtherNumber
                handleVoucherResponse(results);

            }

        } catch (Exception cause) {
            AppLogger.logException(cause);
        }
    }

    /**
     * Prepends the placeholder to the server list, installs a new adapter on the category spinner
     * and returns the combined list, so callers can search it by spinner position.
     */
    private JSONArray populateCategories(JSONArray items) throws JSONException {
        JSONArray categories = new JSONArray();
        JSONObject firstItem = new JSONObject();
        firstItem.put("name", AppStringsManager.getInstance().getStringOrResource(activity, "category", R.string.category));
        categories.put(firstItem);
        for (int i = 0; i < items.length(); i++) {
            categories.put(items.getJSONObject(i));
        }
        categoryAdapter = new JsonSpinnerAdapter(activity, R.layout.spinner_item_fullwidth, categories, "name");
        categorySpinner.setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetChanged();

        return categories;
    }

    /**
     * Does nothing for an empty list, leaving the previous subcategory entries in place. Otherwise
     * it rebuilds the spinner with the placeholder first and, only in topup mode while an
     * automatic selection is pending, selects the first subcategory whose type is topup and clears
     * the pending flag.
     */
    private void populateSubcategories(JSONArray items) throws JSONException {
        if (items.length() > 0) {
            JSONArray subs = new JSONArray();
            JSONObject firstSubItem = new JSONObject();
            firstSubItem.put("name", AppStringsManager.getInstance().getStringOrResource(activity, "subcategory", R.string.subcategory));
            subs.put(firstSubItem);
            for (int i = 0; i < items.length(); i++) {
                subs.put(items.getJSONObject(i));
            }
            subcategoryAdapter = new JsonSpinnerAdapter(activity, R.layout.spinner_item_fullwidth, subs, "name");
            subcategorySpinner.setAdapter(subcategoryAdapter);
            subcategoryAdapter.notifyDataSetChanged();


            if (topupMode && subs.length() > 0 && topupPending) {
                for (int i = 0; i < subs.length(); i++) {
                    JSONObject topupSub = (JSONObject) subs.get(i);
                    if (topupSub != null) {
                        String cat = topupSub.optString("type");
                        if ("topup".equalsIgnoreCase(cat)) {
                            subcategorySpinner.setSelection(i);
                            topupPending = false;
                            break;
                        }
                    }
                }

            }

        }
    }


    /**
     * Writes the fix on the UI thread, the thread submitTicket reads it on; a location JSON
     * missing a key throws and is only logged, so a missing longitude leaves the previous
     * longitude in place.
     */
    @Override
    public void onLocation(JSONObject location, String provider) {
        activity.runOnUiThread(() -> {
            try {
                latitude = location.getDouble("latitude");
                longitude = location.getDouble("longitude");
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        });
    }


    private void setTopupMode(boolean topup) {

        this.topupMode = topup;
    }

    /**
     * Opens a date picker limited to dates up to now, then a time picker starting at the current
     * time, and writes year-month-day hour:minute:00 into the datetime field without zero padding;
     * the picker's month is 0-based, so 1 is added.
     */
    private void showDateTimePicker() {
        try {
            Calendar now = Calendar.getInstance();
            int currentYear = now.get(Calendar.YEAR);
            int currentMonth = now.get(Calendar.MONTH);
            int currentDay = now.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(activity, (view, year, monthOfYear, dayOfMonth) -> {

                final Calendar now1 = Calendar.getInstance();
                final int minHour = now1.get(Calendar.HOUR_OF_DAY);
                final int minMinute = now1.get(Calendar.MINUTE);
                // The current hour and minute are read when the date is chosen and act as the
                // ceiling for the picked time.
                TimePickerDialog timePickerDialog = new TimePickerDialog(activity, (view1, hourOfDay, minute) -> {
                    // A picked time later than the current time falls back to the current time


                    int selectedHour = minHour;
                    int selectedMinute = minMinute;

                    // Only hour and minute are compared, whatever date was picked. At 14:30,
                    // picking 9:05 keeps 9:05, written 9:5, while picking 14:45 or 15:10 becomes
                    // 14:30.
                    if (hourOfDay <= minHour) {
                        if (hourOfDay == minHour && minute > minMinute) {
                            selectedHour = hourOfDay;
                        } else {
                            selectedHour = hourOfDay;
                            selectedMinute = minute;
                        }


                    }


                    String selectedDatetime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " " + selectedHour + ":" + selectedMinute + ":00";

                    datetimeInput.setText(selectedDatetime);
                }, minHour, minMinute, false);

                timePickerDialog.show();


            }, currentYear, currentMonth, currentDay);

            // Subtracting one second sets the maximum to just before now, so the picker offers no
            // future date.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
            datePickerDialog.show();
        } catch (Exception cause) {
            AppLogger.logException(cause);
        }
    }


    /**
     * Validates the form and sends either the recharge confirmation or the issue ticket, chosen by
     * whether the topup panel is visible. Nothing happens when the number normalizes to empty, and
     * category and subcategory must both be off their placeholder rows; each failure shows an
     * error and returns.
     */
    private void submitTicket() {
        try {
            String msisdnofinterest = AppUtils.validateAndNormalizeMsisdn(activity, msisdnInput.getText().toString(), true);
            if (!TextUtils.isEmpty(msisdnofinterest)) {
                String name = nameInput.getText().toString().trim();
                int catPosition = categorySpinner.getSelectedItemPosition();
                if (catPosition == 0) {
                    //show empty header message
                    activity.showTitledMessage(activity.getString(R.string.error), activity.getString(R.string.category_empty));
                    return;
                }

                int subcatPosition = subcategorySpinner.getSelectedItemPosition();
                if (subcatPosition == 0) {
                    //show empty header message
                    activity.showTitledMessage(activity.getString(R.string.error), activity.getString(R.string.subcategory_empty));
                    return;
                }


                if (topupPanel.getVisibility() == View.VISIBLE) {

                    //topup panel
                    String digits = collectDigits();

                    String vcode = scanInput.getText().toString();

                    /*
                     * 1 voucher empty,
                     * 2 fewer than 4 digits in the first 9 inputs,
                     * 3 all 16 digits entered
                     * */
                    int validation = validateVoucherCode(digits);
                    // Outcome 3 means all sixteen boxes are filled, so the confirm dialog uses
                    // action 3 and onEvent tops up with the digits alone. Outcome 0, at least four
                    // of the first nine boxes filled but not all sixteen, also needs the scan code
                    // and confirms with action 2.
                    if (validation == 1) {
                        activity.showTitledMessage(activity.getString(R.string.error), AppStringsManager.getInstance().getStringOrResource(activity, "pevc", R.string.pevc));
                    } else if (validation == 2) {
                        activity.showTitledMessage(activity.getString(R.string.error), AppStringsManager.getInstance().getStringOrResource(activity, "pevvc", R.string.pevvc));
                    } else if (validation == 3) {
                        //16 digits
                        String msgTw16Digits = AppStringsManager.getInstance().getFormattedString(activity, "aysywttutmn", R.string.aysywttutmn, activity.toLocalNumber(msisdnofinterest));
                        activity.showMessageDialog(R.drawable.ic_confirm, "", msgTw16Digits, 3,
                                getString(R.string.yesplease), getString(R.string.cancel), this, null);
                    } else {
                        if (TextUtils.isEmpty(vcode)) {
                            activity.showTitledMessage(activity.getString(R.string.error), AppStringsManager.getInstance().getStringOrResource(activity, "pesn", R.string.pesn));
                        } else {
                            String msgTw = AppStringsManager.getInstance().getFormattedString(activity, "aysywttutmn", R.string.aysywttutmn, activity.toLocalNumber(msisdnofinterest));
                            activity.showMessageDialog(R.drawable.ic_confirm, "", msgTw, 2, activity.getString(R.string.yesplease), activity.getString(R.string.cancel),
                                    this, null);
                        }
                    }
                } else {

                    String dateTime = datetimeInput.getText().toString().trim();
                    // Name is required only on the ticket path; the recharge path never reads it.
                    if (name.length() == 0) {
                        activity.showTitledMessage(activity.getString(R.string.error), activity.getString(R.string.name_input_empty));
                        return;
                    }

                    JSONObject input = new JSONObject();
                    input.put("msisdn", msisdnofinterest);
                    input.put("name", name);
                    // Category and subcategory are sent by their display names, looked up at the
                    // selected position in the same adapters that fill the spinners.
                    input.put("category", categoryAdapter.getItems().getJSONObject(catPosition).optString("name"));
                    input.put("subcategory", subcategoryAdapter.getItems().getJSONObject(subcatPosition).optString("name"));
                    input.put("datetime", dateTime);
                    input.put("desc", "");
                    // The third level is required only when its adapter holds more than the
                    // placeholder; its name then goes into desc, which is otherwise sent empty.
                    if (subSubcategoryAdapter != null && subSubcategoryAdapter.getItems().length() > 1) {

                        int ssubcatPosition = subSubcategorySpinner.getSelectedItemPosition();
                        if (ssubcatPosition == 0) {
                            //show empty header message
                            activity.showTitledMessage(activity.getString(R.string.error), AppStringsManager.getInstance().getStringOrResource(activity, "psd", R.string.psd));
                            return;
                        }

                        input.put("desc", subSubcategoryAdapter.getItems().getJSONObject(ssubcatPosition).optString("name"));
                    }


                    // These lines make up successMessage for the chat opened after success;
                    // location prints as latitude|longitude and reads 0.0|0.0 before any fix.
                    String orderId = "Mobile Number: " + input.optString("msisdn");
                    String custName = "Name:" + input.optString("name");
                    String tagName = "Issue Type: " + input.optString("category");
                    String priority = "Sub Category: " + input.optString("subcategory");
                    String dateTimeIssue = "Issue Datetime: " + input.optString("datetime");
                    String desc = "Issue Description: " + input.optString("desc");
                    String divTwon = "Division | Township: " + divisionTownship;
                    String location = "Location: " + latitude + "|" + longitude;


                    successMessage = "Your Request have been submitted!\n\n" + orderId + "\n" + custName + "\n" +
                            tagName + "\n" + priority + "\n" + dateTimeIssue + "\n" + desc + "\n" + divTwon + "\n" + location + "\n";
                    // The request body is the activity's default parameters plus from and the
                    // ticket object under msg, sent to logsapi as request 2.
                    JSONObject jsonData = new JSONObject(activity.getDefaultParams());
                    jsonData.put("from", "Support");
                    jsonData.put("msg", input);

                    new ApiRequest(this.activity, this).sendRequest(2, "logsapi", jsonData.toString());

                }


            }
        } catch (Exception cause) {
            AppLogger.logException(cause);
        }

    }

    /**
     * Returns 1 for an empty string or when the first nine slots hold no digits, 2 when they hold
     * one to three, 3 when at least four are there and all sixteen slots are filled, and 0
     * otherwise, including any non-empty string of nine or fewer characters. For 1234 followed by
     * twelve $, the first nine reduce to four digits and the whole string to four, so the result
     * is 0.
     */
    private int validateVoucherCode(String str) {

        if (TextUtils.isEmpty(str)) {
            return 1;
        }
        if (str.length() > 9) {
            String firstPart = str.substring(0, 9).replace("$", "");


            if (TextUtils.isEmpty(firstPart)) {
                return 1;
            } else if (firstPart.length() < 4) {

                return 2;
            } else {
                // The $ markers are removed from the whole string; exactly 16 remaining characters
                // counts as a complete code.
                firstPart = str.replace("$", "");

                if (firstPart.length() == 16) {
                    return 3;
                }

            }
        }
        return 0;
    }
}
