/*
 * Collects a customer request from a form (names, email, phone, comments and a topic from a
 * spinner), checks the fields in turn and posts the request to the "customerrequest" service.
 * onCreateView fills the spinner and wires the submit button to onClick, which runs submitRequest.
 * That method either shows the first validation error it meets, or builds a JSON string and sends
 * it through ApiRequest with this fragment as listener. The reply comes back through onApiResponse
 * to handleSubmitResponse, which shows the outcome and clears the form on success.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.network.ApiRequest;

import ApiCallbacks.ResponseListener;

import app.core.AppStringsManager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONObject;

public class MakeARequest extends Parent implements View.OnClickListener, ResponseListener {
    public MakeARequest() {
    }

    private boolean requestSent = false;

    private boolean isValidEmail(String email) {
        // Null or empty, no '@' or includes ' ' space
        if (email == null || email.length() == 0 || email.indexOf('@') == -1 || email.indexOf(" ") != -1) {
            return false;
        }

        int len = email.length();
        //calculate the index of @
        int atIndex = email.indexOf('@');

        String localPart = email.substring(0, atIndex);
        String serverHost = email.substring(atIndex + 1, len);

        // local part or server host is blank
        if (localPart.length() == 0 || serverHost.length() == 0) {
            return false;
        }

        // local part should not end with a '.' (dot)
        if (email.charAt(atIndex - 1) == '.') {
            return false;
        }

        // email should not have ‘.’ Immediately after @
        if (email.charAt(atIndex + 1) == '.') {
            return false;
        }

        // server host must contain a dot
        if (serverHost.indexOf('.') == -1) {
            return false;
        }

        char prevChar = 0;
        char currentChar;
        // Server Host should not include more than one dot (.) continuously
        for (int i = 0; i < serverHost.length(); i++) {
            currentChar = serverHost.charAt(i);
            if (currentChar == '.' && prevChar == currentChar) {
                return false;
            }
            prevChar = currentChar;
        }

        // email host having more than 1 @
        if (serverHost.indexOf('@') != -1) {
            return false;
        }

        return !hasInvalidDomain(localPart, serverHost);
    }

    public static MakeARequest newInstance() {
        return new MakeARequest();
    }

    private Pelnora pelnora;
    private View rootView;
    private Spinner topicSpinner;

    /**
     * A status_code of "0" shows the success text from AppStringsManager and clears the form; any
     * other code shows the server's status_desc as an error. An empty string shows nothing, and a
     * parse failure is only logged, so no message appears then.
     */
    private void handleSubmitResponse(String result) {
        String message;
        try {
            if (result != null && result.length() > 0) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optString("status_code").equals("0")) {
                    message = AppStringsManager.getInstance().getStringOrResource(activity, "yris", R.string.YRIS);
                    pelnora.showTitledMessage(getString(R.string.title_success), message);
                    clearForm();
                } else
                    pelnora.showTitledMessage(getString(R.string.title_error), jsonObject.optString("status_desc"));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onApiResponse(int requestCode, Object result, boolean fromCache, Object extra) {
        // requestCode is not checked, because code 1 is the only request this class sends.
        // String.valueOf turns a null result into the text "null", which is not a JSON object, so
        // it ends in the catch inside handleSubmitResponse.
        try {
            // ApiRequest hands the answer on parsed (a JSONObject), or as its text when it is no JSON.
            handleSubmitResponse(String.valueOf(result));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onError2(int requestCode, String message) {
        pelnora.showSnackbar(message);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a Pelnora or this cast throws. It is set here because onAttach
        // runs before onCreateView, which already uses pelnora as the adapter's context.
        this.pelnora = (Pelnora) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        rootView = inflater.inflate(R.layout.cmm_makearequest, container, false);

        try {
            topicSpinner = rootView.findViewById(R.id.spinner);
            // submitRequest maps the selected position onto its own fixed topicArray, so
            // enquiry_topics_list must keep the same order. A failure while wiring views is logged
            // and the view is still returned.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(pelnora,
                    R.array.enquiry_topics_list, R.layout.custom_spinner_item);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            topicSpinner.setAdapter(adapter);
            rootView.findViewById(R.id.submit_btn).setOnClickListener(this);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return rootView;
    }

    /**
     * Returns true when the address must be rejected. The loop steps from dot to dot until indexOf
     * finds none, leaving start just past the last dot: for "mail.example.com" prev becomes 4,
     * then 12, and "com" remains. That part must have 2 to 5 characters, so "example.c",
     * "example.museum" and a host ending in '.' all fail.
     */
    private boolean hasInvalidDomain(String localPart, String serverHost) {
        // find the last dot of the server host
        int prev = 0;
        int start;
        while (true) {
            start = prev + 1;
            int dotIndex = serverHost.indexOf('.', start);
            if (dotIndex == prev || dotIndex == -1) {
                break;
            }
            prev = dotIndex;
        }

        // calculate the top domain name from email
        String str = serverHost.substring(start);

        // top domain must be 2 to 5 characters long
        if ((str.length() <= 1) || (str.length() >= 6)) {
            return true;
        }

        char prevChar = 0;
        char currentChar;

        // local part (before @) may contain only letters, digits, '.', '-' and '_'
        for (int i = 0; i < localPart.length(); i++) {
            currentChar = localPart.charAt(i);

            if (!((currentChar >= '0') && (currentChar <= '9')
                    || (currentChar >= 'A') && (currentChar <= 'Z')
                    || (currentChar >= 'a') && (currentChar <= 'z')
                    || currentChar == '.' || currentChar == '-' || currentChar == '_')) {
                return true;
            }

            // email should not  include more than one dot (.) continuously in local part
            if (currentChar == '.' && prevChar == currentChar) {
                return true;
            }

            prevChar = currentChar;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        submitRequest();
    }

    /**
     * Runs only after a successful submit. It empties the five text fields, moves focus to the
     * first name and puts the spinner back on its first entry.
     */
    private void clearForm() {
        ((EditText) rootView.findViewById(R.id.first_name)).setText("");
        ((EditText) rootView.findViewById(R.id.last_name)).setText("");
        ((EditText) rootView.findViewById(R.id.phone_number)).setText("");
        ((EditText) rootView.findViewById(R.id.comments)).setText("");
        ((EditText) rootView.findViewById(R.id.email)).setText("");
        rootView.findViewById(R.id.first_name).requestFocus();
        topicSpinner.setSelection(0);
    }

    /**
     * Reads and trims every field, then checks them in a fixed order and stops at the first
     * failure with an error dialog: first name, last name, email, phone, comments, topic. The
     * request is sent only when all of them pass. Any exception is logged and nothing is sent.
     */
    private void submitRequest() {
        try {

            EditText firstName = rootView.findViewById(R.id.first_name);
            String first_name = firstName.getText().toString().trim();
            EditText lastNameText = rootView.findViewById(R.id.last_name);
            String last_name = lastNameText.getText().toString().trim();
            EditText phoneNumberText = rootView.findViewById(R.id.phone_number);
            String phone_number = phoneNumberText.getText().toString().trim();
            EditText commentsText = rootView.findViewById(R.id.comments);
            String comments = commentsText.getText().toString().trim();
            String message;
            EditText emailText = rootView.findViewById(R.id.email);
            String email = emailText.getText().toString().trim();

            if (first_name.length() == 0) {
                pelnora.showTitledMessage(getString(R.string.title_error), AppStringsManager.getInstance().getStringOrResource(activity, "peyfn", R.string.PEYFN));
                return;
            } else if (last_name.length() == 0) {
                pelnora.showTitledMessage(getString(R.string.title_error), AppStringsManager.getInstance().getStringOrResource(activity, "peyln", R.string.PEYLN));
                return;
            } else if (email.trim().length() == 0) {
                pelnora.showTitledMessage(getString(R.string.title_error), AppStringsManager.getInstance().getStringOrResource(activity, "peavei", R.string.PEAVEI));
                return;
            } else if ((email.trim().length() > 0) && ((!isValidEmail(email)))) {
                pelnora.showTitledMessage(getString(R.string.title_error), AppStringsManager.getInstance().getStringOrResource(activity, "peavei", R.string.PEAVEI));
                return;
            } else if (email.trim().toLowerCase().equalsIgnoreCase("help@operator.example") || email.trim().toLowerCase().contains("help@operator.example")) {
                pelnora.showTitledMessage(getString(R.string.title_error), AppStringsManager.getInstance().getStringOrResource(activity, "peavei", R.string.PEAVEI));
                return;
            } else if (phone_number.length() == 0) {
                pelnora.showTitledMessage(getString(R.string.title_error), getString(R.string.PEYPN));
                return;
            } else if (phone_number.length() < 10) {
                pelnora.showTitledMessage(getString(R.string.title_error), getString(R.string.pls_enter_valid_mobile));
                return;
            } else if (phone_number.length() == 11 && phone_number.startsWith("0")) {
                phone_number = phone_number.substring(1);
            } else if (phone_number.length() == 11 && !phone_number.startsWith("0")) {
                pelnora.showTitledMessage(getString(R.string.title_error), getString(R.string.pls_enter_valid_mobile));
                return;
            }

            // A 12-character number starting "00" loses both zeros, so "001234567890" becomes
            // "1234567890"; the chain above never rejects 12 characters.
            if (phone_number.length() == 12 && phone_number.startsWith("00")) {
                phone_number = phone_number.substring(2);
            }

            if (comments.length() == 0) {
                pelnora.showTitledMessage(getString(R.string.title_error), AppStringsManager.getInstance().getStringOrResource(activity, "pwyc", R.string.PWYC));
            } else {
                // Matching the topictxt string, in any case, means no real topic was picked.
                if (("" + this.topicSpinner.getSelectedItem()).equalsIgnoreCase(getString(R.string.topictxt))) {

                    message = AppStringsManager.getInstance().getStringOrResource(activity, "pcyt", R.string.PCYT);
                    pelnora.showTitledMessage(getString(R.string.title_error), message);
                } else {
                    String[] topicArray = new String[]{
                            "Topic", "Billing/Recharge", "Customer Management", "Network",
                            "Settings &amp; Devices", "Products &amp; Services",
                            "International Services", "Sim Card",
                            "Sales &amp; Distribution", "Offers &amp; Promotions"
                    };

                    // The index comes straight from the spinner position. A spinner list longer
                    // than these ten entries would throw here, and the catch below only logs it.
                    String select_topic = topicArray[this.topicSpinner.getSelectedItemPosition()];
                    // user input is quoted and escaped so it cannot break the JSON payload
                    String jsonData = activity.getJsonParamsPrefix() +
                            "\"firstname\":" + JSONObject.quote(first_name) +
                            ", \"lastname\":" + JSONObject.quote(last_name) +
                            ", \"email\":" + JSONObject.quote(email) +
                            ", \"selecttopic\":\"" + select_topic +
                            "\", \"comments\":" + JSONObject.quote(comments) + " }";

                    new ApiRequest(pelnora, this).sendRequest(1, "customerrequest", jsonData);
                    requestSent = true;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
