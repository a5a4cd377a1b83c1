/*
 * Shows a success popup whose title comes from the "message" argument and which can also list
 * offer items and an action panel. Callers must set items, details, listener and the fallback
 * click listener before the view is created, because onCreateView reads those fields once to
 * decide which sections appear. The list adapter and the action button both use this dialog as
 * their click listener, and onClick routes those clicks. The cancel, activate and close buttons
 * report the "requestId" argument, defaulting to 0, to the listener and then dismiss.
 */
package com.pelnora.selfcare.dialogfragments;

import app.adapters.OffersAdapter2;

import ApiCallbacks.ActionListener;

import androidx.core.text.HtmlCompat;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTopupSuccessMessageDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Host activity, set in onAttach; used for image loading, the list's layout manager and the
     * action-button dispatch.
     */
    private Pelnora activity;
    private ActionListener listener;
    private JSONArray items;
    private JSONObject details;
    /**
     * Receives every onClick that does not come from the action button; the dialog is dismissed
     * after it runs.
     */
    private View.OnClickListener fallbackClickListener;

    public static MyTopupSuccessMessageDialog newInstance(Bundle b) {
        MyTopupSuccessMessageDialog fragment = new MyTopupSuccessMessageDialog();
        fragment.setArguments(b);
        return fragment;
    }

    public void setFallbackClickListener(View.OnClickListener l) {
        this.fallbackClickListener = l;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void setDetails(JSONObject obj) {
        details = obj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments bundle supplies "message", "activateBut" and "requestId".
        Bundle b = getArguments();
        View view = inflater.inflate(R.layout.fragment_success_msg, container, false);
        applyWindowStyle();
        // Any exception while wiring the view is logged, and the partly wired view is still
        // returned.
        try {
            ((TextView) view.findViewById(R.id.title)).
                    setText(HtmlCompat.fromHtml(getStringArg("message", b), 0));
            RecyclerView itemsList = view.findViewById(R.id.items);
            ImageView bgImage = view.findViewById(R.id.img);
            // The null check lets layouts without an img view skip the background image.
            if (bgImage != null) {
                ImageLoader.loadResourceImage(activity, bgImage,
                        R.drawable.success_popup_bg);
            }
            TextView okBtn = view.findViewById(R.id.activate_button);

            // The list and the activate button appear only for a non-empty items array; a null or
            // empty array hides both.
            if (items != null && items.length() > 0) {
                itemsList.setVisibility(View.VISIBLE);
                itemsList.setNestedScrollingEnabled(false);
                itemsList.setLayoutManager(new LinearLayoutManager(activity));
                OffersAdapter2 adapter = new OffersAdapter2();
                adapter.setOffers(items);
                adapter.setClickListener(this);
                itemsList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                okBtn.setVisibility(View.VISIBLE);
            } else {
                okBtn.setVisibility(View.GONE);
                itemsList.setVisibility(View.GONE);
            }

            View actionLay = view.findViewById(R.id.actionLay);
            // The action panel needs both details and an actionLay view; otherwise actionLay keeps
            // the visibility set in the layout.
            if (details != null && actionLay != null) {
                actionLay.setVisibility(View.VISIBLE);
                CustomTextView txtTitle = view.findViewById(R.id.actionTxt);
                View buttonBackground = view.findViewById(R.id.buttonLay);
                ImageView icon = view.findViewById(R.id.actionIcon);
                TextView primaryBtn = view.findViewById(R.id.actionButton);
                txtTitle.setText(HtmlCompat.fromHtml(details.optString("title"), 0));
                // An empty btntxt, a missing one (optString returns ""), or the literal text
                // "null" hides the whole button background. For example, {"btntxt":"null"} leaves
                // the panel with no button.
                if (TextUtils.isEmpty(details.optString("btntxt")) || "null".equalsIgnoreCase(details.optString("btntxt"))) {
                    buttonBackground.setVisibility(View.GONE);
                } else {
                    primaryBtn.setText(details.optString("btntxt"));
                    // The click handler reads the details field, not this tag.
                    primaryBtn.setTag(details);
                    primaryBtn.setOnClickListener(this);
                }
                if (icon != null) {
                    // The icon stays hidden unless "icon" starts with "http", which matches both
                    // http and https URLs; a failed load shows ic_star.
                    icon.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(details.optString("icon")) && details.optString("icon").startsWith("http")) {
                        icon.setVisibility(View.VISIBLE);
                        ImageLoader.loadImageWithError(activity, details.optString("icon"), icon,
                                R.drawable.ic_star);
                    }
                }
            }

            // A non-empty "activateBut" argument replaces the activate button's label from the
            // layout.
            String button = getStringArg("activateBut", b);
            if (button.length() > 0) {
                ((TextView) view.findViewById(R.id.activate_button)).setText(button);
            }

            // Only when details and items are both null is the cancel button forced visible; a
            // non-null but empty items array does not count.
            if ((details == null) && (items == null)) {
                TextView cancelBut = view.findViewById(R.id.cancel_button);
                cancelBut.setVisibility(View.VISIBLE);
            }

            // Cancel and activate both send onEvent with requestId and a null payload, then
            // dismiss whether or not a listener is set.
            view.findViewById(R.id.cancel_button).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onEvent(getIntArg("requestId", b, 0), null);
                }
                dismiss();
            });

            view.findViewById(R.id.activate_button).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onEvent(getIntArg("requestId", b, 0), null);
                }
                dismiss();
            });

            // Close reports through onStatusEvent rather than onEvent.
            view.findViewById(R.id.close_button).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onStatusEvent(getIntArg("requestId", b, 0), null);
                }
                dismiss();
            });

            view.findViewById(R.id.close_button).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onStatusEvent(getIntArg("requestId", b, 0), null);
                }
                dismiss();
            });
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        // The host must be an Pelnora activity, otherwise attaching throws ClassCastException.
        activity = (Pelnora) c;
    }

    @Override
    public void onClick(View v) {
        try {
            // Clicks are told apart by view id. Any other view, including clicks routed from the
            // list adapter, goes to the fallback listener. The 24 and false are passed to the host
            // unchanged. If either call throws, the exception is logged and the dialog stays open.
            if (v.getId() == R.id.actionButton) {
                activity.dispatchCallback(details, 24, false);
                dismiss();
            } else {
                fallbackClickListener.onClick(v);
                dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
