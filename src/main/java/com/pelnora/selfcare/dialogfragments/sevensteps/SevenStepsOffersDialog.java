/*
 * Lists unlock offers in a vertical RecyclerView, with header and footer images taken from the
 * data object. Before the offers reach ImageListAdapter, each one is stamped with the data's
 * "transid". The adapter routes taps back to onClick with the offer as the view's tag. onClick
 * sends MPT offers to the activity's tablet confirmation or phone dialog and all others to its
 * regular offer dialog, then closes this one. Close reports to the listener with a null payload.
 */
package com.pelnora.selfcare.dialogfragments.sevensteps;

import app.adapters.ImageListAdapter;

import ApiCallbacks.ActionListener;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.BaseDialog;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List of unlock offers. Both offers and data must be set before the view is created, else it
 * closes.
 */
public class SevenStepsOffersDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Only the close button reports here; offer taps go to the activity instead.
     */
    private ActionListener listener;
    private Pelnora activity;
    private JSONArray offers;
    private JSONObject data;

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setOffers(JSONArray offers) {
        this.offers = offers;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Pelnora) context;

    }

    /**
     * Depends on the adapter tagging each item view with its offer JSON; without a tag, the cast
     * result is null, the call ends in the catch, and the dialog stays open.
     */
    @Override
    public void onClick(View view) {
        try {
            JSONObject jsonObject = (JSONObject) view.getTag();
            // A missing "ismptoffer" key counts as false, so such offers take the regular offer
            // dialog.
            if (jsonObject.optBoolean("ismptoffer")) {
                if (activity.isTablet()) {
                    // Passes request code 901 and this fragment to the activity; this dialog is
                    // dismissed right after whichever call runs.
                    activity.showMptOfferConfirmation(jsonObject, 901, activity, this);
                } else {
                    activity.showMptOfferDialog(jsonObject, 901, activity, this);
                }

            } else {
                activity.showOfferDialog(jsonObject, 901, activity, this, 0);
            }

            dismiss();

        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Rebuilt by the system (after a rotation) without its offers, the dialog closes.
        if (data == null || offers == null) {
            dismiss();
            return null;
        }
        final Bundle args = getArguments();
        View v = inflater.inflate(R.layout.dialog_seven_step_offers, container, false);


        try {

            applyWindowStyle();
            RecyclerView recyclerView = v.findViewById(R.id.recyclerView);

            ImageView btnClose = v.findViewById(R.id.btnClose);
            ImageView imgFooterFilter = v.findViewById(R.id.imgFooterFilter);
            ImageView imgHeaderFilter = v.findViewById(R.id.imgHeaderFilter);
            // Header and footer image URLs come from the data object; a missing key passes an
            // empty string to the loader.
            ImageLoader.loadImageNoCache(activity, data.optString("unlockbg_img_header"), imgHeaderFilter);

            ImageLoader.loadImageNoCache(activity, data.optString("unlockbg_img_footer"), imgFooterFilter);

            // Runs inside the try, so a failure while filling the list is logged and the inflated
            // view is still returned.
            populateOffers(recyclerView);

            btnClose.setOnClickListener(v1 -> {

                try {
                    if (listener != null) {
                        listener.onStatusEvent(getIntArg("requestId", args, 0), null);
                    }
                    dismiss();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }


            });


        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return v;
    }

    /**
     * Changes the caller's JSONArray in place: every offer gets "transid", replacing any value it
     * already had. A JSONException from getJSONObject or put stops the loop and skips the rest of
     * the adapter setup.
     */
    private void populateOffers(RecyclerView recyclerView) {

        try {
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            ImageListAdapter objAdapter = new ImageListAdapter(activity);

            for (int i = 0; i < offers.length(); i++) {
                JSONObject jsonObject = offers.getJSONObject(i);
                // optString gives "" when data has no "transid", so each offer then carries an
                // empty one.
                jsonObject.put("transid", data.optString("transid"));
            }

            // An empty array leaves the adapter without items, but it is still attached, so the
            // list shows empty.
            if (offers.length() > 0) {
                objAdapter.setItems(offers);
            }


            // Item image height is 72 units scaled to the screen.
            objAdapter.setImageHeight(activity.scaleToScreen(72));
            objAdapter.setClickListener(this);


            recyclerView.setAdapter(objAdapter);
            objAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }


    /**
     * Empty so no state is saved; offers and data do not survive recreation, and the dialog closes.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

}
