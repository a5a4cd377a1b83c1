/*
 * Shows a swipeable guide whose steps come from getSubAccUnlockGuide with request code 1, in a
 * ViewPager tied to a dot indicator. onViewCreated builds an empty pager first, then requests the
 * steps, then sets the toolbar through the host's ResultListener; onHiddenChanged sets the same
 * toolbar again when the fragment is shown. A reply with status_code "0" and a non-empty "steps"
 * array fills the adapter. A non-zero status or onError2 hides the pager and the dots and shows
 * headerText. hostCallbacks comes from a cast in onAttach, so the host activity must implement
 * ResultListener.
 */
package com.pelnora.selfcare.rfgaemtns.multipleaccounts;

import app.adapters.InfoPagerAdapter;

import ApiCallbacks.ResponseListener;

import app.core.ApiRequests;
import app.core.AppStringsManager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import app.databinding.PagerDotsBinding2;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment displaying an unlock guide using a ViewPager with dots.
 */
public class UnlockGuideFragment extends Parent implements ResponseListener {

    private PagerDotsBinding2 binding;
    /**
     * Set in onAttach and used for toolbar updates in onViewCreated and onHiddenChanged.
     */
    private ResultListener hostCallbacks;
    private InfoPagerAdapter adapter;

    public static UnlockGuideFragment newInstance() {
        return new UnlockGuideFragment();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_unlockguide, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called with false when the view is created and with true from isBlocked, so the two
        // calls are paired.
        activity.onLocaleChecked(false);

        setupPager();
        loadSteps();

        // The title is looked up under the key "sug", with R.string.how_it_works as the fallback;
        // the arguments match those in onHiddenChanged, so the toolbar looks the same either way.
        hostCallbacks.updateToolbar(
                2131101226,
                true,
                false,
                AppStringsManager.getInstance().getStringOrResource(activity, "sug", R.string.how_it_works),
                2131230868
        );
    }

    @Override
    public boolean isBlocked() {
        // Changes the locale flag before delegating; the value returned is Parent's own.
        activity.onLocaleChecked(true);
        return super.isBlocked();
    }

    private void setupPager() {
        adapter = new InfoPagerAdapter(activity);
        // The adapter starts empty; onApiResponse fills it later.
        binding.viewPager.setAdapter(adapter);

        // Enable dots indicator
        binding.pagerDots.setViewPager(binding.viewPager);

        // Automatic paging is off, so pages change only when the user swipes.
        binding.pagerDots.setAutoScroll(false);
    }

    private void loadSteps() {
        ApiRequests.getInstance().getSubAccUnlockGuide(activity, this, 1);
    }

    @Override
    public void onApiResponse(int requestCode,
                           Object response,
                           boolean isSuccess,
                           Object extra) {

        // Any other request code is ignored.
        if (requestCode != 1) return; // Only handling steps API

        try {
            JSONObject root = new JSONObject(response.toString());
            boolean ok = root.optString("status_code").equalsIgnoreCase("0");

            if (!ok) {
                // Show error UI if unsuccessful
                binding.headerText.setVisibility(View.VISIBLE);
                binding.viewPager.setVisibility(View.GONE);
                binding.pagerDots.setVisibility(View.GONE);
                return;
            }

            // Bind steps into pager adapter
            JSONArray steps = root.optJSONArray("steps");
            // A null or empty steps array leaves the pager empty and does not show headerText.
            if (steps != null && steps.length() != 0) {
                adapter.setItems(steps);
                // The pager redraws its pages only after the adapter is notified.
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onError2(int apiId, String errorMessage) {
        super.onError2(apiId, errorMessage);
        binding.headerText.setVisibility(View.VISIBLE);
        binding.viewPager.setVisibility(View.GONE);
        binding.pagerDots.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException on attach if the host does not implement ResultListener.
        hostCallbacks = (ResultListener) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            hostCallbacks.updateToolbar(
                    2131101226,
                    true,
                    false,
                    AppStringsManager.getInstance().getStringOrResource(activity, "sug", R.string.how_it_works),
                    2131230868
            );
        }
    }
}
