/*
 * Lets the user search for available numbers by typing at least four characters, pick one from a
 * tabbed two-column grid, and go on to payment. Typing restyles the search button. The search
 * sends a "findnumbers" request with type 1, and its reply fills the tabs from the "levels" array
 * and the grid from each level's "mobiles". Tapping a grid item stores it in selectedNumber and
 * reveals the payment row. Pay opens an options sheet with id 10. The onEvent and onStatusEvent
 * callbacks then add transId, isNewUser and a paytype to the selection and open the personal-info
 * step. A reset-fields broadcast, onReset or a tap on the result layout returns the form to its
 * search state.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.PhoneNumberAdapter;

import app.network.ApiRequest;

import ApiCallbacks.ActionListener;
import ApiCallbacks.InputCallback;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsLogger;
import app.core.AppStringsManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTabLayout;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own listener for view clicks, for API replies, for the options sheet and for
 * the personal-info step, which receives this instance in openBuyNumberPersonalInfo.
 */
public class BuyNumber extends Parent implements View.OnClickListener, ResponseListener, ActionListener, InputCallback {
    private EditText numberInput;
    private ImageView iconImage;
    private RelativeLayout progressLayout;
    private LinearLayout detailsLayout, paymentLayout;
    private TextView statusText, messageText, selectedNumberText, priceText;
    private ProgressBar progressBar;
    private TextView titleText, nextButton, payButton;
    private CustomTabLayout tabLayout;
    /**
     * Holds the "levels" array from the last successful search. Each entry's "mobiles" array backs
     * one tab, and the tab position is used as the index into this array.
     */
    private JSONArray levels;
    private RecyclerView numbersList;
    private Pelnora pelnora;
    private View rootView;
    private TextView headerText;
    private View footerLayout;
    private PhoneNumberAdapter numbersAdapter;

