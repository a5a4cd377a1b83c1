/*
 * Shows the outcome of a transaction from the fragment's arguments: a title, a short description,
 * a validity line rendered from HTML and a list of detail entries in a RecyclerView. The host
 * activity, cast to ResultListener on attach, gets the toolbar settings when the view is created
 * and each time the fragment is shown again. Arguments can also arrive later through
 * onArgumentsReady, which replaces them and fills the views again. The done button returns to the
 * home screen.
 */
package com.pelnora.selfcare.rfgaemtns;

import androidx.core.text.HtmlCompat;

import app.adapters.HtmlDetailsAdapter;

import app.core.PermissionHelper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;

import java.util.ArrayList;

public class TransactionStatus extends Parent implements PermissionHelper.PermissionCallback, View.OnClickListener {
    private RecyclerView recyclerView;
    private HtmlDetailsAdapter adapter;
    private TextView titleView;
    private TextView descView;
    private TextView validityView;
    /**
     * Empty by default, and read only when the toolbar is updated, so it must be set before the
     * fragment is shown to take effect.
     */
    private String toolbarTitle = "";

    public static TransactionStatus newInstance() {
        return new TransactionStatus();
    }

    public void setToolbarTitle(String title) {
        this.toolbarTitle = title;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ResultListener or this cast throws. The reference is cleared in
        // onDetach.
        listener = (ResultListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The toolbar is set again only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            listener.updateToolbar(R.color.green_44, true, false, toolbarTitle, R.drawable.logo_small);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.transaction_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        populateFromArguments();
        listener.updateToolbar(R.color.green_44, true, false, toolbarTitle, R.drawable.logo_small);
    }

    private void bindViews(View root) {
        titleView = root.findViewById(R.id.title);
        descView = root.findViewById(R.id.shortdesc);
        validityView = root.findViewById(R.id.validity);
        recyclerView = root.findViewById(R.id.recyclerview);
        Button doneBtn = root.findViewById(R.id.donebtn);
        doneBtn.setOnClickListener(this);
    }

    /**
     * Without arguments nothing changes. A missing title keeps the layout's text, while the
     * description is set even when it is absent. The adapter is replaced only when a details list
     * is present; otherwise setAdapter gets the adapter from an earlier call, or null.
     */
    private void populateFromArguments() {
        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString("title");
            if (title != null) {
                titleView.setText(title);
            }
            descView.setText(args.getString("shortdesc"));
            validityView.setText(HtmlCompat.fromHtml(args.getString("validity"), 63));
            ArrayList itemsList = args.getParcelableArrayList("mDetailsList");
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setNestedScrollingEnabled(false);
            if (itemsList != null) {
                adapter = new HtmlDetailsAdapter(getActivity(), itemsList);
            }
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onArgumentsReady(Bundle data) {
        // Replaces the arguments and fills the views again, so bindViews must already have run.
        setArguments(data);
        populateFromArguments();
    }

    @Override
    public void onPermissionResult(int result) {

    }

    @Override
    public void onClick(View v) {
        // Only the done button is handled here.
        if (v.getId() == R.id.donebtn) {
            activity.goHome();
        }
    }
}
