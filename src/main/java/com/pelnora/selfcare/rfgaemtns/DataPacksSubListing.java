/*
 * Shows the offers of one group in a two-column grid. newInstance stores the whole array of groups
 * as a JSON string and the chosen index in the arguments, while the action listener and the
 * expanded flag go into fields. onCreate parses that string and takes the "offers" array of the
 * group at the index. onCreateView hands those offers, the listener and the expanded flag to an
 * OfferAdapter, and shows either the grid or the message container. onError2 shows the given
 * message in that container.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.OfferAdapter;

import ApiCallbacks.ActionListener3;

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
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataPacksSubListing extends Parent {

    /**
     * Starts as an empty array, so if parsing in onCreate fails the screen shows the message
     * container instead of an empty grid.
     */
    private JSONArray offers = new JSONArray();
    private Pelnora pelnora;
    private LinearLayout container;
    private TextView messageText;
    private ActionListener3 listener3;
    private boolean expanded = false;

    public DataPacksSubListing() {
    }

    public static DataPacksSubListing newInstance(JSONArray data, int index, ActionListener3 listener3, boolean expanded) {
        DataPacksSubListing pkgListing = new DataPacksSubListing();
        Bundle args = new Bundle();
        args.putInt("position", index);
        // A null array is stored as "", which new JSONArray rejects with a JSONException in
        // onCreate. That exception is logged, and offers stays empty.
        args.putString("all_offers", (data == null) ? "" : data.toString());
        pkgListing.setArguments(args);
        // The listener and the expanded flag are kept in fields rather than in the Bundle, so only
        // a fragment built through newInstance has them.
        pkgListing.setListener(listener3);
        pkgListing.setExpanded(expanded);
        return pkgListing;
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    private void setListener(ActionListener3 listener3) {
        this.listener3 = listener3;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        pelnora = (Pelnora) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            int index = -1;
            Bundle arguments = getArguments();
            if (arguments != null) {
                JSONArray allOffers = new JSONArray(arguments.getString("all_offers", ""));
                // A missing "position" reads as 0. An index outside the array, or a group without
                // an "offers" array, throws JSONException, which is logged and leaves offers
                // empty.
                index = arguments.getInt("position");
                JSONObject jsonObject = (JSONObject) allOffers.get(index);
                offers = jsonObject.getJSONArray("offers");
                AppLogger.logInfo("PackageListing", "PackageListing: offerName: " + "");
            }
        } catch (JSONException ex) {
            AppLogger.logException(ex);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_packages, container, false);
        this.container = view.findViewById(R.id.messageContainer);
        messageText = view.findViewById(R.id.empty_message_text);
        OfferAdapter adapter = new OfferAdapter(pelnora);
        adapter.setExpanded(expanded);
        RecyclerView childListing = view.findViewById(R.id.rv_daily_usage);
        // Two columns, so offers fill the grid in pairs row by row.
        childListing.setLayoutManager(new GridLayoutManager(pelnora, 2));
        childListing.setItemAnimator(new DefaultItemAnimator());
        childListing.setAdapter(adapter);
        // The adapter gets its offers and listener before notifyDataSetChanged, so the first
        // layout pass already has both.
        adapter.setOffers(offers);
        adapter.setListener(listener3);
        adapter.notifyDataSetChanged();

        // Exactly one of the message container and the grid is visible: the container for zero
        // offers, the grid otherwise.
        if (offers == null || offers.length() < 1) {
            this.container.setVisibility(View.VISIBLE);
            childListing.setVisibility(View.GONE);
        } else {
            this.container.setVisibility(View.GONE);
            childListing.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onError2(int responseCode, String message) {
        try {
            // A null message shows as "". The container is made visible before Parent's handler
            // runs.
            messageText.setText((message != null) ? message : "");
            container.setVisibility(View.VISIBLE);
            super.onError2(responseCode, message);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }
}
