/*
 * Shows the offers from a JSON response in a three-column grid of PromoAdapter items, or a message
 * when there are none. newInstance stores the response text and the template in the arguments.
 * onCreate parses the "promo_data" entry into offers, onCreateView inflates the layout and finds
 * the message view, and onViewCreated binds offers to a new adapter and sets the message's
 * visibility. Clicks on offer panels go to the host activity, which onAttach casts to Pelnora, so
 * the fragment works only inside that activity. onError2 puts an error text into the same message
 * view.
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

public class RedeemSubListing extends Parent implements ResponseListener, View.OnClickListener, ActionListener {
    private int template;
    private Pelnora pelnora;
    private TextView messageView;
    private JSONArray offers = new JSONArray();
    View rootView = null;

    public RedeemSubListing() {

    }

    /**
     * A null response is stored as "{}", which onCreate parses to an empty offer list. The "from"
     * value is stored under the "position" key and is not read back in this class.
     */
    public static RedeemSubListing newInstance(JSONObject response, int from, int template) {
        RedeemSubListing fw = new RedeemSubListing();
        Bundle bundle = new Bundle();
        bundle.putInt("position", from);
        bundle.putString("offers", response == null ? "{}" : response.toString());
        bundle.putInt("template", template);
        fw.setArguments(bundle);
        // The template is also kept in the arguments bundle, so it survives when the
        // fragment is recreated from saved state.
        fw.setTemplate(template);
        return fw;
    }

    private void setTemplate(int template) {
        this.template = template;
    }

    @Override
    public void onApiResponse(int tag, Object response, boolean status, Object errorCode) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a Pelnora; onClick and
        // onViewCreated both rely on this field.
        pelnora = ((Pelnora) context);
    }

    @Override
    public void onClick(View v) {
        try {
            // Only the left and right offer panels (PromoAdapter) dispatch; other clicks routed here are ignored.
            if (v.getId() == R.id.left_panel || v.getId() == R.id.right_panel) {
                // The clicked view's tag is passed to the activity unchanged, with the fixed code
                // 12.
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
            Bundle args = getArguments();
            if (args != null) {
                // The field value set by setTemplate is the default, so a bundle without the key
                // keeps it.
                template = args.getInt("template", template);
                JSONObject response = new JSONObject(args.getString("offers", "{}"));
                // An array is used as is and a single object is wrapped in a one-element array, so
                // {"promo_data":{"id":1}} becomes [{"id":1}]. Any other value, or no key, leaves
                // offers as the empty array it started as.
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
            // A parse failure is only logged; offers stays empty and the view later shows the
            // message.
            AppLogger.logException(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            AppUtils.toggleLanguage(activity);
            rootView = inflater.inflate(R.layout.common_list, container, false);
            messageView = rootView.findViewById(R.id.tvMessage);
        } catch (Exception e) {
            // If inflation throws, rootView stays null and is returned as null, so the fragment
            // has no view.
            AppLogger.logException(e);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final RecyclerView rv = rootView.findViewById(R.id.lstCommon);
        // The grid has three columns.
        rv.setLayoutManager(new GridLayoutManager(pelnora, 3));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setNestedScrollingEnabled(true);
        AppLogger.logInfo("Offer lst", "Offer lst: " + offers);
        final PromoAdapter promoAdapter = new PromoAdapter(pelnora);
        promoAdapter.setOnItemClickListener(this);

        rv.setAdapter(promoAdapter);
        if (offers == null) {
            offers = new JSONArray();
        }
        promoAdapter.setTemplate(template);
        promoAdapter.setItems(offers);
        rv.invalidate();
        rv.requestLayout();
        // Runs after the pending layout pass. If the grid still has no child views while the
        // adapter reports items, it forces a full rebind.
        rv.post(() -> {
            if (rv.getChildCount() == 0 && promoAdapter.getItemCount() > 0) {
                rv.getAdapter().notifyDataSetChanged();
            }
        });
        // The message shows only when there is no offer to list.
        if (offers == null || offers.length() < 1) {
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public void onError2(int tag, String error) {
        try {
            // A null error is shown as empty text. The message becomes visible even when offers
            // are listed. An exception, for example from a messageView that was never found, is
            // logged.
            messageView.setText(error != null ? error : "");
            messageView.setVisibility(View.VISIBLE);
            super.onError2(tag, error);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
