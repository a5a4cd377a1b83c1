/*
 * Drives a screen with two actions: sending credit to another number, and activating one of the
 * loan offers fetched from the server. onCreateView wires the views and shows the cached balance.
 * onViewCreated then registers a local broadcast receiver for price updates, shows the cached
 * price text and requests the loan list. Each action first stores shared fields (msisdn and
 * amount, or loanType and offerId) and opens a confirmation dialog; a yes answer comes back
 * through onEvent, which sends the request. onApiResponse and onError2 route each reply by the
 * same request number it was sent with.
 */
package com.pelnora.selfcare.rfgaemtns;

import androidx.core.text.HtmlCompat;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.adapters.LoanOfferAdapter;
import app.core.AnalyticsLogger;
import app.core.AppStringsManager;
import app.core.ImageLoader;
import app.core.SecurePrefs;
import app.network.ApiRequest;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.AccordionView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request numbers must stay in step between sendRequest, onApiResponse and onError2: 2 is the
 * credit transfer, 3 the loan list and 4 the loan activation.
 */
public class EmergencyService extends Parent implements View.OnClickListener, ResponseListener,
        AccordionView.AccordionListener, AccordionView.OnAccordionExpandListener,
        ActionListener {

    private View rootView;
    /**
     * Shared between a confirm step and its dialog callback. validateAndConfirmTransfer sets
     * msisdn and amount, and onOfferClick sets loanType and offerId, before a dialog opens;
     * onEvent reads them back when the user says yes, so they hold whatever the last opened dialog
     * stored.
     */
    private String msisdn="",amount="",loanType="",offerId="";
    /**
     * Host activity, cast in onAttach and used for dialogs, requests, preferences and analytics,
     * so every method below depends on a Pelnora host.
     */
    private Pelnora pelnora;
    private AccordionView accordion;
    /**
     * Which accordion section to open, read from the newInstance argument; stays 0 when no
     * arguments were set.
     */
    private int tabId;
    private LoanOfferAdapter adapter;
    private EditText e_mobile,e_pin;
    public EmergencyService() {


    }

    /**
     * Stores tabId in the arguments bundle so onCreate can read it back, including when the
     * instance is recreated through the no-argument constructor.
     */
    public static EmergencyService newInstance(int tabId) {

        EmergencyService fragment = new EmergencyService();
        Bundle arguments = new Bundle();
        arguments.putInt("tabId", tabId);
        fragment.setArguments(arguments);

        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity is any other class.
        pelnora = (Pelnora) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            tabId = getArguments().getInt("tabId",0);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        rootView = inflater.inflate(R.layout.oga_emergency, container, false);
        // One try covers all setup, so a failure at any step logs it and skips the later steps,
        // while the inflated view is still returned.
        try{
            rootView.findViewById(R.id.main_balance_lyt).setOnClickListener(this);
            rootView.findViewById(R.id.button_transfer).setOnClickListener(this);
            rootView.findViewById(R.id.icon_contacts).setOnClickListener(this);

            e_mobile=(EditText) rootView.findViewById(R.id.input_transfer_mobile);
            e_pin=(EditText) rootView.findViewById(R.id.input_transfer_pin);
            ((TextView) rootView.findViewById(R.id.emer_balance_text)).setText(HtmlCompat.fromHtml(getString(R.string.emer_desc), 0));

            accordion = (AccordionView)  rootView.findViewById(R.id.accordion);
            accordion.setOnViewExpand(this);

            ((TextView) rootView.findViewById(R.id.text_loan_nofound)).setText(R.string.loannot);

           RecyclerView recyclerLoans = (RecyclerView) rootView.findViewById(R.id.recycler_loan);
            recyclerLoans.setNestedScrollingEnabled(false);
            recyclerLoans.setHasFixedSize(false);


            RecyclerView.LayoutManager layoutManager;
            layoutManager = new LinearLayoutManager(pelnora);
            recyclerLoans.setLayoutManager(layoutManager);
            recyclerLoans.setItemAnimator(new DefaultItemAnimator());
            adapter = new LoanOfferAdapter(pelnora);
            adapter.setClickListener(this);
            recyclerLoans.setAdapter(adapter);
            // Both headers get their action and section 0 is always expanded; tabId 1 also expands
            // section 1, and tabId 0 expands section 0 again.
            accordion.setHeaderAction(0);
            accordion.setHeaderAction(1);
            accordion.expandSection(0);
            if(tabId == 1) {
                accordion.setHeaderAction(1);
                accordion.expandSection(1);
            }else if(tabId == 0){
                accordion.expandSection(0);
            }
            // The cached balance text is reduced to digits. For "1,500 Ks", lowering gives "1,500
            // ks" and removing "ks", commas and spaces leaves "1500", shown as "1,500" with US
            // grouping. An empty result becomes "0"; any other leftover character makes parseLong
            // throw, which the catch below logs.
            String balance = SecurePrefs.getInstance(pelnora).getString("userdata").toLowerCase().replace("ks", "").replace(",", "").replace(" ", "").trim();
            balance = balance.length() == 0 ? "0" : balance;
            ((TextView) rootView.findViewById(R.id.emer_balance)).setText(NumberFormat.getInstance(new Locale("en", "US")).format(Long.parseLong(balance)));

        }catch (Exception error){
            AppLogger.logException(error);
        }

        return  rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        try {
            super.onViewStateRestored(savedInstanceState);

             // Cleared after state restore so both input boxes start empty rather than showing
             // restored text.
             e_mobile.setText("");
             e_pin.setText("");

        }catch (Exception e){
            AppLogger.logException(e);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.getInstance().logPage(pelnora, "Low Balance Tab ", "");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onViewCreated so the receiver stops getting price
        // broadcasts once the host is gone.
        unregisterPriceReceiver();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try{
            // Unregistering first keeps a repeated onViewCreated from adding the same receiver
            // twice.
            unregisterPriceReceiver();
            //  register the price update broad cast receiver
            IntentFilter priceUpdateFilter = new IntentFilter();
            priceUpdateFilter.addAction("com.pelnora.selfcare.pf");
            LocalBroadcastManager.getInstance(pelnora).registerReceiver(receiver, priceUpdateFilter);

            String networkType = pelnora.getDeviceInfo();
            boolean isViaHeader = SecurePrefs.getInstance(pelnora).getBoolean("viaheader");
            // hide the main balance entry for SIM operator 414/05 on mobile data
            if (isViaHeader && (networkType.equalsIgnoreCase("2g") || networkType.equalsIgnoreCase("3g") || networkType.equalsIgnoreCase("4g"))) {
                // The SIM operator string is the three-digit MCC followed by the MNC, so it is
                // split after three characters and each part compared. This runs only when the
                // viaheader flag is set and getDeviceInfo reports 2g, 3g or 4g.
                TelephonyManager telephonyManager = (TelephonyManager)pelnora.getSystemService(Context.TELEPHONY_SERVICE);
                String networkOperator = telephonyManager.getSimOperator();

                if (networkOperator != null && !TextUtils.isEmpty(networkOperator)) {
                    String mcc = networkOperator.substring(0, 3);
                    String mnc = networkOperator.substring(3);

                    if (mcc.equalsIgnoreCase("414") && mnc.equalsIgnoreCase("05")){
                        rootView.findViewById(R.id.main_balance_lyt).setVisibility(View.GONE);
                    }
                }
            }
            // update the product price
            refreshPrice();

            // The loan list request goes out last; its reply arrives later through onApiResponse
            // with type 3.
            loadLoanList();


        }catch (Exception error){
            AppLogger.logException(error);
        }

    }
    @Override
    public void onClick(View view) {
        try{
            // Views are told apart by id. For the offer button, onOfferClick expects the view's
            // tag to be that offer's JSONObject.
            int viewId = view.getId();
            if(viewId == R.id.button_transfer){
                // Its boolean result is ignored; validation messages are shown from inside it, and
                // a non-numeric amount throws, which this catch logs.
                validateAndConfirmTransfer();
            }else if(viewId == R.id.icon_contacts){
                requestContactPermission();
            }else if(viewId==R.id.button2){ // LoanOfferAdapter's offer button (2131364308)
                onOfferClick(view);
            }
        }catch (Exception er){
            AppLogger.logException(er);
        }
    }
    @Override
    public void onViewCollapsed(int viewId, View header, View content) {
    }
    @Override
    public void onViewExpanded(int viewId, View header, View content) {
    }
    @Override
    public void onEvent(int type, Object data) {
        try{
            // Dialog type 2 is the transfer confirm from validateAndConfirmTransfer and type 1 the
            // loan confirm from onOfferClick; each branch reads the fields that method stored.
            if(type == 2){
                sendCredit(msisdn,amount);
            }else if(type == 1){
                activateCustomLoan();
            }
        }catch (Exception er){
            AppLogger.logException(er);
        }
    }
    @Override
    public void onStatusEvent(int type, Object data) {
        try{
            if(type == 1){
                JSONObject jsonData = new JSONObject();
                jsonData.put("opt_in_status", false);
            }

        }catch (Exception er){
            AppLogger.logException(er);
        }
    }
    @Override
    public void onApiResponse(int requestType, Object response, boolean fromCache, Object tag) {
        try{

            // Any request number other than 2, 3 or 4 is ignored.
            switch (requestType){
                case 2:
                    balanceTransferResult(response);
                    break;
                case 3:
                    getLoanResult(response);
                    break;
                case 4:
                    customLoanActivationResult(response);
                    break;
            }

        }catch (Exception er){
            AppLogger.logException(er);
        }
    }
    @Override
    public void onError2(int requestType, String message) {
        try {
            // Displaying the message
            pelnora.showSnackbar(message);
            if(requestType == 2){
                pelnora.showTitledMessage(getString(R.string.error_title), message);
            }else if(requestType == 3){
                rootView.findViewById(R.id.loan_offer_progress).setVisibility(View.GONE);
            }

        }catch (Exception e){
            AppLogger.logException(e);
        }
    }
    private void refreshPrice() {
        try {

            // Reads the product details saved under "pdetails"; an empty string leaves the text
            // unchanged, and unparsable JSON is logged.
            String productDetailsText = SecurePrefs.getInstance(pelnora).getString("pdetails");

            if (productDetailsText.length() > 0) {
                JSONObject jsonMain = new JSONObject(productDetailsText);

                if (AppUtils.isStatusSuccess(jsonMain)) {
                    String price = jsonMain.optString("price");
                    String pdescription = price;

                    // When "price" is missing or blank, the text falls back to the "pirce" key.
                    if (price.trim().length() == 0) {
                        pdescription = jsonMain.optString("pirce");
                    }

                    ((TextView) rootView.findViewById(R.id.text_ppdescription)).setText(pdescription);
                }
            }

        } catch (
                Exception e) {
            AppLogger.logException(e);
        }
    }
    private void sendCredit(String msisdn,String amount) {
        try {

            // Request type 2 routes the reply to balanceTransferResult; credits and tomsisdn are
            // the values validateAndConfirmTransfer normalized.
            JSONObject requestData = new JSONObject();
            requestData.put("lang", String.valueOf(this.pelnora.getLanguage()));
            requestData.put("channel", "ODP");
            requestData.put("credits", amount);
            requestData.put("tomsisdn", msisdn);
            requestData.put("usertype", "0");
            ApiRequest request = new ApiRequest(pelnora, this);
            request.sendRequest(2, "sendcredit", requestData.toString());


        }catch (Exception error){
            AppLogger.logException(error);
        }
    }
    private void getLoanResult(Object response){
        try {
            // The progress view and the not-found text are hidden first. The not-found text is
            // shown again on every exit without offers: null reply, failed status, missing key,
            // empty list or an exception.
            View layoutView = rootView.findViewById(R.id.loan_offer_progress);
            layoutView.setVisibility(View.GONE);
            layoutView = rootView.findViewById(R.id.text_loan_nofound);
            layoutView.setVisibility(View.GONE);

            if (response == null) {
                layoutView = rootView.findViewById(R.id.text_loan_nofound);
                layoutView.setVisibility(View.VISIBLE);
                return;
            }

            JSONObject jResult = new JSONObject(response.toString());

            if (!AppUtils.isStatusSuccess(jResult) || !jResult.has("getcustomloanlist")) {
                layoutView = rootView.findViewById(R.id.text_loan_nofound);
                layoutView.setVisibility(View.VISIBLE);
                return;
            }

            Object objLoan = jResult.get("getcustomloanlist");
            JSONArray jLoanList = new JSONArray();

            // A single offer may come back as one object rather than an array; it is wrapped into
            // a one-item array, so the adapter receives a JSONArray either way.
            if (objLoan instanceof JSONArray) {
                jLoanList = (JSONArray)objLoan;
            } else {
                jLoanList.put(objLoan);
            }

            if (jLoanList.length() <= 0) {
                layoutView = rootView.findViewById(R.id.text_loan_nofound);
                layoutView.setVisibility(View.VISIBLE);
                return;
            }

            adapter.setItems(jLoanList);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            AppLogger.logException(e);
            View layoutView = rootView.findViewById(R.id.text_loan_nofound);
            layoutView.setVisibility(View.VISIBLE);
        }
    }
    private void loadLoanList(){
        try{
            // The body is written as text; when getLanguage returns en it reads
            // {"lang":"en","channel":"odp"}.
            StringBuilder requestBuilder = new StringBuilder();
            requestBuilder.append("{\"lang\":\"");
            requestBuilder.append(pelnora.getLanguage());
            requestBuilder.append("\",\"channel\":");
            requestBuilder.append("\"odp\"}");
            ApiRequest request = new ApiRequest(pelnora, this);
            request.hideProgress();
            request.sendRequest(3, "getloanlist", requestBuilder.toString());
        }catch (Exception er){
            AppLogger.logException(er);
        }
    }
    private void balanceTransferResult(Object response){
        try{
            if (response == null) return;
            JSONObject jResult = new JSONObject(response.toString());

            // The reply's status_desc is shown in both branches; only success clears the inputs
            // and calls markBalanceRefresh with "balancetransfer".
            if (AppUtils.isStatusSuccess(jResult)) {
                pelnora.showTitledMessage(getString(R.string.balance_transfer), jResult.optString("status_desc"));
                e_mobile.setText("");
                e_pin.setText("");
                this.pelnora.markBalanceRefresh("balancetransfer");
            } else {
                pelnora.showTitledMessage(getString(R.string.error_title), jResult.optString("status_desc"));
            }
        }catch (Exception e){
            AppLogger.logException(e);
        }

    }

    private boolean validateAndConfirmTransfer() {
        // Checks run in order and stop at the first failure, each showing an error dialog and
        // returning true; false means the confirm dialog was shown.
        msisdn = e_mobile.getText().toString().trim();
        String pin = ((EditText) rootView.findViewById(R.id.input_transfer_pin)).getText().toString().trim();
        amount = amount.replace("Ks", "").replace(",", "").replace(" ", "").trim();
        if (pin.length() == 0) {
            pelnora.showTitledMessage(getString(R.string.error_title), AppStringsManager.getInstance().getStringOrResource(activity, "peab5a1", R.string.transfer_amount));
            return true;
        }

        // The amount comes from the second input box and must be 500 to 10000 inclusive, so 499
        // and 10001 both fail. Text that is not an integer throws out to onClick.
        int amountToTransfer = Integer.parseInt(pin);

        if ((amountToTransfer > 10000) || (amountToTransfer < 500)) {
            pelnora.showTitledMessage(getString(R.string.error_title), getString(R.string.balance_transfer_error));
            return true;
        }


        amount = pin.trim();
        if (msisdn.length() == 0) {
            pelnora.showTitledMessage(getString(R.string.error_title), getString(R.string.mobile_empty_validation));
            return true;
        }

        if (msisdn.length() < 10) {
            pelnora.showTitledMessage(getString(R.string.error_title), getString(R.string.error_mobile_number));
            return true;
        }

        // "09123456789" (11 digits, leading 0) becomes "9123456789", and the 10-digit rule below
        // then turns it into "959123456789". An 11-digit number without a leading 0 is rejected.
        if (msisdn.length() == 11 && msisdn.startsWith("0")) {
            msisdn = msisdn.substring(1);
        } else if ((msisdn.length() == 11) && (!msisdn.startsWith("0"))) {
            pelnora.showTitledMessage(getString(R.string.error_title), getString(R.string.error_mobile_number));
            return true;
        }

        // A 12-digit number starting "00" loses that prefix: "009512345678" becomes "9512345678",
        // which is then treated as a 10-digit number.
        if ((msisdn.length() == 12) && (msisdn.startsWith("00"))) {
            msisdn = msisdn.substring(2);
        }

        // Any 12-digit number left at this point must start with 95 or 96.
        if ((msisdn.length() == 12) && (!msisdn.startsWith("95"))&&(!msisdn.startsWith("96"))) {
            pelnora.showTitledMessage(getString(R.string.error_title), getString(R.string.error_mobile_number));
            return true;
        }

        // normalize the number to the 95 country prefix
        msisdn = msisdn.length() == 10 ? "95" + msisdn : msisdn;
        // Numbers still lacking a leading 95 get it, except 12-digit numbers starting 96, which
        // pass through unchanged.
        msisdn = (!msisdn.startsWith("95") && !(msisdn.length() == 12 && msisdn.startsWith("96"))) ? "95" + msisdn : msisdn;
        String message = getString(R.string.balance_transfer_confirm);
        message = message.replace("(MSISDN)", "+" + msisdn);
        // The charge line is copied from text_ppdescription, so it shows whatever refreshPrice
        // last set.
        message = message.replace("(CHARGEMSG)", ((TextView) rootView.findViewById(R.id.text_ppdescription)).getText().toString());
        message = message.replace("(AMOUNT)", amount);
        // Dialog type 2 makes a yes answer come back as onEvent(2, ...), which sends the transfer
        // with the msisdn and amount stored above.
        pelnora.showMessageDialog(R.drawable.ic_balancetransfer_dialog,"",message,2,pelnora.getString(R.string.yes),pelnora.getString(R.string.no),this,null);
        accordion.setHeaderAction(1);
        return false;
    }
    private void requestContactPermission() {

        String[] permissions = {Manifest.permission.READ_CONTACTS};

        // Contact picking is chained: the permission result decides whether the pick intent is
        // launched, a null intent does nothing, and only a RESULT_OK pick fills the mobile box.
        activity.permissionLauncher.launch(permissions, result -> {
            Map<String, Boolean> permissionResult = result;

            if (activity.allPermissionsGranted(permissionResult)) {
                Intent contactPickIntent = ImageLoader.getInstance().createContactPickIntent(activity);

                if (contactPickIntent != null) {
                    activity.activityLauncher.launch(contactPickIntent, activityResultCallback -> {
                        ActivityResult activityResult = activityResultCallback;

                        if (activityResult.getResultCode() == Activity.RESULT_OK) {
                            ImageLoader.getInstance().fillPhoneField(activityResult.getData(), e_mobile, pelnora, true, false);
                        }
                    });
                }
            } else {
                // A denied permission only shows a message; the number box is left as it was.
                activity.showSnackbarResource(R.string.permission_contacts);
            }

        });

    }
    private void customLoanActivationResult(Object response) {
        try {
            if(response == null) return;
            JSONObject jsonResponse = new JSONObject(response.toString());
            // On success the status is shown under the request-status title and markBalanceRefresh
            // is called with "loanactivation"; otherwise status_desc appears under the error
            // title.
            if (AppUtils.isStatusSuccess(jsonResponse)) {

                pelnora.showTitledMessage(AppStringsManager.getInstance().getStringOrResource(activity, "requeststatus", R.string.request_status), jsonResponse.optString("status_desc"));
                pelnora.markBalanceRefresh("loanactivation");
            } else {
                pelnora.showTitledMessage(getString(R.string.error_title), jsonResponse.optString("status_desc"));
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
    private void onOfferClick(View view){
        try{
            JSONObject jsonData = (JSONObject)view.getTag();
            String text =  getString(R.string.loanconfirm);
            // Placeholders in the loanconfirm string are filled from the offer's JSON, but a
            // "confirmmsg" field in the offer replaces the whole text.
            text = text.replace("(AMOUNT)",jsonData.optString("amount")).replace("(CHARGEMSG)",jsonData.optString("amount")).replace("(SERVICECHAR)",jsonData.optString("servicefee")).replace("(VALIDITY)",jsonData.optString("validity"));
            if(jsonData.has("confirmmsg")){
                text = jsonData.optString("confirmmsg");
            }
            pelnora.showMessageDialog(R.drawable.ic_balancetransfer_dialog,"",text,1,pelnora.getString(R.string.yes),pelnora.getString(R.string.no),this,null);
            // Stored for activateCustomLoan, which runs when the user confirms through onEvent(1).
            loanType = jsonData.optString("loantype");
            offerId = jsonData.optString("offerid");
        }catch (Exception er){
            AppLogger.logException(er);
        }
    }
    private void activateCustomLoan( ) {
        try {

            // The body is assembled as text; with lang en, loanType L1 and offerId 7 it reads
            // {"lang":"en","channel":"ODP","loantype":"L1","offerid":"7"}, and the reply returns
            // as type 4.
            StringBuilder requestBuilder = new StringBuilder();
            requestBuilder.append("{\"lang\":\"");
            requestBuilder.append(this.pelnora.getLanguage());
            requestBuilder.append("\",\"channel\":");
            requestBuilder.append("\"ODP\",");
            requestBuilder.append("\"loantype\":");
            requestBuilder.append("\"" + loanType + "\",");
            requestBuilder.append("\"offerid\":");
            requestBuilder.append("\"" + offerId + "\"");
            requestBuilder.append("}");

            ApiRequest request = new ApiRequest(pelnora, this);
            request.sendRequest(4, "customloanactivation", requestBuilder.toString());

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
    private void unregisterPriceReceiver() {

        try {
            // Any exception is logged, so onViewCreated and onDetach can both call this whether or
            // not the receiver is currently registered.
            LocalBroadcastManager.getInstance(pelnora).unregisterReceiver(receiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }
    /**
     * Created with the object and reused for every registration, so this same instance is what
     * unregisterPriceReceiver removes.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "com.pelnora.selfcare.pf" action, matched case-insensitively, refreshes the
            // price text.
            if (context == null || intent == null || intent.getAction() == null) return;
            if (intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.pf")) refreshPrice();
        }
    };
}
