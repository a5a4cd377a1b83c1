/*
 * Lists the offers from a "promo_data" JSON argument in a three-column PromoAdapter grid, much
 * like RedeemSubListing but with a layout that has a separate empty-state container. onCreate
 * parses the "offers" argument string, onCreateView inflates the layout and finds the message text
 * and the empty layout, and onViewCreated binds the adapter and shows or hides both empty-state
 * views together. Offer panel clicks are sent to the attached Pelnora activity. onError2 shows the
 * error text along with the empty-state container.
 */
package com.pelnora.selfcare.rfgaemtns.vipnew;

import app.adapters.PromoAdapter;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedeemSubListingChild extends Parent implements ResponseListener, View.OnClickListener, ActionListener {
    private Pelnora pelnora;
    private TextView messageView;
    private JSONArray offers = new JSONArray();
    private LinearLayout emptyLayout;
    View rootView = null;
    /**
     * Passed to the adapter in onViewCreated; no code in this class assigns it, so it keeps its
     * default of 0.
     */
    private int template;

    @Override
    public void onApiResponse(int tag, Object response, boolean status, Object errorCode) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity is a Pelnora.
        pelnora = ((Pelnora) context);
    }

    @Override
    public void onClick(View v) {
        try {
            // Only the left and right offer panels (PromoAdapter) dispatch; other clicks are ignored.
            if (v.getId() == R.id.left_panel || v.getId() == R.id.right_panel) {
                // The clicked view's tag goes to the activity unchanged, with the fixed code 12.
                pelnora.dispatchCallback(v.getTag(), 12, false);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onEvent(int tag, Object data) {

    }

    @Override
    public void onStatusEvent(int tag, Object data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Without arguments, or without an "offers" key, offers stays empty and the empty
            // state is shown.
            Bundle args = getArguments();
            if (args != null) {
                JSONObject response = new JSONObject(args.getString("offers", "{}"));
                // An array is used directly and a single object becomes a one-element array. Other
                // values, or a missing key, leave the list empty.
                if (response.has("promo_data")) {
                    Object obj = response.opt("promo_data");
                    if (obj instanceof JSONArray) {
                        offers = (JSONArray) obj;
                    } else if (obj instanceof JSONObject) {
                        offers = new JSONArray();
                        offers.put(obj);
                    }
                }
            }
        } catch (Exception e) {
            // A malformed JSON string is only logged, so the fragment falls back to the empty
            // state.
            AppLogger.logException(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            AppUtils.toggleLanguage(activity);
            rootView = inflater.inflate(R.layout.common_list1, container, false);
            // If the inflated layout has no view with this numeric id, messageView is null.
            messageView = rootView.findViewById(2131364070);

            // This container is shown and hidden together with messageView.
            emptyLayout= rootView.findViewById(R.id.message_layout);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final RecyclerView rv = rootView.findViewById(R.id.lstCommon2);
        rv.setLayoutManager(new GridLayoutManager(pelnora, 3));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setNestedScrollingEnabled(true);
        AppLogger.logInfo("Offer lst", "Offer lst: " + offers);
        final PromoAdapter promoAdapter = new PromoAdapter(pelnora);
        promoAdapter.setOnItemClickListener(this);
        rv.setAdapter(promoAdapter);
        // The items and the template are both set before the single notifyDataSetChanged, so the
        // first draw uses both.
        promoAdapter.setItems(offers);
        promoAdapter.setTemplate(template);
        promoAdapter.notifyDataSetChanged();
        // When there are no offers, both the container and the message are shown; otherwise both
        // are hidden.
        if (offers == null || offers.length() < 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onError2(int tag, String error) {
        try {
            // A null error shows as empty text. The empty-state views are made visible even when
            // offers are listed, and any exception is logged.
            messageView.setText(error != null ? error : "");
            messageView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            super.onError2(tag, error);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
