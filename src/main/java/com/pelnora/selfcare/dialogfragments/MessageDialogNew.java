/*
 * Renders a message dialog whose content comes from fragment arguments plus fields the caller sets
 * beforehand. onCreateView reads both once, inflates the chosen or default layout, and binds text,
 * image, header, footer and buttons. Every button notifies the ActionListener with the requestId
 * argument and the payload before dismissing. After binding, the showcancel argument alone fixes
 * the negative button's visibility, and showClose fixes the close button's.
 */
package com.pelnora.selfcare.dialogfragments;

import androidx.core.text.HtmlCompat;

import ApiCallbacks.ActionListener;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONObject;

public class MessageDialogNew extends BaseDialog {

    /**
     * Target of all button callbacks. Positive uses onEvent, and negative, confirm and close use
     * onStatusEvent. Null means taps just dismiss.
     */
    private ActionListener listener;
    private Object payload;
    /**
     * -1 selects dialog_message_simple2. Layout-specific checks compare this field, so they never
     * match on the default path.
     */
    private int layoutRes = -1;
    /**
     * True suppresses the data_not_found fallback and hides msg when the message argument is
     * empty.
     */
    private boolean hideMessage = false;
    private String footerText = "";
    private String caption = "";
    private String heading = "";
    private String topText = "";

    /**
     * Pixel size for msg; -1 leaves the layout's size and gravity.
     */
    private float textSize = -1;
    /**
     * Its status_desc is written after the title, so it wins in verification_status.
     */
    private JSONObject statusInfo;
    private JSONObject buttonInfo;

    public MessageDialogNew() {
    }

    /**
     * Arguments travel in the fragment's Bundle. Setter fields must be set before the view is
     * built, since onCreateView reads them.
     */
    public static MessageDialogNew newInstance(Bundle args) {
        MessageDialogNew fragment = new MessageDialogNew();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hidden when isSelfRegistration is true, shown otherwise. A tap sends onStatusEvent, then
     * dismisses. Called only if the layout has a confirm view.
     */
    private void bindConfirmButton(Bundle args, View view) {
        if (args != null) {
            boolean isSelfRegistration = args.getBoolean("isSelfRegistration", false);
            View confirmButton = view.findViewById(R.id.confirm);
            confirmButton.setVisibility(
                    !isSelfRegistration  ? View.VISIBLE : View.GONE
            );
        }

        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            try {
                if (listener != null) {
                    listener.onStatusEvent(getIntArg("requestId", args, 0), payload);
                }
                dismiss();
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        });
    }

    /**
     * Sets the label when one is given. Otherwise showcancel picks visibility. onCreateView later
     * overrides visibility from showcancel in every case.
     */
    private void bindNegativeButton(Bundle args, View view, String negativeBtn) {
        if (negativeBtn.length() > 0) {
            ((TextView) view.findViewById(R.id.btn_no)).setText(negativeBtn);
        } else if (args != null) {
            if (args.getBoolean("showcancel", false)) {
                view.findViewById(R.id.btn_no).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.btn_no).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Non-zero buttonType turns the positive button blue. The value 1 additionally swaps in
     * wrap-sized params centred under msg, discarding the layout's own rules.
     */
    private void applyButtonStyle(Bundle args, View view) {
        if (getIntArg("buttonType", args, 0) != 0) {
            view.findViewById(R.id.button_yes).setBackgroundResource(R.drawable.blue_button);
            if (getIntArg("buttonType", args, 0) == 1) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.BELOW, R.id.msg);
                view.findViewById(R.id.button_yes).setLayoutParams(params);
            }
        }
    }


