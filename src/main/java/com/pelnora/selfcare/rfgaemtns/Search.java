/*
 * Shows a list of strings in a dialog with a search box that narrows the list as the user types.
 * Before showing it, the caller hands over the items, the result listener and a target view; the
 * single shared instance comes from getInstance. Typing filters allItems into filteredItems. A row
 * tap dismisses the dialog and passes the picked string, its position and the target view to the
 * listener, reading from whichever list is on screen.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.StringListAdapter;

import callbacks.ActivityResultListener;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;

public class Search extends DialogFragment implements View.OnClickListener {

    /**
     * One instance is shared by every caller of getInstance, so items, listener and target view
     * set by one caller remain until replaced.
     */
    private static Search instance;
    private Pelnora activity;
    private JSONArray allItems;
    private JSONArray filteredItems;
    private StringListAdapter adapter;
    private CustomTextView emptyView;
    /**
     * Handed back unchanged to the listener with each pick.
     */
    private TextView targetView;
    private EditText searchInput;
    private ActivityResultListener listener;

    public static Search getInstance() {
        if (instance == null) {
            instance = new Search();
        }
        return instance;
    }

    private void showResults(JSONArray items) {
        // An empty list clears the adapter and shows the no-results view; a null list throws here,
        // and both callers catch and log that.
        if (items.length() > 0) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        } else {
            adapter.clear();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(ActivityResultListener listener) {
        this.listener = listener;
    }

    public void setItems(JSONArray array) {
        allItems = array;
    }

    public void setTargetView(TextView view) {
        targetView = view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Pelnora) context;
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.itembtn) {
                // The tag is read as the row's position in the list currently shown.
                int position = (int) view.getTag();
                TextView textView = (TextView) view.findViewById(R.id.textView23);
                // Marks the tapped row with a check mark before the dialog closes.
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mini_checkmark, 0);
                dismiss();
                // A non-empty search box means the shown rows come from filteredItems, so the
                // position must be looked up there; an empty box means allItems.
                if (searchInput.getText().toString().length() > 0) {
                    listener.onItemSelected(filteredItems.getString(position), position, targetView);
                } else {
                    listener.onItemSelected(allItems.getString(position), position, targetView);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        try {
            if (getDialog() != null) {
                Window window = getDialog().getWindow();
                if (window != null) {
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.getAttributes().windowAnimations = R.style.DialogAnimation;
                }
                getDialog().setCanceledOnTouchOutside(false);
                getDialog().setCancelable(false);
                // Returning true for the back key consumes it, so together with the two flags
                // above, the dialog closes only through the toolbar or a pick.
                getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            }

            // Tapping the toolbar closes the dialog without calling the listener.
            view.findViewById(R.id.toolbar).setOnClickListener(v -> dismiss());

            RecyclerView searchList = (RecyclerView) view.findViewById(R.id.searchList);

            emptyView = (CustomTextView) view.findViewById(R.id.noResultsView);

            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

            searchList.setLayoutManager(layoutManager);

            setHasOptionsMenu(true);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(searchList.getContext(),
                    layoutManager.getOrientation());

            searchList.addItemDecoration(dividerItemDecoration);

            adapter = new StringListAdapter();
            adapter.setClickListener(this);
            searchList.setAdapter(adapter);
            searchInput = (EditText) view.findViewById(R.id.searchInput);

            // The no-results view starts visible when there are no items; showResults below sets
            // it again.
            if (allItems != null && allItems.length() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            searchInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        // Clearing the box restores the full list.
                        if (editable.length() == 0) {
                            showResults(allItems);
                        } else {
                            filteredItems = new JSONArray();
                            // When allItems is null or empty, the shown list is left as it was.
                            if (allItems != null && allItems.length() > 0) {
                                for (int index = 0; index < allItems.length(); index++) {
                                    // Matching is a case-insensitive substring test on the trimmed
                                    // query; for example, " CA " matches "Cairo" and "Jamaica".
                                    if (allItems.getString(index).toLowerCase().contains(editable.toString().trim().toLowerCase())) {
                                        filteredItems.put(allItems.getString(index));
                                    }
                                }
                                showResults(filteredItems);
                            }
                        }
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            });
            // Fills the list with every item before any typing.
            showResults(allItems);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume empties the search box, which fires afterTextChanged with no text and shows
        // the full list again.
        searchInput.setText("");
    }
}
