/*
 * Shows one page of points history and loads it from GetHistoryDetails using the filter JSON
 * passed in the "offers" argument. The first page loads when the view is created, or again when
 * the parent calls setFilterAndLoad. Either way it uses request id 1, and that response replaces
 * the list. Scrolling to the last row sends request id 10 for current_page + 1 while next_page is
 * "true", and that response is appended. The loading flag blocks further page requests until a
 * response or error arrives. nextPage and currentPage come from the latest successful response.
 */
package com.pelnora.selfcare.rfgaemtns.vipnew;

import app.adapters.PointsHistoryAdapter;

import app.network.ApiRequest;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.ApiUrls;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import app.core.AppStringsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryListingFragment extends Parent implements ResponseListener, View.OnClickListener, ActionListener {

    /**
     * Empty array given to the adapter when the view is built, so the list starts empty with the
     * status text showing.
     */
    private final JSONArray items = new JSONArray();
    private Pelnora mainActivity;
    private PointsHistoryAdapter historyAdapter;
    private TextView statusText;
    private ImageView loadingIcon;
    private JSONObject filter;
    /**
     * Raw "next_page" text from the last successful response; paging goes on only while it equals
     * "true", ignoring case.
     */
    private String nextPage;
    private int currentPage;
    private boolean loading;
    private TextView titleView;
    private String noDataMessage;


    /**
     * Copies the filter so that setting pageno does not change the stored filter. Id 10, used for
     * paging, shows the in-list loader and hides the request's own progress. Any other id hides
     * the loader.
     */
    private void network(int pageNo, int requestID) {
        try {
            JSONObject jsonParams = new JSONObject(filter.toString());
            jsonParams.put("pageno", "" + pageNo);
            ApiRequest apiRequest = new ApiRequest(mainActivity, this);
            if (requestID == 10) {
                loadingIcon.setVisibility(View.VISIBLE);
                apiRequest.hideProgress();
            } else {
                loadingIcon.setVisibility(View.GONE);
            }
            apiRequest.sendRequest(requestID, "GetHistoryDetails", jsonParams.toString());
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }


    /**
     * A null filter is stored as an empty string. onCreate then fails to parse it, logs the
     * exception and leaves filter null.
     */
    public static HistoryListingFragment newInstance(JSONObject filter) {
        HistoryListingFragment f = new HistoryListingFragment();
        Bundle b = new Bundle();
        b.putString("offers", filter == null ? "" : filter.toString());
        f.setArguments(b);
        return f;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a Pelnora that is also a ResultListener, or these casts throw
        // ClassCastException.
        mainActivity = (Pelnora) context;
        listener = (ResultListener) context;
    }


    @Override
    public void onApiResponse(int requestId, Object response, boolean isSuccess, Object extra) {
        switch (requestId) {
            case 10:
            case 1:
                try {
                    loading = false;
                    loadingIcon.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if (titleView != null) {
                        titleView.setText(jsonObject.optString("title"));
                    }

                    if (TextUtils.isEmpty(noDataMessage)) {
                        listener.updateToolbar(R.color.black_color, true, false, AppStringsManager.getInstance().getStringOrResource(activity, "pointshistory", R.string.loyaltycard_points_history), R.drawable.ic_bk_btn_purple);
                    } else {
                        listener.updateToolbar(R.color.black_color, true, false, noDataMessage, R.drawable.ic_bk_btn_purple);
                    }


                    if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                        handleResponse(jsonObject, requestId);
                    } else {
                        // On a failed append (id 10) the rows already loaded are kept. A failed
                        // first-page load clears the list and shows status_desc.
                        if (requestId != 10) {
                            statusText.setText(jsonObject.optString("status_desc"));
                            statusText.setVisibility(View.VISIBLE);
                            historyAdapter.clearItems();
                            historyAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the whole filter and reloads from page 1 as a first-page load (id 1), so the result
     * replaces the list.
     */
    public void setFilterAndLoad(JSONObject filter) {
        this.filter = filter;
        network(1, 1);
    }

    /**
     * Example: current_page 2 and next_page "true" let the next scroll to the end request page 3.
     * A missing current_page counts as 1.
     */
    private void handleResponse(JSONObject jsonObject, int requestID) {
        try {
            JSONArray array = jsonObject.optJSONArray("data");
            nextPage = jsonObject.optString("next_page");
            currentPage = jsonObject.optInt("current_page", 1);
            if (array != null && array.length() > 0) {
                // Appends each row to the adapter's existing array. For a first-page load the
                // array is replaced instead and the empty-state text is hidden.
                if (requestID == 10) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        historyAdapter.getItems().put(object);
                    }
                    historyAdapter.notifyDataSetChanged();
                } else {
                    historyAdapter.setItems(array);
                    historyAdapter.notifyDataSetChanged();
                    statusText.setVisibility(View.GONE);
                }
            } else {
                // An empty page while appending changes nothing on screen. An empty first page
                // shows status_desc.
                if (requestID != 10) {
                    statusText.setText(jsonObject.optString("status_desc"));
                    statusText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onEvent(int actionId, Object object) {
    }

    @Override
    public void onStatusEvent(int actionId, Object object) {

    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn) {
                // Passes the tapped view's tag to the activity with action 12.
                mainActivity.dispatchCallback(v.getTag(), 12, false);
            } else if (v.getId() == R.id.tv_tac) {
                String tc = ApiUrls.getInstance().getUrl("lmstnc_en");
                if ("2".equalsIgnoreCase(activity.getLanguage())) {
                    tc = ApiUrls.getInstance().getUrl("lmstnc_mm");
                }
                activity.logBannerClick(tc);
            } else if (v.getId() == R.id.tv_faq) {
                String tc = ApiUrls.getInstance().getUrl("lmsfaq_en");
                if ("2".equalsIgnoreCase(activity.getLanguage())) {
                    tc = ApiUrls.getInstance().getUrl("lmsfaq_mm");
                }
                activity.logBannerClick(tc);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }


    /**
     * UI Related Code
     ***/


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle args = getArguments();
            if (args != null) {
                String offers = args.getString("offers", "");
                // Parses the filter once at creation. Requests made before a filter parses here or
                // through setFilterAndLoad fail with a null filter, and the exception is logged.
                filter = new JSONObject(offers);
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View view = inflater.inflate(R.layout.fragment_buy_payg_offers, container, false);

        view.findViewById(R.id.tv_tac).setOnClickListener(this);
        view.findViewById(R.id.tv_faq).setOnClickListener(this);

        loadingIcon = (ImageView) view.findViewById(R.id.gif_img);
        statusText = (TextView) view.findViewById(R.id.txt_no_data);
        statusText.setText(getString(R.string.lbl_no_offers_found_txt));
        historyAdapter = new PointsHistoryAdapter(mainActivity);

        ImageLoader.loadResourceImage(activity, loadingIcon, R.drawable.loader);
        view.findViewById(R.id.txt_title).setVisibility(View.GONE);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_buypack_offers);
        recyclerView.setLayoutManager(new LinearLayoutManager(mainActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A next page loads once the last visible position reaches the final row.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Example: with 20 rows and last visible position 19, 20 <= 20 is true, so the
                // next page is requested.
                if (!loading && totalItemCount <= (lastVisibleItem + 1)) {
                    if ("true".equalsIgnoreCase(nextPage)) {
                        network(currentPage + 1, 10);
                        // Set after sending, so further scroll events do not request the same page
                        // until a response or error clears it.
                        loading = true;
                    }
                }
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(historyAdapter);
        historyAdapter.setItems(items);
        historyAdapter.notifyDataSetChanged();

        if (items.length() < 1) {
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        network(1, 1);
    }

    @Override
    public void onError2(int requestId, String response) {
        try {
            super.onError2(requestId, response);
            statusText.setText(response == null ? "" : response);
            statusText.setVisibility(View.VISIBLE);
            loading = false;
            loadingIcon.setVisibility(View.GONE);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }
}
