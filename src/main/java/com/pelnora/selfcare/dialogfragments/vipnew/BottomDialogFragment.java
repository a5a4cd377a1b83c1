/*
 * Presents a full-height bottom-sheet filter over a list of transaction types, a from/to date
 * range and a row of removable chips for the chosen types. The host creates it with newInstance,
 * hands in the callback, filter object, request id and type array through the setters, then calls
 * show. onViewCreated builds two TransactionTypeAdapters over the same array and restores earlier
 * choices. Picks in the status list come back through onTransactionSelected/onTransactionRemoved,
 * which keep selectedItems and the chips in step. On confirm, submitFilter checks the dates,
 * writes the choices into the same filter object, sends it to the listener with the request id and
 * dismisses.
 */
package com.pelnora.selfcare.dialogfragments.vipnew;

import app.adapters.TransactionTypeAdapter;

import ApiCallbacks.ActionListener;
import ApiCallbacks.TransactionSelectionListener;

import app.core.AppStringsManager;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.FlowLayout;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BottomDialogFragment extends BottomSheetDialogFragment
        implements View.OnClickListener,
        TransactionSelectionListener {

    /**
     * Receives requestId and the filter object from submitFilter. When it is null, confirming
     * still updates the filter and dismisses.
     */
    private ActionListener listener;
    private Pelnora activity;
    private FlowLayout selectedChipsLayout;
    private RecyclerView statusRecycler;
    private NestedScrollView scrollView;
    private EditText fromDateInput;
    private EditText toDateInput;
    private JSONObject filter;
    private JSONArray transactionTypes;
    private TransactionTypeAdapter statusAdapter;
    private TransactionTypeAdapter categoryAdapter;
    /**
     * Snapshot of adapter positions and date texts taken at submit. It outlives the view, so
     * restoreState and onViewStateRestored can reapply it when this same instance builds its view
     * again.
     */
    private Bundle savedState = null;
    /**
     * Passed back unchanged as the first argument of onEvent so the host can tell which request
     * the result answers.
     */
    private int requestId;
    /**
     * Raw list holding the chosen transaction-type JSONObjects in chip order. A chip's remove-icon
     * tag is an index into this list.
     */
    private final ArrayList selectedItems = new ArrayList<>();

    /**
     * Returns true when validation stops the submit and a snackbar is shown with the dialog left
     * open. Returns false after the filter is sent and the dialog dismissed. The onClick caller
     * ignores the value.
     */
    private boolean submitFilter() throws JSONException {
        String fromDate = fromDateInput.getText().toString().trim();
        String toDate   = toDateInput.getText().toString().trim();

        // Rejects a range with exactly one end filled. This is why a non-empty to-date further
        // down implies both dates are present.
        if (!TextUtils.isEmpty(fromDate) && TextUtils.isEmpty(toDate)
                || TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate)) {
            activity.showSnackbar(AppStringsManager.getInstance().getStringOrResource(activity, "pstd", R.string.pstd));
            return true;
        }

        // Both dates are present here; the range is rejected when AppUtils.isDateAfter(fromDate,
        // toDate) returns true.
        if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate)
                && AppUtils.isDateAfter(fromDate, toDate)) {
            activity.showSnackbar(
                    AppStringsManager.getInstance().getStringOrResource(activity, "tdsbatfd", R.string.tdsbatfd)
            );
            return true;
        }

        // Joins the selected ids with commas and no trailing comma. Items with ids 3, 7 and 9 give
        // "3,7,9"; no selection gives an empty string.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < selectedItems.size(); i++) {
            if (i != selectedItems.size() - 1) {
                ids.append(((JSONObject) selectedItems.get(i)).getString("trasaction_type_id")).append(",");
            } else {
                ids.append(((JSONObject) selectedItems.get(i)).getString("trasaction_type_id"));
            }
        }
        // Overwrites keys in the caller's own filter object, so the host sees these values even
        // without reading the callback argument.
        filter.put("status", ids.toString());
        filter.put("FROM_DATE", fromDate);
        filter.put("TO_DATE", toDate);

        // Counts applied filter groups, at most 3: a status choice, a category choice and the date
        // range. The range is counted through the to-date alone. With a status picked, no category
        // and both dates set, appliedCount is 2.
        int count = 0;
        if (!TextUtils.isEmpty(statusAdapter.getSelectedTypeId())) count++;
        if (!TextUtils.isEmpty(categoryAdapter.getSelectedTypeId())) count++;
        if (!TextUtils.isEmpty(toDateInput.getText().toString().trim())) count++;
        filter.put("appliedCount", count);

        savedState = saveState();
        onSaveInstanceState(saveState());
        if (listener != null) {
            listener.onEvent(requestId, filter);
        }
        dismiss();
        return false;
    }

    /**
     * Rebuilds the chip selection from the comma-separated ids in filter "status" by matching each
     * id case-insensitively against transactionTypes. Matches go through onTransactionSelected, so
     * chips re-render as they are added. An id repeated in the string, or shared by several types,
     * adds the item more than once. The dates are restored only when the type array is non-empty
     * and filter is set.
     */
    private void restoreFilter() {
        selectedItems.clear();
        if (transactionTypes != null
                && transactionTypes.length() > 0
                && filter != null) {
            String statusStr = filter.optString("status");
            // Android's optString returns the text "null" for a JSON null value, so that text is
            // treated as no selection.
            if (!TextUtils.isEmpty(statusStr)
                    && !"null".equalsIgnoreCase(statusStr)) {
                String[] ids = statusStr.split(",");
                if (ids != null) {
                    for (String id : ids) {
                        // Find matching item
                        for (int j = 0; j < transactionTypes.length(); j++) {
                            JSONObject option = transactionTypes.optJSONObject(j);
                            if (option != null && id.equalsIgnoreCase(option.optString("trasaction_type_id"))) {
                                onTransactionSelected(option);
                            }
                        }
                    }
                }
            }
            // Runs after restoreState in initFromArguments, so these filter dates replace the ones
            // restoreState set from savedState.
            fromDateInput.setText(filter.optString("FROM_DATE"));
            toDateInput.setText(filter.optString("TO_DATE"));
        }
    }

    /**
     * Reapplies the positions and dates captured by saveState. Nothing happens before the first
     * submit, because savedState is still null then. Any failure is only logged.
     */
    private void restoreState() {
        if (savedState != null) {
            try {
                categoryAdapter.setSelectedPosition(savedState.getInt("CATEGORY_CHECKED_POSITION"));
                statusAdapter.setSelectedPosition(savedState.getInt("STATUS_CHECKED_POSITION"));
                fromDateInput.setText(savedState.getString("FROM_DATE"));
                toDateInput.setText(savedState.getString("TO_DATE"));
                categoryAdapter.notifyDataSetChanged();
                statusAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    private void scrollToDates() {
        // Posted so it runs after layout. Before layout, getTop of the date field is still 0.
        scrollView.post(() -> scrollView.scrollTo(0, fromDateInput.getTop()));
    }

    /**
     * Clears and re-inflates every chip on each call. Each remove icon's tag is therefore always
     * its current index in the list passed in, which onClick relies on.
     */
    private void renderSelectedChips(ArrayList selected) {
        try {
            selectedChipsLayout.removeAllViews();
            var inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                for (int i = 0; i < selected.size(); i++) {
                    var chipView = inflater.inflate(R.layout.selected_item_pager_item, null);
                    var label = (TextView) chipView.findViewById(R.id.titleTextView);
                    var removeIcon = (AppCompatImageView) chipView.findViewById(R.id.unCheckImageView);
                    label.setText(((JSONObject) selected.get(i)).getString("title"));
                    removeIcon.setTag("" + i);
                    label.setOnClickListener(this);

                    removeIcon.setOnClickListener(this);

                    selectedChipsLayout.addView(chipView);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static BottomDialogFragment newInstance(Bundle args) {
        var fragment = new BottomDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resets only local state and the filter object. The listener hears nothing until confirm
     * submits, and appliedCount is left as it was.
     */
    private void clearFilters() throws
            JSONException {
        fromDateInput.getText().clear();
        toDateInput.getText().clear();
        // Clears the isChecked flag on the shared type objects before the status adapter is handed
        // the array again, so its rows redraw unchecked.
        for (int i = 0; i < transactionTypes.length(); i++) {
            transactionTypes.getJSONObject(i).put("isChecked", false);
        }

        selectedChipsLayout.removeAllViews();
        selectedItems.clear();

        statusAdapter.setItems(transactionTypes);
        // Position -1 leaves both lists with no selected row.
        categoryAdapter.setSelectedPosition(-1);
        statusAdapter.setSelectedPosition(-1);
        categoryAdapter.notifyDataSetChanged();
        statusAdapter.notifyDataSetChanged();

        if (filter != null) {
            filter.put("FROM_DATE", "");
            filter.put("TO_DATE", "");
            filter.put("status", "");
        }
    }

    /**
     * Captures adapter positions and raw date texts under the keys restoreState reads back. On
     * failure it returns an empty Bundle, which reads back later as position 0 and null dates.
     */
    private Bundle saveState() {
        try {
            var bundle = new Bundle();
            bundle.putInt("CATEGORY_CHECKED_POSITION", categoryAdapter.getSelectedPosition());
            bundle.putInt("STATUS_CHECKED_POSITION", statusAdapter.getSelectedPosition());
            bundle.putString("FROM_DATE", fromDateInput.getText().toString());
            bundle.putString("TO_DATE", toDateInput.getText().toString());
            return bundle;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return new Bundle();
    }

    /**
     * Both adapters are handed the same JSONArray, so per-item fields such as isChecked live on
     * objects the two lists share.
     */
    private void refreshAdapters() {
        categoryAdapter.setItems(transactionTypes);
        statusAdapter.setItems(transactionTypes);

        categoryAdapter.notifyDataSetChanged();
        statusAdapter.notifyDataSetChanged();
    }

    private void setupLayoutManager(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Opens a picker defaulting to today and limited to the last year, up to one second before
     * now. The result is written as year-month-day with the month zero-padded and the day not: the
     * fifth day of the third month gives year-03-5.
     */
    private void showDatePicker(EditText target) {
        try {
            var calendar = Calendar.getInstance(Locale.ENGLISH);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(
                    activity,
                    (view, year1, monthOfYear, dayOfMonth) ->
                            target.setText(year1 + "-" + ((monthOfYear + 1) > 9 ? (monthOfYear + 1) : ("0" + (monthOfYear + 1))) + "-" + dayOfMonth),
                    year, month, day);
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
            var minCalendar = Calendar.getInstance();
            minCalendar.add(Calendar.YEAR, -1);
            dialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());

            dialog.show();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Order matters: restoreState sets positions and dates from savedState, then restoreFilter
     * rebuilds chips and may overwrite the dates from filter.
     */
    private void initFromArguments() {
        restoreState();
        restoreFilter();
    }

    // ---------------------------
    // Callbacks
    // ---------------------------
    @Override
    public void onTransactionSelected(JSONObject option) {
        // Appends without checking for duplicates, then redraws all chips.
        try {
            selectedItems.add(option);
            renderSelectedChips(selectedItems);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onTransactionRemoved(JSONObject option) {
        try {
            // Removes every entry whose id matches case-insensitively. The i-- keeps the loop from
            // skipping the element that shifts into the removed slot.
            for (int i = 0; i < selectedItems.size(); i++) {
                if (((JSONObject) selectedItems.get(i)).optString("trasaction_type_id").equalsIgnoreCase(option.optString("trasaction_type_id"))) {
                    selectedItems.remove(i);
                    i--;
                }
            }
            renderSelectedChips(selectedItems);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Commits with plain commit. After the manager has saved its state this throws, the exception
     * is only logged and the dialog does not appear.
     */
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    // ---------------------------
    // Setters
    // ---------------------------
    public void setCallback(ActionListener listener) {
        this.listener = listener;
    }

    public void setFilter(JSONObject filter) {
        this.filter = filter;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    /**
     * The array is handed to both adapters and has its isChecked flags cleared in place by
     * clearFilters, so the caller's array changes too.
     */
    public void setTransactionTypes(JSONArray transactionTypes) {
        this.transactionTypes = transactionTypes;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an Pelnora activity, or this cast throws.
        activity = (Pelnora) context;
    }

    @Override
    public void onClick(View view) {
        try {
            // The date fields and their icons both open the picker, so either can be tapped to
            // choose a date.
            switch (view.getId()) {
                case R.id.toImageView:
                case R.id.toText:
                    showDatePicker(toDateInput);
                    break;

                case R.id.fromText:
                case R.id.fromImageView:
                    showDatePicker(fromDateInput);
                    break;

                case R.id.clearTextView:
                    clearFilters();
                    break;

                case R.id.confirmButton:
                    submitFilter();
                    break;

                case R.id.unCheckImageView:
                    // Unchecks the matching row before removing by index. After removal the same
                    // index would point at a different item. Because selectedItems is a raw list,
                    // parseInt's int picks remove(int), which removes by position.
                    statusAdapter.uncheckMatching((JSONObject) selectedItems.get(Integer.parseInt(view.getTag().toString())));
                    selectedItems.remove(Integer.parseInt(view.getTag().toString()));
                    renderSelectedChips(selectedItems);
                    break;

                case R.id.closeImageView:
                    dismiss();
                    break;

                // Toggles only the status list; the category list stays visible.
                case R.id.expandArrowImageView:
                    if (statusRecycler.getVisibility() == View.VISIBLE) {
                        statusRecycler.setVisibility(View.GONE);
                    } else {
                        statusRecycler.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A frameless style, with the TransactionDialog theme carrying the visual look.
        int style = STYLE_NO_FRAME;
        int theme = R.style.TransactionDialog;
        setStyle(style, theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_layout, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the submit-time snapshot when there is one, otherwise a fresh one, under
        // "positions".
        outState.putBundle("positions", savedState != null ? savedState : saveState());
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Stretches the sheet container to full height. The change to the existing params
            // takes effect at the next layout pass.
            View bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            View view = getView();
            if (view != null) {
                // Posted because the content is measured only after layout. Setting the peek
                // height to that height shows the whole sheet in the collapsed state.
                view.post(() -> {
                    View parent = (View) view.getParent();
                    CoordinatorLayout.LayoutParams coordinatorParams =
                            (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                    BottomSheetBehavior behavior = (BottomSheetBehavior) coordinatorParams.getBehavior();
                    if (behavior != null) {
                        behavior.setPeekHeight(view.getMeasuredHeight());
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectedChipsLayout = view.findViewById(R.id.checkBoxFlowLayout);
        scrollView = view.findViewById(R.id.scrollView);
        fromDateInput = view.findViewById(R.id.fromText);
        toDateInput = view.findViewById(R.id.toText);
        var expandArrowImageView = (AppCompatImageView) view.findViewById(R.id.expandArrowImageView);
        statusRecycler = view.findViewById(R.id.statusRecycler);
        RecyclerView categoryRecycler = view.findViewById(R.id.categoryRecycler);

        statusRecycler.setNestedScrollingEnabled(false);
        categoryRecycler.setNestedScrollingEnabled(false);

        view.findViewById(R.id.closeImageView).setOnClickListener(this);
        view.findViewById(R.id.confirmButton).setOnClickListener(this);
        view.findViewById(R.id.clearTextView).setOnClickListener(this);
        view.findViewById(R.id.fromImageView).setOnClickListener(this);
        view.findViewById(R.id.toImageView).setOnClickListener(this);
        fromDateInput.setOnClickListener(this);
        toDateInput.setOnClickListener(this);
        expandArrowImageView.setOnClickListener(this);

        setupLayoutManager(statusRecycler);
        setupLayoutManager(categoryRecycler);

        statusAdapter = new TransactionTypeAdapter();
        // Only the status adapter reports picks back to this fragment, so only status choices
        // become chips. The category list contributes only through its selected position and id.
        statusAdapter.setListener(this);
        statusRecycler.setAdapter(statusAdapter);

        categoryAdapter = new TransactionTypeAdapter();
        categoryRecycler.setAdapter(categoryAdapter);

        // The header text comes from the filter's "title" key and stays as the layout default when
        // no filter was set.
        if (filter != null) {
            var lbl = (TextView) view.findViewById(R.id.slogonTextView);
            lbl.setText(filter.optString("title"));
        }

        // Adapters get their items before initFromArguments, so restored positions apply to
        // populated lists.
        refreshAdapters();
        scrollToDates();
        initFromArguments();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the framework restores the EditText contents, so the submit-time dates win
        // over both that restored text and the dates restoreFilter set.
        if (savedState != null) {
            fromDateInput.setText(savedState.getString("FROM_DATE"));
            toDateInput.setText(savedState.getString("TO_DATE"));
        }
    }
}
