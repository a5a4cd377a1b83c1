/*
 * Shows a dialog with an HTML title and message, an icon, an optional button and an optional
 * progress image, all driven by Bundle arguments. Each text goes through AppUtils.sanitizeString
 * before HTML parsing. Tapping the button is the only way out: it reports onEvent with "requestId"
 * (default 0) and the object from setData, then dismisses.
 */
package com.pelnora.selfcare.dialogfragments;

import androidx.core.text.HtmlCompat;

import ApiCallbacks.ActionListener;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

public class MessageProgressDialog extends BaseDialog {
    private Object data;
    private ActionListener callback;

    public static MessageProgressDialog newInstance(Bundle arguments) {
        MessageProgressDialog fragment = new MessageProgressDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle arguments = getArguments();

        View view = inflater.inflate(R.layout.dialog_message_progress, container, false);

        getBooleanArg("showClose", arguments, false);
        boolean showLoader = getBooleanArg("showLoader", arguments, false);
        // Any failure while binding is logged, and the partly bound view is still returned.
        try {
            TextView titleView = view.findViewById(R.id.tv_title);
            TextView messageView = view.findViewById(R.id.tv_msg);
            TextView positiveband = view.findViewById(R.id.tv_ok);
            applyWindowStyle();



            String title = getStringArg("title", arguments);
            String message = getStringArg("message", arguments);
            String positiveBut = getStringArg("positiveBut", arguments);

            titleView.setText(HtmlCompat.fromHtml(AppUtils.sanitizeString(title), HtmlCompat.FROM_HTML_MODE_LEGACY));
            messageView.setText(HtmlCompat.fromHtml(AppUtils.sanitizeString(message), HtmlCompat.FROM_HTML_MODE_LEGACY));

            // An empty label sets the button to INVISIBLE rather than GONE, so its space in the
            // layout is kept.
            if(!TextUtils.isEmpty(positiveBut)) {
                positiveband.setVisibility(View.VISIBLE);
                positiveband.setText(HtmlCompat.fromHtml(AppUtils.sanitizeString(positiveBut), HtmlCompat.FROM_HTML_MODE_LEGACY));
            }else{
                positiveband.setVisibility(View.INVISIBLE);
            }

            ImageView iconView = view.findViewById(R.id.iv_success);
            ImageView progressView = view.findViewById(R.id.progressView);

            // The default icon is bs_info_icon when no drawableId is given.
            int imageId = getIntArg("drawableId", arguments, R.drawable.bs_info_icon);

            ImageLoader.loadResourceImage(getContext(), iconView, imageId);



            // The progress drawable is loaded only when showLoader is true; the default false
            // removes the view with GONE.
            if (showLoader) {
                ImageLoader.loadResourceImage(getContext(), progressView, R.drawable.circular_indeterminate_progress_black);
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }
            positiveband.setOnClickListener(view1 -> {
                // A callback that throws is logged, and the dialog stays open.
                try{
                    if (callback != null) {
                        callback.onEvent(getIntArg("requestId", arguments, 0), data);
                    }
                    dismiss();
                }catch (Exception e){
                    AppLogger.logException(e);
                }

            });


        } catch (Exception e) {
            AppLogger.logException(e);
        }


        return view;
    }


}