    /**
     * Registered in onViewCreated and unregistered in onDetach. Only the resetfields action
     * triggers a reset, and it passes true, so the typed number is kept.
     */
    private final BroadcastReceiver resetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (context != null && intent != null && "com.pelnora.selfcare.resetfields".equalsIgnoreCase(intent.getAction())) resetForm(true);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    };
    /**
     * Stays null until a grid item is tapped. resetForm does not clear it, but it does clear
     * selectedNumberText, which the pay handler checks first.
     */
    private JSONObject selectedNumber;
    /**
     * Comes from the "newuser" argument in onCreate. It picks "login" or "home" as the "from"
     * value in the search request and is copied into the selection before the personal-info step.
     */
    private boolean isNewUser = false;
    /**
     * transId is taken from a successful search reply and attached to the selection. pageName only
     * prefixes the analytics event in onCreate.
     */
    private String transId = "", pageName = "";

    public static BuyNumber newInstance() {
        return new BuyNumber();
    }

    /**
     * Only afterTextChanged does any work. It reads numberInput directly rather than the
     * parameter, which is the same view here.
     */
    private void watchInput(EditText eInput) {
        eInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Needs more than three characters after trimming. For example, " 0912 " trims to
                // "0912", which has 4 characters, so progress becomes 15 and the button gets the
                // enabled style. "091" sets progress back to 0.
                if (numberInput.getText().toString().trim().length() > 3) {
                    progressBar.setProgress(15);
                    updateNextButton(true);
                } else {
                    progressBar.setProgress(0);
                    updateNextButton(false);
                }
            }
        });
    }

    /**
     * Enabling makes the button visible and swaps its background. Disabling only swaps the
     * background: it leaves visibility and the enabled flag unchanged, so a click still reaches
     * searchNumbers, which checks the length again.
     */
    private void updateNextButton(boolean isEnable) {
        try {
            if (isEnable) {
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setBackground(ContextCompat.getDrawable(pelnora, 2131230957));
            } else {
                nextButton.setBackground(ContextCompat.getDrawable(pelnora, 2131230955));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * A null result does nothing. Any status_code other than "0" empties the tabs and the grid and
     * shows status_desc in an error dialog. On "0", showLoading locks the input before the tabs
     * are built. If "levels" is missing or empty, the panels still appear but the grid keeps
     * whatever it held before.
     */
    private void handleSearchResult(Object result) {
        if (result != null) try {
            JSONObject response = new JSONObject(result + "");
            statusText.setVisibility(View.VISIBLE);
            if (!response.optString("status_code").equalsIgnoreCase("0")) {
                messageText.setVisibility(View.VISIBLE);
                tabLayout.removeAllTabs();
                numbersAdapter.clear();
                numbersAdapter.notifyDataSetChanged();
                pelnora.showMessageDialog(2131231475, "", response.optString("status_desc"), -1, getString(2131952379), "", null, null);
            } else {
                showLoading();
                transId = response.optString("transid");
                if (response.has("levels")) {
                    levels = response.optJSONArray("levels");
                    if (levels != null && levels.length() > 0) {
                        tabLayout.setTabsFromJsonArray(levels);
                        // The first level's numbers are loaded directly so the grid matches the
                        // first tab right after the tabs are built.
                        JSONObject item = levels.getJSONObject(0);
                        numbersAdapter.setItems(item.optJSONArray("mobiles"));
                        numbersAdapter.notifyDataSetChanged();
                        numbersAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Only resetForm(true) is called in this class. Both branches re-enable the input and the
     * search button, hide every result panel including linearLayout19, clear the tabs and the
     * grid, and set progress to 0.
     */
    private void resetForm(boolean isReset) {
        try {
            if (isReset) {
                // Setting the same text again fires the TextWatcher, which restyles the search
                // button from the current length. It may also set progress to 15, but the later
                // setProgress(0) overrides that.
                numberInput.setText(numberInput.getText().toString());
                numberInput.setSelection(numberInput.getText().toString().length());
            } else {
                numberInput.setText("");
                nextButton.setBackground(ContextCompat.getDrawable(pelnora, 2131230955));
            }
            iconImage.setImageResource(2131230996);
            titleText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "sfn", 2131952712));
            payButton.setBackground(ContextCompat.getDrawable(pelnora, 2131230955));
            nextButton.setEnabled(true);
            numberInput.setEnabled(true);
            selectedNumberText.setText("");
            rootView.findViewById(R.id.linearLayout19).setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            headerText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "newnumber", 2131952336));
            statusText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "stnoyc", 2131952767));
            messageText.setVisibility(View.GONE);
            tabLayout.removeAllTabs();
            numbersAdapter.clear();
            numbersAdapter.notifyDataSetChanged();
            progressBar.setProgress(0);
            progressLayout.setVisibility(View.GONE);
            progressBar.setProgress(0);
            detailsLayout.setVisibility(View.GONE);
            paymentLayout.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Puts the form into its results state. Progress goes to 60, the detail, footer and payment
     * panels appear, and the input and search button are disabled. A new search therefore needs a
     * reset first, which re-enables them.
     */
    private void showLoading() {
        try {
            progressBar.setProgress(60);
            progressLayout.setVisibility(View.VISIBLE);
            detailsLayout.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
            paymentLayout.setVisibility(View.VISIBLE);
            iconImage.setImageResource(2131230867);
            numberInput.setEnabled(false);
            nextButton.setEnabled(false);
            nextButton.setBackground(ContextCompat.getDrawable(pelnora, 2131230955));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * An empty input and one shorter than 4 characters show the same message, and no request is
     * sent. Request type 1 routes the reply to case 1 of onApiResponse.
     */
    private void searchNumbers() {
        try {
            String mobileNumber = numberInput.getText().toString().trim();
            if (mobileNumber.length() == 0) {
                pelnora.showTitledMessage(getString(2131951953), getString(2131952462));
                return;
            }
            if (mobileNumber.length() < 4) {
                pelnora.showTitledMessage(getString(2131951953), getString(2131952462));
                return;
            }
            // The request body starts from the activity's default parameters and then adds rmob
            // and from.
            JSONObject request = new JSONObject(activity.getDefaultParams());
            request.put("rmob", mobileNumber);
            request.put("from", (isNewUser ? "login" : "home"));

            new ApiRequest(pelnora, this).sendRequest(1, "findnumbers", request.toString());

            messageText.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onApiResponse(int reqType, Object result, boolean fromCache, Object data) {
        // Only request type 1 is handled. The title and status text are reset before the result is
        // parsed, and linearLayout19 is hidden because a new list means nothing is selected yet.
        switch (reqType) {
            case 1:
                try {
                    titleText.setText(getString(2131952695));
                    statusText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "stnoyc", 2131952767));
                    handleSearchResult(result);
                    rootView.findViewById(R.id.linearLayout19).setVisibility(View.GONE);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
        }
    }

    @Override
    public void onEvent(int ActionId, Object data) {
        try {
            if (ActionId == 10)
            {
                selectedNumber.put("isNewUser", isNewUser);
                selectedNumber.put("transId", transId);
                selectedNumber.put("paytype", 1);
                pelnora.openBuyNumberPersonalInfo(selectedNumber, this);
            }
            else
            pelnora.openNearestStore();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onStatusEvent(int eventID, Object data) {
        if (eventID == 10) try {
            selectedNumber.put("isNewUser", isNewUser);
            selectedNumber.put("transId", transId);
            selectedNumber.put("paytype", 2);
            pelnora.openBuyNumberPersonalInfo(selectedNumber, this);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onReset(String functionality) {
        resetForm(true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an Pelnora activity that also implements ResultListener. Otherwise
        // these casts throw a ClassCastException during attach.
        pelnora = (Pelnora) context;

        listener = (ResultListener) context;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.rlResult:
                    resetForm(true);
                    break;
                case 2131363604:
                    // If the view is not a child of the list, this returns
                    // RecyclerView.NO_POSITION (-1). getJSONObject(-1) then throws, and the error
                    // is logged by the outer catch.
                    int position = numbersList.getChildLayoutPosition(view);
                    numbersAdapter.setSelectedPosition(position);
                    numbersAdapter.notifyDataSetChanged();
                    selectedNumberText.setText(numbersAdapter.getItems().getJSONObject(position).optString("mobileno"));
                    priceText.setText(numbersAdapter.getItems().getJSONObject(position).optString("price"));
                    headerText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "newnumber", 2131952336));
                    statusText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "yhs", 2131952965));
                    rootView.findViewById(R.id.linearLayout19).setVisibility(View.VISIBLE);
                    selectedNumber = numbersAdapter.getItems().getJSONObject(position);
                    // Progress reaches 100 only here. The steps go 0, then 15 once the input is
                    // long enough, then 60 after the search, then 100 once a number is picked.
                    progressBar.setProgress(100);
                    payButton.setBackground(ContextCompat.getDrawable(pelnora, 2131230957));
                    payButton.requestFocus();
                    payButton.bringToFront();
                    break;
                case R.id.tvSearch:
                    searchNumbers();
                    break;
                case R.id.tvPay:
                    // The sheet opens only when a number is shown and selectedNumber is set. If
                    // the text is empty, the user is prompted to pick a number instead. If the
                    // text is non-empty but selectedNumber is null, nothing happens.
                    if (!TextUtils.isEmpty(selectedNumberText.getText().toString().trim())) {
                        if (selectedNumber != null){
                            pelnora.showMessageOptionsSheet(AppStringsManager.getInstance().getStringOrResource(activity, "hwyltp", 2131952092), AppStringsManager.getInstance().getStringOrResource(activity, "pas", 2131952417), AppStringsManager.getInstance().getStringOrResource(activity, "paynow", 2131952432), 10, this, 2);
                        }
                    } else
                        pelnora.showTitledMessage(getString(2131952207), AppStringsManager.getInstance().getStringOrResource(activity, "pstrn", 2131952567));
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments, or any "newuser" value other than 1, count as an existing user with
        // page name "More". This uses the host activity, which onAttach has already stored because
        // attach runs before create.
        if(getArguments() != null && getArguments().getInt("newuser",0) == 1)
        {
            isNewUser = true;
            pageName = "Login";
        }
        else
        {
            isNewUser = false;
            pageName = "More";
        }

        AnalyticsLogger.getInstance().logAuth(pelnora, pageName+"_SIMSales_Pageview", "", pelnora.getLanguage(),
                (isNewUser ? "login" : "home"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @NonNull ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        rootView = inflater.inflate(2131558564, container, false);
        headerText = rootView.findViewById(R.id.textView41);
        iconImage = rootView.findViewById(R.id.ivBack);
        // Back-icon clicks go to the host activity rather than to this fragment.
        iconImage.setOnClickListener(pelnora);
        footerLayout = rootView.findViewById(R.id.linearLayout20);
        detailsLayout = rootView.findViewById(R.id.llPhoneDetails);
        paymentLayout = rootView.findViewById(R.id.llPayment);
        tabLayout = rootView.findViewById(R.id.tlTabs);
        progressBar = rootView.findViewById(R.id.progressBar);
        titleText = rootView.findViewById(R.id.tvTitle);
        statusText = rootView.findViewById(R.id.tvSubTitle);
        selectedNumberText = rootView.findViewById(R.id.textView10);
        priceText = rootView.findViewById(R.id.textView12);
        numberInput = rootView.findViewById(R.id.etPhNo);
        progressLayout = rootView.findViewById(R.id.rlResult);
        nextButton = rootView.findViewById(R.id.tvSearch);
        payButton = rootView.findViewById(R.id.tvPay);

        watchInput(numberInput);
        numberInput.setText("");
        progressLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        messageText = rootView.findViewById(R.id.textView28);
        messageText.setVisibility(View.GONE);
        messageText.setText(2131952371);
        progressBar.setProgress(0);
        progressLayout.setVisibility(View.GONE);

        updateNextButton(false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Pairs with the registration in onViewCreated. Any failure here is only logged.
            LocalBroadcastManager.getInstance(pelnora).unregisterReceiver(resetReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isNewUser) {
            pelnora.onLocaleChecked(false);
        }
        // reset-fields receiver registration
        try {
            // Unregistering first means that a recreated view still leaves exactly one
            // registration of the same receiver.
            LocalBroadcastManager.getInstance(pelnora).unregisterReceiver(resetReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnora.selfcare.resetfields");
        LocalBroadcastManager.getInstance(pelnora).registerReceiver(resetReceiver, filter);

        // tablayout listener
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    numbersAdapter.setSelectedPosition(RecyclerView.NO_POSITION);
                    titleText.setText(getString(2131952695));
                    statusText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "stnoyc", 2131952767));
                    selectedNumberText.setText("");
                    priceText.setText("");
                    rootView.findViewById(R.id.linearLayout19).setVisibility(View.GONE);
                    if (levels != null && levels.length() > 0) {
                        JSONObject item = levels.getJSONObject(tab.getPosition());
                        if (item != null) {
                            numbersAdapter.setItems(item.optJSONArray("mobiles"));
                            numbersAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // recycler view

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(pelnora, 2);
        // Two-column grid. Its adapter sends item clicks to onClick, where they are matched by the
        // item view id.
        numbersList = rootView.findViewById(R.id.rvResults);
        numbersList.setNestedScrollingEnabled(false);
        numbersList.setLayoutManager(mLayoutManager);
        numbersList.setItemAnimator(new DefaultItemAnimator());
        numbersAdapter = new PhoneNumberAdapter();
        numbersAdapter.setOnClickListener(this);
        numbersList.setAdapter(numbersAdapter);

        pelnora.onConnectionChecked(false);
    }

    @Override
    public void onError2(int reqType, String message) {
        pelnora.showSnackbar(message);
        super.onError2(reqType, message);
    }
}
