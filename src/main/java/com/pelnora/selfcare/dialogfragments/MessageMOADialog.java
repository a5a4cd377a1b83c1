/*
 * Shows a message dialog built from Bundle arguments (an HTML message, an optional title, an icon
 * and the labels for the positive and negative buttons) and reports taps to an ActionListener. A
 * tap on the positive button calls onEvent. A tap on the close text or the close icon calls
 * onStatusEvent. Each call passes the "requestId" argument (default 0) and the object given to
 * setData, and the dialog is then dismissed. The layout and hideEmptyMessage setters take effect
 * only if called before onCreateView runs. The click listeners read callback and data at tap time.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

public class MessageMOADialog extends BaseDialog {

    private Object data;
    private ActionListener callback;
    /**
     * A value of -1 inflates the default dialogfragment_message_moa layout; any other value is
     * inflated as a layout resource, which must hold the same view ids.
     */
    private int layoutId = -1;
    /**
     * When true and the "message" argument is empty, the message view is removed instead of
     * showing the default error text.
     */
    private boolean hideEmptyMessage = false;


    /**
     * The callback and dismiss share one try block, so a callback that throws is logged and the
     * dialog stays open.
     */
    private void onNegativeClicked(Bundle extras) {
        try {

            if (callback != null) {
                callback.onStatusEvent(getIntArg("requestId", extras, 0), data);
            }
            dismiss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static MessageMOADialog newInstance(Bundle arguments) {
        MessageMOADialog fragment = new MessageMOADialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * A non-empty label is written to tv_close, and its visibility is left as the layout has it.
     * An empty label hands visibility to the "showcancel" flag (default false, which means GONE).
     * With null arguments, tv_close is left untouched.
     */
    private void bindNegativeButton(Bundle arguments, View view, String negativeBut) {
        if (negativeBut.length() > 0) {
            TextView textView = view.findViewById(R.id.tv_close);
            textView.setText(negativeBut);
        } else {
            if (arguments != null) {
                boolean showcancel = arguments.getBoolean("showcancel", false);
                if (showcancel) {
                    View close = view.findViewById(R.id.tv_close);
                    close.setVisibility(View.VISIBLE);
                } else {
                    View close = view.findViewById(R.id.tv_close);
                    close.setVisibility(View.GONE);
                }
            }

        }
    }

    public void setHideEmptyMessage(boolean hide){
        this.hideEmptyMessage = hide;
    }
    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle arguments = getArguments();

        View view = inflater.inflate(layoutId == -1 ? R.layout.dialogfragment_message_moa : layoutId, container, false);
        AppLogger.logInfo("DIALOG", "MessageMOADialog: " + layoutId);

        // Read before the try, so the close icon below is still wired when building the rest of
        // the view throws.
        final boolean showCloseIcon = getBooleanArg("showClose", arguments, false);
        try {
            applyWindowStyle();

            String message = getStringArg("message", arguments);
            // An empty message falls back to the default error text; the hideEmptyMessage check
            // further down reads the original argument.
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.default_error_msg);
            }

            TextView messageView = view.findViewById(R.id.tv_msg);
            messageView.setText(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY));
            if(hideEmptyMessage && TextUtils.isEmpty(getStringArg("message", arguments))){
                messageView.setVisibility(View.GONE);
            }

            TextView titleView = view.findViewById(R.id.tvTitle);

            String title = getStringArg("title", arguments);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }

            ImageView iconView = view.findViewById(R.id.iv_success);

            // The default is popup_tick_icon. A drawableId of -111 hides the icon but keeps its
            // space, and pulls the message up with pixel margins of 20, -30, 20, 0. A drawableId
            // of -4 removes the icon; when there is also no title, the title keeps its space but
            // is invisible.
            int imageid = getIntArg("drawableId", arguments, R.drawable.popup_tick_icon);
            if (imageid == -111) {
                iconView.setVisibility(View.INVISIBLE);
                // The cast needs tv_msg to sit in a LinearLayout; any other parent throws, and the
                // exception is logged before the buttons below are bound.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageView.getLayoutParams();
                params.setMargins(20, -30, 20, 0);
            } else if (imageid == -4) {
                iconView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(title)) {
                    titleView.setVisibility(View.INVISIBLE);
                }
            } else {
                ImageLoader.loadResourceImage(getContext(), iconView, imageid);
            }

            String positiveBut = getStringArg("positiveBut", arguments);
            // An empty label keeps the text from the layout.
            if (positiveBut.length() > 0) {
                TextView textView = view.findViewById(R.id.tv_ok);
                textView.setText(positiveBut);
            }

            String negativeBut = getStringArg("negativeBut", arguments);
            bindNegativeButton(arguments, view, negativeBut);

            view.findViewById(R.id.tv_ok).setOnClickListener(view1 -> {
                try {
                    if (callback != null) {
                        callback.onEvent(getIntArg("requestId", arguments, 0), data);
                    }
                    dismiss();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            });
            // The close text takes the same path as onNegativeClicked: onStatusEvent, then
            // dismiss.
            view.findViewById(R.id.tv_close).setOnClickListener(view1 -> onNegativeClicked(arguments));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        if (showCloseIcon) {
            View iconClose = view.findViewById(R.id.iv_close_popup);
            // The null check lets custom layouts without iv_close_popup skip the icon.
            if (iconClose != null) {
                iconClose.setVisibility(View.VISIBLE);
                iconClose.setOnClickListener(view1 -> {
                    try{
                        // A requestId of 10009 only dismisses; any other id first reports
                        // onStatusEvent.
                        if (callback != null && getIntArg("requestId", arguments, 0) != 10009) {
                            callback.onStatusEvent(getIntArg("requestId", arguments, 0), data);
                        }
                        dismiss();
                    }catch (Exception e){
                        AppLogger.logException(e);
                    }

                });
            }
        }


        return view;
    }
}