    /**
     * Needs both buttonInfo and the header pane. The icon appears only for http-prefixed values,
     * with tile on load error.
     */
    private void bindHeader(View headerLayout) {
        if (buttonInfo != null && headerLayout != null ) {
            headerLayout.setVisibility(View.VISIBLE);
            TextView headerTitle = (CustomTextView) headerLayout.findViewById(R.id.texttitle);
            View buttonContainer = headerLayout.findViewById(R.id.btn_container);
            ImageView icon = headerLayout.findViewById(R.id.icon);
            TextView button = headerLayout.findViewById(R.id.btn_action);
            if (headerTitle != null) {
                headerTitle.setText(HtmlCompat.fromHtml(buttonInfo.optString("title"), 0));
            }
            bindActionButton(buttonContainer, button);
            if (icon != null) {
                icon.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(buttonInfo.optString("icon")) && buttonInfo.optString("icon").startsWith("http")) {
                    icon.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageWithError(getActivity(), buttonInfo.optString("icon"), icon, R.drawable.tile);
                }
            }
        }
    }

    private void bindActionButton(View buttonContainer, TextView button) {
        // Missing keys give "" and JSON nulls give "null" from optString, so either hides the
        // button container.
        if (!TextUtils.isEmpty(buttonInfo.optString("btntxt")) && !"null".equalsIgnoreCase(buttonInfo.optString("btntxt"))) {
            button.setText(buttonInfo.optString("btntxt"));
            button.setTag(buttonInfo);
            button.setOnClickListener(v -> {
                try {
                    // Only the Pelnora host activity can handle the tap; elsewhere the tap is a
                    // no-op and the dialog stays open.
                    if (getActivity() instanceof Pelnora) {
                        Pelnora activity = (Pelnora) getActivity();
                        if (activity != null) {
                            activity.dispatchCallback(buttonInfo, 24, false);
                            dismiss();
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            });
        } else {
            buttonContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Empty footerText leaves the bottom bar as inflated. Otherwise the bar, its text and the tier
     * image in success_icon are shown.
     */
    private void bindFooter(LinearLayout bottomLayout, TextView footerTextView, ImageView messageIcon) {
        if(bottomLayout != null) {
            if (!TextUtils.isEmpty(footerText)) {
                bottomLayout.setVisibility(View.VISIBLE);
                footerTextView.setText(footerText);
                AppUtils.setTierImage(getContext(), messageIcon);
            }
        }
    }

    /**
     * Treats empty text and a literal null, ignoring case, as nothing to show.
     */
    private void setTextOrHide(TextView textView, String title) {
        if(textView != null){
            if(TextUtils.isEmpty(title) || title.equalsIgnoreCase("null")){
                textView.setVisibility(View.GONE);
            }else{
                textView.setText(title);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int layout = this.layoutRes;
        if(this.layoutRes == -1){
            layout =  R.layout.dialog_message_simple2;
        }
        View view = inflater.inflate(layout, container, false);

        AppLogger.logInfo("DIALOG","MessageDialog: "+this.layoutRes);
        boolean showClose = getBooleanArg("showClose", args, false);
        // Read up front because it is applied after the try, where it decides btn_no visibility.
        boolean showCancel = getBooleanArg("showcancel", args, false);

        // An exception stops the remaining binding and is logged. The view built so far is still
        // returned.
        try {
            applyWindowStyle();
            String message = getStringArg("message", args);
            String subMessage = getStringArg("submessage", args);

            //set default message in case message is empty
            if (TextUtils.isEmpty(message) && !hideMessage) {
                message = getString(R.string.data_not_found);
            }

            if (!TextUtils.isEmpty(topText) && !"null".equalsIgnoreCase(topText)) {
                TextView textView = view.findViewById(R.id.text_top);
                View separator = view.findViewById(R.id.sp2);
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(HtmlCompat.fromHtml(topText, 0));
                }
                if(separator != null){
                    separator.setVisibility(View.VISIBLE);
                }
            }

            //hide cross btn
            if (this.layoutRes == R.layout.dialog_confirmation && !showClose) {
                view.findViewById(R.id.closePopup).setVisibility(View.GONE);
            }

            TextView messageText = view.findViewById(R.id.msg);
            messageText.setText(HtmlCompat.fromHtml(message, 0));
            if (textSize != -1) {
                messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                messageText.setGravity(Gravity.START);
            }
            //hide empty messagetext
            if (hideMessage && TextUtils.isEmpty(message)) {
                // Only hideMessage true gets here, since the fallback text fills an empty message
                // otherwise.
                messageText.setVisibility(View.GONE);
            }

            LinearLayout bottomLayout = view.findViewById(R.id.ll_bottom);
            TextView bottomText = view.findViewById(R.id.text_bottom);
            TextView submessageText = view.findViewById(R.id.submsg);

            if (submessageText != null && !TextUtils.isEmpty(subMessage)) {
                submessageText.setVisibility(View.VISIBLE);
                submessageText.setText(subMessage);
            }
            ImageView messageIcon = view.findViewById(R.id.success_icon);
            bindFooter(bottomLayout, bottomText, messageIcon);
            TextView textSucess = view.findViewById(R.id.verification_status);
            TextView titleText = view.findViewById(R.id.texttitle2);
            String electroTitle = getStringArg("red_title", args);
            if(!TextUtils.isEmpty(electroTitle)){
                titleText.setText(electroTitle);
                titleText.setVisibility(View.VISIBLE);
            }
            // These layouts take the title argument in texttitle2 and hide closePopup, though
            // showClose re-shows it later.
            if(this.layoutRes == R.layout.dialog_charged_frequently || this.layoutRes == R.layout.dialog_fno){
                titleText.setText(getStringArg("title", args));
                view.findViewById(R.id.closePopup).setVisibility(View.GONE);
            }
            ImageView bodyImage = view.findViewById(R.id.image);
            // green_tick when absent. 0 or -1 hide the image view; any other id shows and loads
            // it.
            int drawableId = getIntArg("drawableId", args, R.drawable.green_tick);
            if (drawableId != 0 && drawableId != -1) {
                bodyImage.setVisibility(View.VISIBLE);
                ImageLoader.loadResourceImage(getContext(), bodyImage, drawableId);
            }else{
                bodyImage.setVisibility(View.GONE);
            }

            String positiveBtn = getStringArg("positiveBut", args);
            if (positiveBtn.length() > 0) {
                ((TextView) view.findViewById(R.id.button_yes)).setText(positiveBtn);
            }
            String negativeBut = getStringArg("negativeBut", args);
            bindNegativeButton(args, view, negativeBut);

            view.findViewById(R.id.button_yes).setOnClickListener(v -> {
                try {
                    if (listener != null) {
                        listener.onEvent(getIntArg("requestId", args, 0), payload);
                    }
                    dismiss();
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            });

            // Negative tap goes through sendAndDismiss, so it reports onStatusEvent, not onEvent.
            view.findViewById(R.id.btn_no).setOnClickListener(v -> sendAndDismiss(args));

            applyButtonStyle(args, view);
            View header = view.findViewById(R.id.ll_toppane);
            bindHeader(header);
            // Custom layouts only: an empty title hides verification_status, and a non-empty one
            // shows it.
            if(this.layoutRes != -1){
                setTextOrHide(textSucess, getStringArg("title", args));
            }
            if (statusInfo != null && textSucess != null) {
                textSucess.setText(statusInfo.optString("status_desc"));
                textSucess.setVisibility(View.VISIBLE);
            }
            if (view.findViewById(R.id.confirm) != null) {
                bindConfirmButton(args, view);
            }
        }catch (Exception ex){
            AppLogger.logException(ex);
        }

        // Runs even when binding threw. Example: negativeBut "Later" with showcancel false still
        // leaves btn_no hidden.
        if(showCancel){
            view.findViewById(R.id.btn_no).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.btn_no).setVisibility(View.GONE);
        }

        // Applied last, so it overrides any earlier hiding of closePopup.
        if(showClose){
            View closePopup = view.findViewById(R.id.closePopup);
            if(closePopup != null) {
                closePopup.setVisibility(View.VISIBLE);
                closePopup.setOnClickListener(v -> {
                    try {
                        if (listener != null) {
                            listener.onStatusEvent(getIntArg("requestId", args, 0), payload);
                        }
                        dismiss();
                    }catch(Exception ex) {
                        AppLogger.logException(ex);
                    }
                });
            }
        }
        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the static AppUtils.enabled flag on every destroy.
        AppUtils.enabled =false;
    }

    /**
     * A throwing listener skips dismiss; the exception is only logged.
     */
    private void sendAndDismiss(Bundle args) {
        try{
            if (listener != null) {
                listener.onStatusEvent(getIntArg("requestId", args, 0), payload);
            }
            dismiss();
        }
        catch(Exception ex) {
            AppLogger.logException(ex);
        }
    }

}
