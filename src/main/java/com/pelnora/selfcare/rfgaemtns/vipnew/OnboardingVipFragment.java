/*
 * Shows a VIP onboarding screen with a promo carousel that pages itself every six seconds and a
 * skip path that can open a category-preference dialog. onViewCreated builds the carousel with an
 * empty list and fills it from the host's VIP data. It then sends request 2, whose response
 * becomes the category list and the dialog texts in popupData. onEvent with action 7 (the code
 * handed to the categories dialog) either saves the chosen ids as request 10 or goes straight to
 * openVipRewards. A successful save, a failed save or an empty selection all end in
 * openVipRewards. The main-thread handler runs autoScrollTask, and the page listener reschedules
 * it.
 */
package com.pelnora.selfcare.rfgaemtns.vipnew;

import app.adapters.PromoPagerAdapter;

import app.network.ApiRequest;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.SecurePrefs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;

import app.databinding.PagerDotsBinding;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.model.Detail;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnboardingVipFragment extends Parent implements View.OnClickListener, ActionListener , ResponseListener {

    /**
     * Inflated in onCreateView and used by setupCarousel, showCarousel and autoScrollTask, so none
     * of them may run before the view exists.
     */
    PagerDotsBinding binding;
    /**
     * Cast from the attaching context in onAttach, so the fragment only works inside a Pelnora
     * activity.
     */
    private Pelnora host;
    /**
     * Bound to the main looper so that autoScrollTask changes the ViewPager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PromoPagerAdapter carouselAdapter;
    /**
     * Filled by parseCategories and passed to the categories dialog when the skip button is
     * pressed.
     */
    ArrayList<Detail> details = new ArrayList<>();
    /**
     * Stays null until a preferences response with status_code "0" arrives, and onClick uses that
     * null to choose between the dialog and a direct openVipRewards.
     */
    private JSONObject popupData;

    /**
     * Shared by autoScrollTask and the page listener, so a tick continues from whichever page was
     * last shown.
     */
    private int currentPage = 0;

    /**
     * Request id 2 routes the answer to parseCategories through onApiResponse.
     */
    private void fetchPreferences() {
        try {
            new ApiRequest(host, this)
                    .sendRequest(2,"GetUserPreferences",activity.getDefaultParams());

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    // Moves the carousel on every six seconds, starting over after the last page.
    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Wraps to 0 when currentPage is the last page and otherwise advances by one.
            // The value is also written back to the field so that later ticks continue from it.
            currentPage = currentPage >= carouselAdapter.getCount() - 1 ? 0 : currentPage + 1;
            binding.viewPager.setCurrentItem(currentPage, true);
            // The task reposts itself, so it keeps ticking until removeCallbacks runs in
            // onPageSelected or onDetach.
            handler.postDelayed(this, 6000);
        }
    };

    private void setupCarousel() {

        binding.bannerImage.setOnClickListener(this);

        carouselAdapter = new PromoPagerAdapter(host);
        carouselAdapter.setClickListener(this);
        binding.viewPager.setAdapter(carouselAdapter);

        binding.pagerDots.setViewPager(binding.viewPager);
        binding.pagerDots.setAutoScroll(false);
        // The adapter starts with no items; a tick then computes 0 >= 0 - 1 and stays on page 0
        // until showCarousel supplies pages.
        carouselAdapter.setItems(new JSONArray());
        carouselAdapter.notifyDataSetChanged();

        // The first automatic move comes six seconds after setup.
        handler.postDelayed(autoScrollTask, 6000);

        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Tracks the page while the user drags, so the next tick moves on from the page
                // under the finger.
                currentPage = position;
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Removing before reposting keeps a single pending tick, and any page change
                // restarts the six-second wait.
                handler.removeCallbacks(autoScrollTask);
                handler.postDelayed(autoScrollTask, 6000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void openVipRewards() {
        // Sends a back key event to the host first, then opens the rewards fragment with fromPlace
        // set to "VIP icon click".
        host.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Bundle bundle = new Bundle();
        bundle.putString("fromPlace", "VIP icon click");
        VIPRewardsNew rewardsFragment = VIPRewardsNew.newInstance();
        host.openFragment(rewardsFragment, VIPRewardsNew.class.getName(), bundle);
    }

    public static OnboardingVipFragment newInstance() {
        return new OnboardingVipFragment();
    }

    /**
     * Any status_code other than "0" only shows status_desc and keeps the previous popupData and
     * details.
     */
    private void parseCategories(Object obj){
        try{
            JSONObject res = new JSONObject(obj.toString());
            if(!res.optString("status_code").equalsIgnoreCase("0")){
                host.showSnackbar(res.optString("status_desc"));
                return;
            }
            // popupData is set before "data" is read, so a response without that array still
            // enables the dialog while details keep their old entries.
            popupData = res;
            JSONArray data  = res.getJSONArray("data");
            details.clear();
            for(int i=0;i<data.length();i++){
                JSONObject categoryData = data.optJSONObject(i);
                Detail item = new Detail();
                item.setId(categoryData.optString("id"));
                item.setCategoryName(categoryData.optString("category_name"));
                item.setCategoryIcon(categoryData.optString("category_icon"));
                item.setSelected(categoryData.optBoolean("selected"));
                // The list is cleared first, so a second response replaces the categories.
                details.add(item);
            }


        }catch (JSONException e){
            AppLogger.logException(e);
        }
    }

    /**
     * The carousel is filled only when newuser.type is "1"; otherwise it keeps its empty list. A
     * null res or a missing newuser is caught and logged.
     */
    private void showCarousel(JSONObject res) {
        try {
            if (res.optString("status_code").equalsIgnoreCase("0")) {
                JSONObject newUser = res.getJSONObject("newuser");
                if (newUser.optString("type").equalsIgnoreCase("1")) {
                    JSONArray carousel = newUser.getJSONArray("carousel");
                    carouselAdapter.setItems(carousel);
                    carouselAdapter.notifyDataSetChanged();

                    // The dots appear only for two or more pages; for one page they are hidden.
                    if (carousel.length() > 1){
                        binding.pagerDots.setVisibility(View.VISIBLE);
                    } else {
                        binding.pagerDots.setVisibility(View.GONE);
                    }
                }
            } else {
                host.showSnackbar(res.optString("status_desc"));
            }
        } catch (Exception e){
            AppLogger.logException(e);
        }
    }

    /**
     * Starts from the default request params, adds from and categoryids, and sends them as request
     * 10.
     */
    private void savePreferences(String categoryIds){
        try{
            JSONObject object = new JSONObject(activity.getDefaultParams());
            object.put("from","home");
            object.put("categoryids", categoryIds);
            new ApiRequest(host,this)
                    .sendRequest(10,"UpdateUserPreferences",object.toString());
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    @Override
    public void onApiResponse(int requestId, Object response, boolean isError, Object data) {
        super.onApiResponse(requestId, response, isError, data);
        switch (requestId){

            case 2:
                parseCategories(response);
                break;

            // Request 3 only surfaces the server's status_desc.
            case 3:
                try{
                    JSONObject res = new JSONObject(response.toString());
                    host.showSnackbar(res.optString("status_desc"));
                }catch (JSONException e){
                    AppLogger.logException(e);
                }
                break;

            case 10:

                try{
                    // The per-number "categorypopupshown" flag is stored before the response is
                    // parsed, so it is set even when the body is not valid JSON.
                    SecurePrefs.getInstance(host).putString("categorypopupshown" + host.getMsisdn(),"y");
                    JSONObject res = new JSONObject(response.toString());
                    host.showSnackbar(res.optString("status_desc"));
                    openVipRewards();
                }catch (Exception e){
                    AppLogger.logException(e);
                }
                break;
        }
    }

    @Override
    public void onEvent(int action, Object data) {
        // An empty data string means no category was chosen, so nothing is saved and the rewards
        // screen opens directly.
        if(action==7){
            if(!data.toString().equalsIgnoreCase("")){
                savePreferences(data.toString());
            }else{
                openVipRewards();
            }
        }
    }

    @Override
    public void onStatusEvent(int type, Object data) {
        if(type==7){
            openVipRewards();
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        host = (Pelnora) context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The banner and the skip button both set the per-number "Loyality" flag. The banner opens
        // rewards at once; skip shows the dialog only if preferences have loaded.
        if(R.id.bannerImage == id){
            openVipRewards();
            SecurePrefs.getInstance(host).putBoolean(host.getMsisdn() + "Loyality",true);
        }else if(R.id.skipBtn == id){
            SecurePrefs.getInstance(host).putBoolean(host.getMsisdn() + "Loyality",true);
            if(popupData!=null){
                host.showCategoriesDialog(popupData.optString("headertitle"),7,
                        popupData.optString("btnconfirm"),popupData.optString("btnupdatelater"),details,this);
            }else{
                openVipRewards();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The language is applied before inflation so the layout picks up the chosen locale.
        AppUtils.toggleLanguage(activity);
        binding = DataBindingUtil.inflate(inflater, R.layout.onboarding_vip_fragment, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Stops the self-reposting task so that it does not touch the binding after detach.
            handler.removeCallbacks(autoScrollTask);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the host's locale and connection checks are
        // reset.
        if(!hidden) {
            host.onLocaleChecked(false);
            host.onConnectionChecked(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // setupCarousel must run first because it creates carouselAdapter, which showCarousel
            // fills.
            setupCarousel();
            host.onConnectionChecked(false);
            showCarousel(host.getVipData());
            fetchPreferences();
            host.onLocaleChecked(false);
            host.onConnectionChecked(false);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onError2(int endPoint , String errorMsg){
        // A failed preference save (request 10) still moves on to the rewards screen.
        if(endPoint==10){
            openVipRewards();
        }
        super.onError2(endPoint, errorMsg);

    }
}
