/*
 * A searchable pick-list dialog over a JSON array. The caller sets the items, an optional label
 * key, a target view and a listener before showing it, and onCreateView builds a list whose rows
 * call back into onClick. Every edit in the search field runs applyFilter, which gives the adapter
 * either a filtered copy or the full array. Each item object is stamped with its index in the full
 * array, and a selection reports that stamp rather than the row's place in the filtered list.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.JsonListAdapter;

import callbacks.ActivityResultListener;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNew extends DialogFragment implements View.OnClickListener {
    private ActivityResultListener listener;
    private JSONArray items;
    private String labelKey;
    private TextView targetView;
    private EditText searchField;
    private JsonListAdapter adapter;
    private CustomTextView emptyView;
    private Pelnora activity;


    /**
     * Returns a new array of the items whose key field contains the query, ignoring case. For
     * example, query "AB" keeps an item named "Cabin" because "cabin" contains "ab". An item
     * without the key reads as an empty string, so it never matches a non-empty query. The matched
     * objects are the same instances as in items, so their stamped positions carry over. If an
     * element is not a JSON object, the exception is logged and the matches found so far are
     * returned.
     */
    private JSONArray filterItems(String query, String key) {
        JSONArray filteredList = new JSONArray();
        try {
            if (items != null && items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (item.optString(key).toLowerCase().contains(query.toLowerCase())) {
                        filteredList.put(items.get(i));
                    }
                }
            }
        }
        catch (Exception e) {
            AppLogger.logException(e);
        }
		return filteredList;
    }

    /**
     * The activity is kept in a field, not in the arguments, and is used to hide the keyboard and
     * to build the list's layout manager.
     */
    public static SearchNew newInstance(Pelnora activity) {
        SearchNew fragment = new SearchNew();
        fragment.activity = activity;
        return fragment;
    }

    /**
     * With a null items array nothing is changed, and the empty view keeps its current visibility.
     */
    private void updateEmptyState() {
        // Positions are stamped whether or not the fragment has arguments.
        {
            try {
                if (items != null) {
                    if (items.length() > 0) {
                        // Store each item's index so a click can report its position
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = (JSONObject) items.get(i);
                            item.put("position", i);
                        }
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * An empty query restores the full array and stamps the positions again. Any other query shows
     * the filtered subset and shows the empty view when nothing matches. Both branches call
     * notifyDataSetChanged because the adapter is given a different array, not changed in place.
     */
    private void applyFilter(String query) {
        if (!TextUtils.isEmpty(query)) {
            JSONArray filteredItems = filterItems(query, TextUtils.isEmpty(labelKey) ? "name" : labelKey);
            if (filteredItems.length() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter.setItems(filteredItems);
            adapter.notifyDataSetChanged();
        } else {
            updateEmptyState();
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    public void setListener(ActivityResultListener listener) {
        this.listener = listener;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void setLabelKey(String labelKey) {
        this.labelKey = labelKey;
    }

    public void setTargetView(TextView targetView) {
        this.targetView = targetView;
    }


    /**
     * The clicked row's tag is cast to JSONObject, so rows must carry their item as the tag. Any
     * exception is logged, and since dismiss comes last the dialog then stays open.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.itembtn) {
                AppUtils.hideKeyboard(activity, searchField);
                JSONObject item = (JSONObject) v.getTag();
                // The chosen item is kept on the target view under R.id.key so the caller can read
                // it back later.
                targetView.setTag(R.id.key, item);
                // The reported position is one-based, for example the third item in the full list
                // gives 3. With no label key set, the label is read from the "name" field.
                listener.onItemSelected(item.optString(TextUtils.isEmpty(labelKey) ? "name" : labelKey), item.optInt("position") + 1, targetView);
                dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listitems, container, false);
        try {
            RecyclerView advisorRecyclerView = rootView.findViewById(R.id.advisor_recycler_view);
            emptyView = rootView.findViewById(R.id.emptyview);
            // Positions are stamped before the adapter is created, so every item already has one
            // by the time a row can be clicked.
            updateEmptyState();
            advisorRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            adapter = new JsonListAdapter(labelKey, items);
            adapter.setClickListener(this);
            advisorRecyclerView.setAdapter(adapter);
            // This repeats the empty check because updateEmptyState leaves the empty view alone
            // when items is null, and this branch shows it in that case.
            if (items != null && items.length() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            View cancelbtn = rootView.findViewById(R.id.cancelbtn);
            cancelbtn.setOnClickListener(v -> dismiss());

            searchField = rootView.findViewById(R.id.searchfield);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // The whole query is read again on each edit, so deleting the last
                        // character brings back the full list.
                        applyFilter(searchField.getText().toString());
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }
}
