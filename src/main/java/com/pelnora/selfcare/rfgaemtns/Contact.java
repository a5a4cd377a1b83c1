/*
 * Shows a support menu of six rows, each wired to one shared click listener. The rows open
 * support, the store locator, FAQs, a care phone call, live chat or the terms screen, and five of
 * them also log an analytics page event. Every row uses the same inner layout, so its label and
 * icon are set through the row's own textView17 and imageView8. The toolbar is set through the
 * host's ResultListener when the view is created and again whenever the fragment is shown.
 * onApiResponse turns a type-1 reply into a success or failure dialog, although this class sends
 * no request itself.
 */
package com.pelnora.selfcare.rfgaemtns;

import ApiCallbacks.ResponseListener;

import app.core.AnalyticsLogger;
import app.core.AppStringsManager;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONObject;

/**
 * Menu of support actions. The host activity must be an Pelnora that implements ResultListener.
 */
public class Contact extends Parent implements ResponseListener {
    /**
     * Both fields are set from the same context in onAttach, and each later callback depends on
     * them.
     */
    private Pelnora pelnora;
    private ResultListener parentListener;

    public Contact() {
    }


    public static Contact newInstance() {
        return new Contact();
    }

    /**
     * Dispatches on the clicked row's id. Back forwards KEYCODE_BACK to the host with a null
     * event. Store locator is the only row that logs nothing. Any exception is logged rather than
     * crashing the click.
     */
    public final View.OnClickListener clickListener = view -> {
        try {
            switch (view.getId()) {
                case R.id.ivBack:
                    pelnora.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    break;
                case R.id.llReportIssue:
                    pelnora.openSupport(false);
                    AnalyticsLogger.getInstance().logPage(pelnora, "Contact Us ", "Report an Issue");
                    break;
                case R.id.llRetailers:
                    pelnora.openNearestStore();
                    break;
                case R.id.llFaqs:
                    AnalyticsLogger.getInstance().logPage(pelnora, "Contact Us", "FAQ");
                    activity.openPersonalFaqs("contactus-clicks-faq");
                    break;
                case R.id.llCare:
                    AnalyticsLogger.getInstance().logPage(pelnora, "Contact Us", "Happy to help");
                    pelnora.callNumber("09000000000");
                    break;
                case R.id.llLiveChat:
                    // Clears the host class's static chatNumber, which is shared across the app,
                    // before opening chat with an empty argument.
                    Pelnora.chatNumber = null;
                    pelnora.openChat("");
                    AnalyticsLogger.getInstance().logPage(pelnora, "Contact Us ", "Live Chat");
                    break;
                case R.id.llTermsConditions:
                    AnalyticsLogger.getInstance().logPage(pelnora, "Contact Us", getString(2131952820));
                    activity.openTermsAndConditions("contactus-clicks-tnc");
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    };

    @Override
    public void onApiResponse(int reqType, Object result, boolean fromCache, Object data) {
        // Only request type 1 is handled, and a null result is ignored. A status_code of "0"
        // (compared case-insensitively) shows status_desc with one icon, and any other code shows
        // it with a different icon.
        switch (reqType) {
            case 1:
                if (result != null) try {
                    JSONObject response = new JSONObject(result.toString());
                    if (response.optString("status_code").equalsIgnoreCase("0")) {
                        pelnora.showMessageDialog(2131231474, "", response.optString("status_desc"), -1, getString(2131952379), "", null, null);
                    } else {
                        pelnora.showMessageDialog(2131231475, "", response.optString("status_desc"), -1, getString(2131952379), "", null, null);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            parentListener.updateToolbar(2131101226, true, true, pelnora.getString(2131952083), 2131230868);
        }
    }

    @Override
    public void onError2(int reqType, String message) {
        pelnora.showSnackbar(message);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        pelnora = (Pelnora) context;
        parentListener = (ResultListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @NonNull ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View rootView = inflater.inflate(2131558572, container, false);
        View report = rootView.findViewById(R.id.llReportIssue);
        View retailers = rootView.findViewById(R.id.llRetailers);
        View faqs = rootView.findViewById(R.id.llFaqs);
        View needhelp = rootView.findViewById(R.id.llCare);
        View livechat = rootView.findViewById(R.id.llLiveChat);
        View tnc = rootView.findViewById(R.id.llTermsConditions);

        report.setOnClickListener(clickListener);
        retailers.setOnClickListener(clickListener);
        faqs.setOnClickListener(clickListener);
        needhelp.setOnClickListener(clickListener);
        livechat.setOnClickListener(clickListener);
        tnc.setOnClickListener(clickListener);
        ((TextView) report.findViewById(R.id.textView17)).setText(AppStringsManager.getInstance().getStringOrResource(activity, "rai", 2131952595));
        ((TextView) retailers.findViewById(R.id.textView17)).setText(getString(2131952033));
        ((TextView) faqs.findViewById(R.id.textView17)).setText(getString(2131952030));
        ((TextView) needhelp.findViewById(R.id.textView17)).setText(AppStringsManager.getInstance().getStringOrResource(activity, "cua", 2131951859));
        ((TextView) livechat.findViewById(R.id.textView17)).setText(getString(2131952146));
        ((TextView) tnc.findViewById(R.id.textView17)).setText(getString(2131952820));

            ((ImageView)report.findViewById(R.id.imageView8)).setImageResource(2131231705);
            ((ImageView)retailers.findViewById(R.id.imageView8)).setImageResource(2131231224);
            ((ImageView)faqs.findViewById(R.id.imageView8)).setImageResource(2131231216);
            ((ImageView)needhelp.findViewById(R.id.imageView8)).setImageResource(2131230967);
            ((ImageView)livechat.findViewById(R.id.imageView8)).setImageResource(2131230978);
            ((ImageView)tnc.findViewById(R.id.imageView8)).setImageResource(2131231818);

        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            parentListener.updateToolbar(2131101226, true, true, pelnora.getString(2131952083), 2131230868);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
