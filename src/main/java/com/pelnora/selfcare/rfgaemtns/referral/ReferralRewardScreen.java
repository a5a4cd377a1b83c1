/*
 * Shows a paged list of referral rewards. onViewCreated sets up the list and requests contacts
 * permission, then loads page 1 as type 1. Scrolling near the end loads the next page as type 2.
 * Type 1 replaces the adapter items and may show a full-screen message. Type 2 appends items,
 * shows imageOne as an inline loader and keeps errors quiet. nextPage and currentPage come from
 * each reply and decide the next request, and the loading flag stops overlapping page requests.
 */
package com.pelnora.selfcare.rfgaemtns.referral;

import app.adapters.CallLogAdapter;

import ApiCallbacks.ResponseListener;
import app.network.ApiRequest;

import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.AppStringsManager;

import app.databinding.ListPanelBinding;

import android.Manifest;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferralRewardScreen extends Parent implements View.OnClickListener, ResponseListener {
    private ListPanelBinding binding;
    private CallLogAdapter rewardsAdapter;
    /**
     * The server's next_page value as text; only "true", ignoring case, allows another page
     * request.
     */
    private String nextPage;
    private int currentPage;
    /**
     * True while a type 2 page request is in flight; replies and errors clear it.
     */
    private boolean loading;
    /**
     * Result of the contacts-permission request; it decides whether the adapter shows photos.
     */
    private boolean permissionGranted;

    @Override
    public void onError2(int TYPE, String message) {
        try {
            super.onError2(TYPE, message);
            // Type 2 errors hide the loader but leave the current list without a message; other
            // types replace the view with the error text.
            if (TYPE != 2) {
                binding.textOne.setText(message == null ? "" : message);
                binding.textOne.setVisibility(View.VISIBLE);
            }
            binding.imageOne.setVisibility(View.GONE);
            // Clearing loading lets the scroll listener try the next page again on a later scroll.
            loading = false;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void loadRewards(int pageNo, int TYPE) {
        try {
            JSONObject params = new JSONObject();
            params.put("lang", activity.getLanguage());
            params.put("channel", "");
            params.put("pageno", pageNo);
            ApiRequest apiRequest = new ApiRequest(activity, this);
            // Type 2 loads the next page in the background
            if (TYPE == 2) {
                binding.imageOne.setVisibility(View.VISIBLE);
                apiRequest.hideProgress();
            } else {
                binding.imageOne.setVisibility(View.GONE);
            }
            apiRequest.sendRequest(TYPE, "Rewards", params.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void showRewards(JSONObject jsonObject, int TYPE) {
        try {
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            nextPage = jsonObject.optString("next_page");
            // current_page defaults to 1 when missing, so the next request falls back to page 2.
            currentPage = jsonObject.optInt("current_page", 1);
            // An empty page ends here: type 1 shows the empty-rewards message, type 2 leaves the
            // list as is. nextPage and currentPage are still updated first.
            if (jsonArray == null || jsonArray.length() == 0) {
                if (TYPE != 2) {
                    binding.textOne.setText(AppStringsManager.getInstance().getStringOrResource(activity, "ydharh", R.string.ydharh));
                    binding.textOne.setVisibility(View.VISIBLE);
                }
                return;
            }
            if (TYPE == 2) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Appends to the adapter's existing array one object at a time, keeping the
                    // earlier pages.
                    rewardsAdapter.getItems().put(jsonArray.optJSONObject(i));
                }
                rewardsAdapter.notifyDataSetChanged();
            } else {
                rewardsAdapter.setItems(jsonArray);
                rewardsAdapter.notifyDataSetChanged();
                binding.textOne.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public static ReferralRewardScreen newInstance() {
        return new ReferralRewardScreen();
    }

    @Override
    public void onApiResponse(int TYPE, Object respString, boolean isFile, Object tag) {
        if (TYPE == 1 || TYPE == 2) {
            try {
                // The permission flag is applied again on every reply, since the permission result
                // can arrive after setupList has run.
                rewardsAdapter.setShowPhotos(permissionGranted);
                loading = false;
                binding.imageOne.setVisibility(View.GONE);
                JSONObject jsonObject = new JSONObject(respString.toString());
                if (jsonObject.optString("status_code").equalsIgnoreCase("0")) {
                    showRewards(jsonObject, TYPE);
                } else {
                    // A failed status on type 1 shows status_desc, or the empty-rewards message
                    // when that is blank; type 2 failures show nothing.
                    if (TYPE != 2) {
                        if (jsonObject.optString("status_desc").isEmpty())
                            binding.textOne.setText(AppStringsManager.getInstance().getStringOrResource(activity, "ydharh", R.string.ydharh));
                        else binding.textOne.setText(jsonObject.optString("status_desc"));
                        binding.textOne.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnMoreBalanceBack) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_referral_reward, container, false);
        ImageLoader.loadResourceImage(activity, binding.imageOne, R.drawable.avatarpat);
        return binding.getRoot();
    }

    private void setupList() {
        rewardsAdapter = new CallLogAdapter(activity, activity);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Captured once for the listener, so the scroll check always reads the same manager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) binding.recyclerView.getLayoutManager();
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int visibleItemCount = layoutManager.getChildCount();
                // Load the next page once the end of the list is visible and the server reports more pages
                if (!loading) {
                    // Loads when the total item count is at most the visible count plus one. With
                    // 10 items and 9 visible, 10 > 10 is false, so a page is requested; with 5
                    // visible, 10 > 6 holds and nothing happens.
                    if (!(totalItemCount > visibleItemCount + 1)) {
                        if (!"true".equalsIgnoreCase(nextPage))
                            return;
                        loadRewards(currentPage + 1, 2);
                        // Set after the request is sent; an error or reply resets it.
                        loading = true;
                    }
                }
            }
        });
        binding.recyclerView.setNestedScrollingEnabled(false);
        binding.recyclerView.setAdapter(rewardsAdapter);
        // Uses whatever permission result is known now; it is updated again on each reply.
        rewardsAdapter.setShowPhotos(permissionGranted);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            listener.updateToolbar(R.color.colorAccent, true, true, AppStringsManager.getInstance().getStringOrResource(activity, "myrewards", R.string.myrewards), R.drawable.ic_more);
            activity.onPageProgress(R.color.colorPrimary, R.drawable.skin_image);
            activity.tintHeaderIcon();
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        AnalyticsLogger.getInstance().logPage(activity, "My Rewards", "My Rewards page view");
        AnalyticsEvents.getInstance().sendPageview(activity, "My Rewards");
        binding.imageTwo.getLayoutParams().width = activity.scaleToScreen(128);
        binding.imageTwo.getLayoutParams().height = activity.scaleToScreen(110);
        binding.textTwo.setOnClickListener(this);
        setupList();
        listener.updateToolbar(R.color.colorAccent, true, true, AppStringsManager.getInstance().getStringOrResource(activity, "myrewards", R.string.myrewards), R.drawable.ic_more);
        activity.onPageProgress(R.color.colorPrimary, R.drawable.skin_image);
        activity.tintHeaderIcon();
        String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};
        // Requests READ_CONTACTS and stores whether every permission in the result was granted;
        // the rewards load starts without waiting for this answer.
        activity.permissionLauncher.launch(permissions, resultMap -> permissionGranted = activity.allPermissionsGranted((Map) resultMap));
        // The first page is loaded as type 1, which replaces the list and may show the full-screen
        // message.
        loadRewards(1, 1);
    }
}
