/*
 * Builds a message dialog's view from its fragment arguments and from fields filled by setters,
 * then shows or hides each optional part. newInstance stores the arguments. onCreateView reads
 * them and the fields once, so the setters must be called before the view is created. It inflates
 * a layout, fills the message, title, image, header and footer, and wires the buttons. Each button
 * reports to the ActionListener with the requestId argument and the payload, then dismisses the
 * dialog.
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

public class MessageDialog extends BaseDialog {
    /**
     * Receives button taps. The positive button calls onEvent, while the confirm, negative and
     * close buttons call onStatusEvent. Each passes the requestId argument (default 0) and
     * payload. When null, a tap only dismisses.
     */
    private ActionListener listener;
    private Object payload;
    /**
     * -1 means no custom layout, so onCreateView inflates dialog_message_simple. Later checks test
     * this field, not the inflated layout, so on the default path the title argument is never
     * bound to verification_status.
     */
    private int layoutRes = -1;
    /**
     * When true, an empty message stays empty and the msg view is hidden, instead of showing the
     * data_not_found text.
     */
    private boolean hideMessage = false;
    private String footerText = "";
    private String caption = "";
    private String heading = "";
    private String topText = "";

    /**
     * Message size in pixels; -1 keeps the layout's own size and gravity.
     */
    private float textSize = -1;
    /**
     * When set, its status_desc replaces any title in verification_status, because it is applied
     * after setTextOrHide.
     */
    private JSONObject statusInfo;
    /**
     * Drives the top header pane; null leaves the pane as the layout defines it.
     */
    private JSONObject buttonInfo;

    public void setHideMessage(boolean hideMessage) {
        this.hideMessage = hideMessage;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public MessageDialog() {
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * The arguments are read back through getArguments in onCreateView. Setter-held fields are not
     * part of them.
     */
    public static MessageDialog newInstance(Bundle args) {
        MessageDialog fragment = new MessageDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setButtonInfo(JSONObject buttonInfo) {
        this.buttonInfo = buttonInfo;
    }

    public void setTopText(String topText) {
        this.topText = topText;
    }

    public void setStatusInfo(JSONObject statusInfo) {
        this.statusInfo = statusInfo;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    /**
     * Shows the confirm button unless the isSelfRegistration argument is true, then wires it to
     * report onStatusEvent and close. It is called only when the confirm view exists. With null
     * args the visibility stays as inflated.
     */
    private void bindConfirmButton(Bundle args, View view) {
        if (args != null) {
            boolean isSelfRegistration = args.getBoolean("isSelfRegistration", false);
            View confirmButton = view.findViewById(R.id.confirm);
            confirmButton.setVisibility(
                    !isSelfRegistration ? View.VISIBLE : View.GONE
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
     * A non-empty label only changes the text and leaves visibility as inflated. With an empty
     * label, the showcancel argument decides. Example: negativeBut "" and showcancel false hide
     * btn_no.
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
     * buttonType 0 leaves the positive button as inflated. Any other value gives it the blue
     * background. The value 1 also replaces its layout params with wrap-sized ones centred below
     * msg, dropping any rules the layout gave it. Example: buttonType 2 changes only the
     * background.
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
     * Runs only when both buttonInfo and the header pane exist. The title is rendered as HTML. The
     * icon is shown only for values starting with http, with tile as the error image; otherwise it
     * is hidden.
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
        // org.json optString gives an empty string for a missing key and the text null for a JSON
        // null, so both count as no button and the whole container is hidden.
        if (!TextUtils.isEmpty(buttonInfo.optString("btntxt")) && !"null".equalsIgnoreCase(buttonInfo.optString("btntxt"))) {
            button.setText(buttonInfo.optString("btntxt"));
            button.setTag(buttonInfo);
            button.setOnClickListener(v -> {
                try {
                    // The action only works when the host is the Pelnora activity; anywhere else
                    // the tap does nothing and the dialog stays open.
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
     * With empty footerText the bottom bar keeps its inflated visibility. Otherwise it shows the
     * text plus a tier image in success_icon.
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
     * Hides the view for empty text or the literal null in any letter case. A null view is
     * ignored.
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
            layout =  R.layout.dialog_message_simple;
        }
        View view = inflater.inflate(layout, container, false);

        AppLogger.logInfo("DIALOG","MessageDialog: "+this.layoutRes);
        // Read before the try, so the close-button wiring after it still runs if binding fails.
        boolean showClose = getBooleanArg("showClose", args, false);

        // Any exception here is logged and the remaining steps are skipped, but the partly bound
        // view is still returned.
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
                // Reached only with hideMessage true, since otherwise an empty message was already
                // replaced by the default text.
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
            // red_title goes into texttitle2 whenever it is non-empty, for any layout.
            if(!TextUtils.isEmpty(electroTitle)){
                titleText.setText(electroTitle);
                titleText.setVisibility(View.VISIBLE);
            }
            // For these two layouts the title argument overwrites any red_title in texttitle2 and
            // the close button is hidden. A showClose argument re-shows it after the try.
            if(this.layoutRes == R.layout.dialog_charged_frequently || this.layoutRes == R.layout.dialog_fno){
                titleText.setText(getStringArg("title", args));
                view.findViewById(R.id.closePopup).setVisibility(View.GONE);
            }
            ImageView bodyImage = view.findViewById(R.id.image);
            // Defaults to green_tick when absent. 0 or -1 skip loading and leave the image view as
            // the layout defines it.
            int drawableId = getIntArg("drawableId", args, R.drawable.green_tick);
            if (drawableId != 0 && drawableId != -1) {
                ImageLoader.loadResourceImage(getContext(), bodyImage, drawableId);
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

            // Reports onStatusEvent like confirm and close, so a listener can tell it apart from
            // the positive onEvent.
            view.findViewById(R.id.btn_no).setOnClickListener(v -> sendAndDismiss(args));

            applyButtonStyle(args, view);
            View header = view.findViewById(R.id.ll_toppane);
            bindHeader(header);
            // Example: with layoutRes dialog_fno and an empty title, verification_status is
            // hidden; with the default layout it is left untouched.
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

        // Runs after the try, so it overrides earlier hiding of closePopup, for example for
        // dialog_confirmation or dialog_fno.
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
        // Clears the static AppUtils.enabled flag whenever this dialog is destroyed, however it
        // was closed.
        AppUtils.enabled =false;
    }

    /**
     * If the listener throws, dismiss is skipped and the exception is logged, so the dialog stays
     * open.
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
