/*
 * Loads loan offers into a list and activates the offer the user confirms. onCreateView inflates
 * the binding and sends the offers request with code 3. onApiResponse routes that response through
 * handleOffersResponse, updateViews, showOffers and showLoanList. A row tap opens a confirm dialog
 * that is given request code 1 and the loan, the code onEvent handles. onEvent stores selectedLoan
 * and sends activation with the stored transId under code 4, and handleActivationResponse later
 * reads selectedLoan for analytics, so the offers response and the confirmation must both come
 * before an activation response.
 */
package com.pelnora.selfcare.rfgaemtns.kyothone;

import app.adapters.LoanAdapter;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.ApiRequests;
import app.core.AnalyticsEvents;
import app.core.AppStringsManager;
import app.core.DeeplinkHandler;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.databinding.RecyclerBinding;

import com.google.gson.GsonBuilder;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoanFragment extends Parent implements LoanAdapter.LoanClickListener, ActionListener, ResponseListener {

    /**
     * Set only in onEvent case 1 and read by handleActivationResponse, so it is null until the
     * user confirms a loan.
     */
    LoanModel selectedLoan;
    private RecyclerBinding binding;
    private Pelnora hostActivity;
    /**
     * Starts empty and is replaced only by showOffers when the response has a loan list; onEvent
     * sends it with the offer id, so an activation before that sends "".
     */
    private String transId = "";

    /**
     * Builds a Gson with the given adapter registered for the type and parses data.toString(). A
     * null data throws, which is why callers check for null first.
     */
    private Object deserialize(Object data, Class<?> type, Object deserializer) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(type, deserializer);
        return builder.create().fromJson(data.toString(), type);
    }

    /**
     * Request code 3 is what onApiResponse sends to handleOffersResponse. If sending throws, the
     * exception is only logged and the progress view stays visible.
     */
    private void fetchOffers() {
        try {
            ApiRequests.getInstance().getLoans(this.activity, this, 3);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The header is passed as is, while a null or empty description becomes "". The dialog is
     * given request code 1, this fragment and the loan, matching the case onEvent uses to start
     * activation.
     */
    private void showConfirmDialog(LoanModel loanModel) {
        try {
            String header = loanModel.getConfirmHeader();
            String cnfDesc = "";
            if (!TextUtils.isEmpty(loanModel.getConfirmDesc())) {
                cnfDesc = loanModel.getConfirmDesc();
            }
            hostActivity.showSubMessageDialog(R.layout.confirmation_dialog, R.drawable.activation_icon, header, cnfDesc, 1, hostActivity.getString(R.string.yes), null, this, loanModel, "", true);
        } catch (Exception e) {
            AppLogger.logException(e);

        }

    }

    public static LoanFragment newInstance() {
        LoanFragment loanFragment = new LoanFragment();
        return loanFragment;
    }

    /**
     * Null data is ignored, and a parsed result that is not a LoanOffersModel is dropped. In both
     * cases, and when parsing throws, the progress view is never hidden.
     */
    private void handleOffersResponse(Object data) {
        if (data != null) {
            try {

                LoanOffersModel.LoanOffersModelDeserializer deserializer = new LoanOffersModel.LoanOffersModelDeserializer();
                Object response = deserialize(data, LoanOffersModel.class, deserializer);
                if (response instanceof LoanOffersModel) {
                    updateViews((LoanOffersModel) response);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * A status_code equal to "0", ignoring case, counts as success: a success event, a done dialog
     * with status_desc, and a balance refresh marked. Any other value takes the failure branch,
     * including a missing key, which optString turns into "". Both branches read selectedLoan, so
     * if it is null the exception is caught and logged and no dialog appears.
     */
    private void handleActivationResponse(Object data) {
        if (data != null) {
            try {

                JSONObject object = new JSONObject(data.toString());

                if (object.optString("status_code").equalsIgnoreCase("0")) {
                    AnalyticsEvents.getInstance().sendLoanEvent(hostActivity, "KyoThone", null, selectedLoan.getLoanName(), selectedLoan.getLoanFee(), "Success");
                    hostActivity.showMessageDialog(R.drawable.ic_check_outback, "", object.optString("status_desc"), -1, getString(R.string.done), "", this, null);
                    hostActivity.markBalanceRefresh("loanactivation");
                } else {
                    AnalyticsEvents.getInstance().sendLoanEvent(hostActivity, "KyoThone", null, selectedLoan.getLoanName(), selectedLoan.getLoanFee(), "Fail");
                    hostActivity.showSubMessageDialog(R.layout.single_icon_message_sub_header_dialog_layout, R.drawable.warning_icon, object.optString("status_title"), object.optString("status_desc"), -1,
                            hostActivity.getString(R.string.done), null, this, null, "", false);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * A null or empty list shows only the empty text. Otherwise each call builds a new layout
     * manager and adapter, passes statusCode to the adapter, and sets this fragment as its click
     * listener so row taps reach onLoanClick.
     */
    private void showLoanList(ArrayList<LoanModel> loans, String statusCode) {
        if (loans != null && loans.size() > 0) {
            binding.recycler.setVisibility(View.VISIBLE);
            binding.emptyText.setVisibility(View.GONE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(hostActivity);
            binding.recycler.setLayoutManager(layoutManager);
            binding.recycler.setHasFixedSize(false);
            LoanAdapter adapter = new LoanAdapter(hostActivity, statusCode);
            adapter.setLoans(loans);
            adapter.setClickListener(this);
            binding.recycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            binding.recycler.setVisibility(View.GONE);
            binding.emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after updateViews has set the header's parts. With a loan list, transId comes from the
     * response and the model is bound to the header. Without one, the progress, list and header
     * are hidden and statusDesc fills the empty text.
     */
    private void showOffers(String statusCode, LoanOffersModel model) {
        if (model.loanList != null) {
            transId = model.transID;
            binding.includedItem.setLoanOffer(model);
            AppLogger.logInfo("Loan List::", model.loanList.toString());

            // The included title text works as the button. A tap opens redirectUrl
            // through the deeplink handler. If the put fails, an empty object is sent.
            binding.includedItem.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("url", model.redirectUrl);
                    } catch (JSONException e) {
                        AppLogger.logException(e);
                    }
                    DeeplinkHandler.getInstance(LoanFragment.this.activity).handleBannerClick(jsonObject, 1, false);
                }
            });

            showLoanList(model.loanList, statusCode);
        } else {
            binding.progress.setVisibility(View.GONE);
            binding.recycler.setVisibility(View.GONE);
            binding.includedItem.getRoot().setVisibility(View.GONE);
            binding.emptyText.setVisibility(View.VISIBLE);
            binding.emptyText.setText(model.statusDesc);
        }
    }

    /**
     * A status code of "0" hides the header. Any other code, null included, shows it. The button
     * layout is hidden only when both btnText and statusDesc are empty. The title is shown and
     * underlined only with btnText, and the description only with statusDesc. Example: code "1",
     * btnText "Apply", statusDesc "" shows the button layout and the underlined title and hides
     * the description. showOffers runs in every case.
     */
    private void updateViews(LoanOffersModel model) {
        binding.progress.setVisibility(View.GONE);
        String statusCode = model.statusCode;
        if ("0".equalsIgnoreCase(statusCode)) {
            binding.includedItem.getRoot().setVisibility(View.GONE);
        } else {
            binding.includedItem.getRoot().setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(model.btnText) && TextUtils.isEmpty(model.statusDesc))
                binding.includedItem.buttonLayout.setVisibility(View.GONE);
            else
                binding.includedItem.buttonLayout.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(model.btnText))
                binding.includedItem.titleText.setVisibility(View.GONE);
            else {
                binding.includedItem.titleText.setVisibility(View.VISIBLE);
                // The OR keeps the view's current paint flags and adds underline.
                binding.includedItem.titleText.setPaintFlags(binding.includedItem.titleText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }


            if (TextUtils.isEmpty(model.statusDesc)) {
                binding.includedItem.descriptionText.setVisibility(View.GONE);
            } else
                binding.includedItem.descriptionText.setVisibility(View.VISIBLE);
        }


        showOffers(statusCode, model);
    }

    @Override
    public void onApiResponse(int requestCode, Object data, boolean status, Object extra) {
        // 3: loan offers request, 4: loan activation request
        switch (requestCode) {
            case 3:
                handleOffersResponse(data);
                break;
            case 4:
                handleActivationResponse(data);
                break;
            // Responses for any other request code are ignored.
            default:
                break;
        }
    }

    @Override
    public void onLoanClick(LoanModel loanModel) {
        // A tap only opens the confirmation; activation waits for onEvent.
        showConfirmDialog(loanModel);
    }

    @Override
    public void onEvent(int requestCode, Object data) {
        // For code 1 the cast is assigned first, so a non-LoanModel data throws before
        // selectedLoan changes and the exception is logged. The activation response returns under
        // code 4.
        switch (requestCode) {
            case 1:
                try {
                    selectedLoan = (LoanModel) data;
                    ApiRequests.getInstance().activateLoan(this.activity, transId, ((LoanModel) data).getOfferId(), this, 4);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onStatusEvent(int requestCode, Object data) {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The hosting context must be an Pelnora that also implements ResultListener. Any other
        // host throws ClassCastException here.
        hostActivity = (Pelnora) context;
        listener = (ResultListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        binding = (RecyclerBinding) DataBindingUtil.inflate(inflater, R.layout.loan_fragment, container, false);
        // The request starts once the binding is assigned: its response handlers write to binding.
        fetchOffers();

        return binding.getRoot();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            listener.updateToolbar(R.id.more, true, false, AppStringsManager.getInstance().getStringOrResource(activity, "kyothone", R.string.loan), R.drawable.kyo_thone_white);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Sets the toolbar once the view exists; a failure is logged and the view still shows.
        super.onViewCreated(view, savedInstanceState);
        try {
            listener.updateToolbar(R.id.more, true, false, AppStringsManager.getInstance().getStringOrResource(activity, "kyothone", R.string.loan), R.drawable.kyo_thone_white);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onError2(int requestCode, String msg) {
        binding.progress.setVisibility(View.GONE);
        if (requestCode == 4) {
            hostActivity.showTitledMessage(getString(R.string.error_text), msg);
        } else
            super.onError2(requestCode, msg);

    }
}
