/*
 * Shows the same kind of dialog as MessageProgressDialog, but with the dialog_seven_step_progress
 * layout, the icon in iv_success_msg7pp and a close icon. The title, message and button label are
 * sanitized and parsed as HTML, the button is INVISIBLE when its label is empty, and "showLoader"
 * controls the progress image. The close icon always reports onStatusEvent, and the button reports
 * onEvent; both pass "requestId" (default 0) and the object from setData, then dismiss.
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

public class MessageProgressSevenStepDialog extends BaseDialog {
    private Object data;
    private ActionListener callback;

    public static MessageProgressSevenStepDialog newInstance(Bundle arguments) {
        MessageProgressSevenStepDialog fragment = new MessageProgressSevenStepDialog();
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

        View view = inflater.inflate(R.layout.dialog_seven_step_progress, container, false);

        boolean showLoader = getBooleanArg("showLoader", arguments, false);
        // When any step here throws, the exception is logged and the view is returned with
        // whatever was bound so far.
        try {
            TextView titleView = view.findViewById(R.id.tv_title);
            TextView messageView = view.findViewById(R.id.tv_msg);
            TextView positiveband = view.findViewById(R.id.tv_ok);
            // Unlike the other dialogs, no argument controls this icon; it keeps the layout's
            // visibility and is always wired.
            ImageView iv_closePopup = view.findViewById(R.id.iv_close_popup);
            applyWindowStyle();



            String title = getStringArg("title", arguments);
            String message = getStringArg("message", arguments);
            String positiveBut = getStringArg("positiveBut", arguments);

            titleView.setText(HtmlCompat.fromHtml(AppUtils.sanitizeString(title), HtmlCompat.FROM_HTML_MODE_LEGACY));
            messageView.setText(HtmlCompat.fromHtml(AppUtils.sanitizeString(message), HtmlCompat.FROM_HTML_MODE_LEGACY));

            // INVISIBLE rather than GONE keeps the button's space when there is no label.
            if(!TextUtils.isEmpty(positiveBut)) {
                positiveband.setVisibility(View.VISIBLE);
                positiveband.setText(HtmlCompat.fromHtml(AppUtils.sanitizeString(positiveBut), HtmlCompat.FROM_HTML_MODE_LEGACY));
            }else{
                positiveband.setVisibility(View.INVISIBLE);
            }

            ImageView iconView = view.findViewById(R.id.iv_success_msg7pp);
            ImageView progressView = view.findViewById(R.id.progressView);

            // Falls back to bs_info_icon when no drawableId is given.
            int imageId = getIntArg("drawableId", arguments, R.drawable.bs_info_icon);

            ImageLoader.loadResourceImage(getContext(), iconView, imageId);

            // Only a true showLoader loads the circular progress drawable; otherwise the view is
            // GONE.
            if (showLoader) {
                ImageLoader.loadResourceImage(getContext(), progressView, R.drawable.circular_indeterminate_progress_black);
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }

            // Closing reports onStatusEvent before dismissing; a callback that throws is logged
            // and leaves the dialog open.
            iv_closePopup.setOnClickListener(view1 -> {
                try{
                    if (callback != null) {
                        callback.onStatusEvent(getIntArg("requestId", arguments, 0), data);
                    }
                    dismiss();
                }catch (Exception e){
                    AppLogger.logException(e);
                }
            });

            // Confirming reports onEvent, then dismisses.
            positiveband.setOnClickListener(view1 -> {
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
