/*
 * Shows a non-cancelable banner built from its Bundle arguments: an HTML title, a banner image and
 * an icon image (each loaded with a fallback drawable), and two HTML labels. The label showing
 * "positiveBut" calls onEvent, and the label showing "negitiveBut" calls onStatusEvent. Each
 * passes the requestId argument (0 when absent) and callbackData, and each tap dismisses the
 * dialog. Without setCallback, a tap only dismisses.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.ActionListener;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.text.HtmlCompat;
import androidx.databinding.DataBindingUtil;

import app.databinding.CardIconBindingBase;

import com.pelnora.selfcare.utils.ImageLoader;

public class BannerDialog extends BaseDialog {

    private ActionListener callback;
    private Object callbackData;

    public static BannerDialog newInstance(Bundle args) {
        BannerDialog frag = new BannerDialog();
        frag.setArguments(args);
        return frag;
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // Window setup runs before the layout is returned because Window.requestFeature must be
        // called before the dialog's content is set.
        applyWindowStyle();
        CardIconBindingBase binding = DataBindingUtil.inflate(inflater, 2131558966, container, false);

        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.getAttributes().windowAnimations = 2132017470;
            }
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().setCancelable(false);
            // Returning true for Back consumes the key, so neither Back nor an outside tap closes
            // this dialog.
            getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        }
        // getStringArg returns "" for a missing key, so the length checks below never see null.
        String titleTxt = getStringArg("title", args);
        binding.valueText.setText(HtmlCompat.fromHtml(titleTxt,HtmlCompat.FROM_HTML_MODE_LEGACY));
        String url = getStringArg("imgIcon", args);
        String bannerUrl = getStringArg("banner", args);
        ImageLoader.loadImageWithError(getContext(), bannerUrl, binding.iconStart, 2131230877);
        ImageLoader.loadImageWithError(getContext(), url, binding.iconEnd, 2131230877);

        String positiveLabel = getStringArg("positiveBut", args);
        String negativeLabel = getStringArg("negitiveBut", args);

        // An empty label leaves the layout's own text in place.
        if (positiveLabel.length() > 0) {
            binding.subtitleText.setText(HtmlCompat.fromHtml(positiveLabel,HtmlCompat.FROM_HTML_MODE_LEGACY));
        }

        if (negativeLabel.length() > 0) {
            // The " >" suffix is appended to the text produced from the HTML label.
            binding.titleText.setText(HtmlCompat.fromHtml(negativeLabel,HtmlCompat.FROM_HTML_MODE_LEGACY) + " >");
        }

        binding.subtitleText.setOnClickListener(v -> {
            if (callback != null) {
                callback.onEvent(getIntArg("requestId", args, 0), callbackData);
            }
            dismiss();
        });
        binding.titleText.setOnClickListener(v -> {
            if (callback != null) {
                callback.onStatusEvent(getIntArg("requestId", args, 0), callbackData);
            }
            dismiss();
        });
        return binding.getRoot();
    }

}
