/*
 * Shows the signed-in line's top-up payment history in a vertical list. onViewCreated sets the
 * toolbar and calls loadHistory, which sends request 1 to "topuppaymenthistory". onApiResponse
 * passes the reply to showHistory, which fills the adapter from history[0].List or shows a message
 * in the empty view. The root view is inflated once and reused, so the widgets and adapter persist
 * across view re-creation, while each view creation sends a new request.
 */
package com.pelnora.selfcare.rfgaemtns.topupbuypack;

import app.adapters.HistoryAdapter;

import app.network.ApiRequest;

import ApiCallbacks.ResponseListener;

import app.core.AnalyticsEvents;
import app.core.AppStringsManager;
import app.core.SecurePrefs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopUpHistory extends Parent implements ResponseListener {

    private ProgressBar progressBar;
    private TextView emptyView;
    private HistoryAdapter historyAdapter;
    /**
     * Cached after the first inflation; onCreateView returns it again instead of inflating a new
     * layout.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayout contentLayout;

    private void loadHistory() {
        try {
            // Both indicators are hidden before the request, so nothing shows until showHistory or
            // onError2 updates them.
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            // The body carries an empty account id, number and date range plus the current
            // language. For example, language "en" yields
            // {"acountid":"","mobileno":"","lang":"en","formdate":"","todate":""}.
            String param = "{" + "\"acountid\":" + "\"" + "" + "\"," + "\"mobileno\":" + "\"" + "" + "\"," + "\"lang\":" + "\"" + activity.getLanguage() + "\"," + "\"formdate\":" + "\"" + "" + "\"," + "\"todate\":" + "\"" + "" + "\"" + "}";
            ApiRequest request = new ApiRequest(activity, this);
            // The request uses transaction id 1, but onApiResponse does not check the id, so any
            // reply to this listener goes through showHistory.
            request.sendRequest(1, "topuppaymenthistory", param);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static TopUpHistory newInstance() {
        TopUpHistory f = new TopUpHistory();

        return f;
    }

    private void showHistory(Object response) {
        try {
            // The message starts as the no-data text and is replaced by status_desc once a
            // response parses, so a failed status shows the server's description.
            String errorMessage = activity.getString(R.string.no_data_available);
            if (response != null) {

                // Any non-null response hides the content layout, whatever its status.
                contentLayout.setVisibility(View.GONE);
                JSONObject jObject = new JSONObject(response.toString());
                errorMessage = jObject.optString("status_desc");
                String code = jObject.optString("status_code");
                if ("0".equalsIgnoreCase(code)) {
                    JSONArray jArray = jObject.optJSONArray("history");
                    if (jArray != null && jArray.length() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        // Only the first history entry is read, and its "List" array holds the
                        // rows. Example: {"status_code":"0","history":[{"List":[{...},{...}]}]}
                        // shows two rows and returns before the empty view.
                        JSONObject jData = jArray.getJSONObject(0);
                        if (jData.has("List")) {
                            JSONArray historyArray = jData.getJSONArray("List");
                            if (historyArray.length() > 0) {
                                historyAdapter.setItems(historyArray);
                                historyAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }
            // Reached for a null response, a non-zero status, or an empty history or List; with
            // status "0" and no rows, the text is the server's status_desc.
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(errorMessage);
        } catch (Exception e) {
            AppLogger.logException(e);
            // A parse error shows the empty view with whatever text it held before.
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onApiResponse(int transactionId, Object data, boolean isSuccess, Object errorCode) {
        try {
            // isSuccess and errorCode are ignored; showHistory judges the reply by its status_code
            // alone.
            progressBar.setVisibility(View.GONE);
            showHistory(data);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            AppUtils.toggleLanguage(activity);
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.fragment_topup_history, container, false);
                historyAdapter = new HistoryAdapter();
                TextView tvPageTitle = rootView.findViewById(R.id.text_page_title);
                // Both setText calls below replace this text, so the visible title ends as the
                // nickname line when a nickname is stored and otherwise as the fixed string
                // resource.
                tvPageTitle.setText(AppStringsManager.getInstance().getStringOrResource(activity, "history", R.string.history));
                TextView txtMsisdn = rootView.findViewById(R.id.text_title);
                if (TextUtils.isEmpty(SecurePrefs.getInstance(activity).getString("nickname")))
                    tvPageTitle.setText(getString(2131952829));
                else
                    tvPageTitle.setText(getString(R.string.line_numer_, SecurePrefs.getInstance(activity).getString("nickname")));
                // The second title view shows the line's own number.
                txtMsisdn.setText(activity.getMsisdn());
                progressBar = rootView.findViewById(R.id.progressBar);
                emptyView = rootView.findViewById(R.id.txt_empty);
                contentLayout = rootView.findViewById(R.id.content_view);
                recyclerView = rootView.findViewById(R.id.recyclerView);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
                mLayoutManager.setOrientation(RecyclerView.VERTICAL);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                // The value 1 is the vertical orientation, matching the layout manager.
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), 1);
                recyclerView.addItemDecoration(dividerItemDecoration);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(historyAdapter);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The toolbar is reset only when the fragment is shown again.
        if (!hidden)
            listener.updateToolbar(R.color.warning, true, false, AppStringsManager.getInstance().getStringOrResource(activity, "tuh", R.string.title_topup_history), R.drawable.ic_bg_user_back);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvents.getInstance().sendPageview(activity, "Topup History page");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listener.updateToolbar(R.color.warning, true, false, AppStringsManager.getInstance().getStringOrResource(activity, "tuh", R.string.title_topup_history), R.drawable.ic_bg_user_back);
        // This runs on every view creation, so each new view sends a fresh history request.
        loadHistory();
    }

    @Override
    public void onError2(int errorCode, String errorDesc) {
        // The error hides the list area and shows the description in the empty view, blank when
        // null, before the parent handles it.
        progressBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(errorDesc != null ? errorDesc : "");
        super.onError2(errorCode, errorDesc);
    }
}
