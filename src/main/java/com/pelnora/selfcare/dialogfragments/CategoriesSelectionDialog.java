/*
 * Shows a three-column grid of Detail items from the "list" argument and reports the user's choice
 * to an ActionListener. onCreateView inflates the layout, sets the HTML title and optional button
 * labels, and wires both click handlers, then loads the list and builds the grid. The handlers
 * read the items field only when clicked, so they see the list loaded after they were wired.
 * Clicking subtitleText sends the selected values, joined by commas, through onEvent. Clicking
 * titleText dismisses and calls onStatusEvent; both pass the int argument "requestId", which
 * defaults to 0.
 */
package com.pelnora.selfcare.dialogfragments;

import androidx.core.text.HtmlCompat;
import app.adapters.DetailAdapter;

import ApiCallbacks.ActionListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import app.databinding.CardListBinding2;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.model.Detail;
import com.pelnora.selfcare.utils.AppLogger;

import java.util.ArrayList;

public class CategoriesSelectionDialog extends BaseDialog {

    /**
     * Activity passed to newInstance for this instance;
     * setupGridList reads it for scaling when the host is not a Pelnora.
     */
    private Pelnora activity;
    /**
     * Set in onCreateView, so every setup method must run after the layout is inflated.
     */
    private CardListBinding2 binding;
    /**
     * Replaced in onCreateView by the "list" argument; each element is cast to Detail when the
     * selection is collected.
     */
    private ArrayList items = new ArrayList();
    /**
     * Optional; with none set, both buttons only dismiss.
     */
    private ActionListener callback;
    private Object requestData;

    /**
     * Keeps the given activity as a fallback host for scaling and stores the bundle as the
     * fragment arguments.
     */
    public static CategoriesSelectionDialog newInstance(Bundle bundle, Pelnora activity) {
        CategoriesSelectionDialog dialog = new CategoriesSelectionDialog();
        dialog.activity = activity;
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Wires subtitleText through setupNegativeButton, then titleText, which dismisses before
     * notifying the callback.
     */
    private void setupPositiveButton(final Bundle bundle) {
        setupNegativeButton(bundle);
        binding.titleText.setOnClickListener((v) -> {
            try {
                dismiss();
                if (callback != null)
                    callback.onStatusEvent(getIntArg("requestId", bundle, 0), requestData);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        });
    }

    private void setupNegativeButton(final Bundle bundle) {
        binding.subtitleText.setOnClickListener((v) -> {
            try {
                if (callback != null) {
                    String data = "";
                    // Builds a list with a trailing comma; for example, selected values "A" and
                    // "C" give "A,C," here.
                    for (int i = 0; i < items.size(); i++) {
                        if (((Detail)items.get(i)).isSelected()) {
                            data = data + ((Detail)items.get(i)).getValue() + ",";
                        }
                    }
                    // Drops the final comma, so "A,C," becomes "A,C"; with nothing selected the
                    // empty string is sent as is.
                    data = data.equalsIgnoreCase("") ? data : data.substring(0,data.length()-1);
                    callback.onEvent(getIntArg("requestId", bundle, 0), data);
                }
                // Dismisses even without a callback; an exception earlier, such as an element that
                // is not a Detail, is logged and the dialog stays open.
                dismiss();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        });
    }

    private void setupGridList() {
        try {
            binding.list.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            binding.list.setItemAnimator(new DefaultItemAnimator());
            binding.list.setNestedScrollingEnabled(false);
            // Prefers the current activity when it is a Pelnora, else the instance given to
            // newInstance.
            Pelnora host = getActivity() instanceof Pelnora ? (Pelnora) getActivity() : activity;
            // Fixes the grid height to 210 as scaled by the host's scaleToScreen.
            binding.list.getLayoutParams().height = host.scaleToScreen(210);
            // The adapter is built over the items loaded from the arguments, so this method must
            // run after they are assigned.
            DetailAdapter adapter = new DetailAdapter(getActivity(), items);
            binding.list.setAdapter(adapter);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        binding = DataBindingUtil.inflate(inflater, R.layout.popup_select_category, container, false);

        applyWindowStyle();

        binding.footerText.setText(HtmlCompat.fromHtml(getStringArg("title", bundle), 0));

        String positiveLabel = getStringArg("positiveBut", bundle);
        String negativeLabel = getStringArg("negitiveBut", bundle);
        if (positiveLabel.length() > 0)
            binding.subtitleText.setText(positiveLabel);
        if (negativeLabel.length() > 0) {
            // The "negitiveBut" label goes on titleText with " >" appended; an empty label keeps
            // the layout's text.
            binding.titleText.setText(negativeLabel + " >");
        }
        setupPositiveButton(bundle);

        // Must come before setupGridList, which hands this list to the adapter.
        items = getArguments().getParcelableArrayList("list");

        setupGridList();

        return binding.getRoot();
    }

}
