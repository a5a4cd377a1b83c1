/*
 * Shows one promotional popup built from the first object of a JSON array: HTML short text, an
 * action button, an optional remote image and a close icon. The host calls setItems, setScheduled
 * and setListener before the view is created, because onCreateView reads the arguments and fills
 * the views once through populateViews. The button and the close icon both carry the item JSON as
 * their tag. onClick logs analytics, reports the action through onEvent or the close through
 * onStatusEvent, and dismisses the dialog.
 */
package com.pelnora.selfcare.dialogfragments;

import androidx.core.text.HtmlCompat;

import ApiCallbacks.ActionListener;

import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContextualSIMDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Returns "" whenever the bundle is null, even if a different default is given; otherwise it
     * returns the stored string or defaultValue.
     */
    private String getBundleString(String key, Bundle bundle, String defaultValue) {
        if (bundle == null) {
            return "";
        }
        return bundle.getString(key, defaultValue);
    }

    /**
     * Only the first element is read; a null or empty array leaves the text, button and image as
     * the layout defines them.
     */
    private JSONArray items;

    private ActionListener listener;
    private View rootView;
    private Pelnora activity;
    private TextView actionButton;
    /**
     * Holds the actualScheduled sub-object. It stays null when setScheduled gets no such key, and
     * then the close icon is shown without a timer.
     */
    private JSONObject scheduled = null;
    private Bundle arguments;

    // Button text may carry a "##YES" / "##NO" suffix that controls the close icon
    private void bindButton(TextView btn, String btnValue) {
        // Text without "##" is shown as is, with the close icon visible. With split limit -1 the
        // trailing part is kept even when empty, so "Buy##" gives ["Buy", ""] and value[1] always
        // exists.
        if (btnValue.contains("##")) {
            String[] value = btnValue.split("##", -1);
            btn.setText(value[0]);

            // The match is case-insensitive but not trimmed: "Buy##yes" shows the icon and
            // "Buy##NO" hides it, while anything else, such as "Buy##" or "Buy## NO", falls
            // through to visible.
            if (value[1].trim().length() > 0 && value[1].equalsIgnoreCase("YES")) {
                rootView.findViewById(R.id.IVClose).setVisibility(View.VISIBLE);
            } else if (value[1].trim().length() > 0 && value[1].equalsIgnoreCase("NO")) {
                rootView.findViewById(R.id.IVClose).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.IVClose).setVisibility(View.VISIBLE);
            }
        } else {
            rootView.findViewById(R.id.IVClose).setVisibility(View.VISIBLE);
        }
    }

    public static ContextualSIMDialog newInstance(Bundle parameters) {
        ContextualSIMDialog dialogFragment = new ContextualSIMDialog();
        dialogFragment.setArguments(parameters);
        return dialogFragment;
    }

    private void populateViews() {
        try {
            TextView shortText = rootView.findViewById(R.id.TVDescription);
            actionButton = rootView.findViewById(R.id.TVActionOne);
            actionButton.setOnClickListener(this);
            actionButton.setEnabled(true);
            actionButton.setClickable(true);
            // The close icon gets its listener before any tag is set; onClick still dismisses on a
            // null tag but skips analytics and the listener.
            rootView.findViewById(R.id.IVClose).setOnClickListener(this);

            ImageView imageView = rootView.findViewById(R.id.IVSearch);
            if (items != null && items.length() > 0) {
                JSONObject content = items.optJSONObject(0);
                if (content != null) {
                    shortText.setText(HtmlCompat.fromHtml(content.optString("shorttext"), HtmlCompat.FROM_HTML_MODE_LEGACY));

                    String buttonText = content.optString("btntext").trim();
                    // The full text, suffix included, is set here; bindButton then replaces it
                    // with the part before "##".
                    actionButton.setText(buttonText);
                    rootView.findViewById(R.id.IVClose).setTag(content);
                    actionButton.setTag(content);
                    actionButton.bringToFront();
                    // With no button text, the button is hidden and detached and the close icon is
                    // made visible, though the enableclose check below sets its visibility again.
                    if (buttonText.length() == 0) {
                        actionButton.setVisibility(View.GONE);
                        actionButton.setOnClickListener(null);
                        rootView.findViewById(R.id.IVClose).setTag(content);
                        rootView.findViewById(R.id.IVClose).setVisibility(View.VISIBLE);

                    } else {
                        bindButton(actionButton, buttonText);
                    }
                    // Runs after bindButton and decides the close icon's final state. With
                    // enableclose "Y" and scheduled.enabletimer "true", the icon goes to
                    // showAfterDelay with scheduled.seconds (0 if absent). "Y" without a timer
                    // shows it at once. Any other value, or no arguments, hides it.
                    if (getBundleString("enableclose", arguments, "").equalsIgnoreCase("Y")) {
                        if (scheduled != null && "true".equalsIgnoreCase(scheduled.optString("enabletimer"))) {
                            int timer = scheduled.optInt("seconds", 0);
                            final ImageView close = rootView.findViewById(R.id.IVClose);
                            showAfterDelay(timer, close);
                        } else {
                            rootView.findViewById(R.id.IVClose).setVisibility(View.VISIBLE);
                        }
                    } else {
                        rootView.findViewById(R.id.IVClose).setVisibility(View.GONE);
                    }


                    final String imageUrl = content.optString("img");
                    // Only absolute http or https URLs are loaded, with the placeholder drawable
                    // on error; any other value leaves the image view untouched.
                    if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                        ImageLoader.loadImageWithError(activity, imageUrl, imageView, R.drawable.placeholder);
                    }

                    AnalyticsEvents.getInstance().sendBannerPopup(activity, "Homepage", content);
                }
            }
        } catch (Exception e) {
            // Any failure while binding is logged, so the dialog still opens with whatever was
            // filled in up to that point.
            AppLogger.logException(e);
        }
    }


    public void setScheduled(JSONObject scheduled) {
        // A missing actualScheduled key sets the field to null, while a null argument keeps the
        // previous value.
        if (scheduled != null) this.scheduled = scheduled.optJSONObject("actualScheduled");
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a Pelnora activity; otherwise the cast throws ClassCastException.
        this.activity = (Pelnora) context;
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.TVActionOne) {
                // Handle action button click
                JSONObject content = (JSONObject) view.getTag();
                if (content != null) {
                    AnalyticsLogger.getInstance().logPage(activity, "KYC_Contextual_Popup", "Button Click-" + content.optString("url"));
                    AnalyticsEvents.getInstance().sendPopupClick(activity, "Homepage", actionButton.getText().toString());
                    if (listener != null) {
                        // Hands the request id from the arguments and the clicked item JSON to the
                        // listener; the close path calls onStatusEvent with null instead.
                        listener.onEvent(getIntArg("requestId", arguments, 0), view.getTag());
                    }
                }
                dismiss();
            } else if (view.getId() == R.id.IVClose) {
                // Handle close click
                JSONObject content = (JSONObject) view.getTag();
                if (content != null) {
                    AnalyticsLogger.getInstance().logPage(activity, "KYC_Contextual_Popup", "Close Button-" + content.optString("url"));
                    AnalyticsEvents.getInstance().sendPopupClick(activity, "Homepage", "Close");
                    if (listener != null) {
                        listener.onStatusEvent(getIntArg("requestId", arguments, 0), null);
                    }
                }
                dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: arguments must be read and rootView inflated before populateViews, which
        // reads enableclose from arguments and looks up every view in rootView.
        arguments = getArguments();
        rootView = inflater.inflate(R.layout.dialogfragment_contx_popup, container, false);
        applyWindowStyle();
        populateViews();
        return rootView;
    }


}
