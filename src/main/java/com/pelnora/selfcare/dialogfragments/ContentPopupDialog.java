/*
 * Shows a full-screen, non-cancelable popup of content banners requested through ApiRequests, and
 * reports banner taps and skips to an ActionListener. The caller sets the item and the callback
 * before the view is created. onCreateView builds the window and the skip and close controls, and
 * onViewCreated requests the banners with id 1009 and records a view event. onApiResponse keeps a
 * successful reply and copies the stored update time into per-item cache keys.
 * processContentBanners then routes each banner group by its order value to the top pager, the
 * horizontal scroller or the dotted pager. Taps send event 11 with the banner, skip or close send
 * event 10, and both dismiss.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.AnalyticsEvents;
import app.core.AnalyticsLogger;
import app.core.AppStringsManager;
import app.core.ApiRequests;
import app.core.SecurePrefs;

import appsupport.AppConfig;

import app.chatstore.AnalyticsEvent;
import app.chatstore.ChatStore;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.BannerScroller;
import com.pelnora.selfcare.controls.CustomBanners;
import com.pelnora.selfcare.controls.PagerDots;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentPopupDialog extends BaseDialog implements View.OnClickListener, BannerScroller.OnBannerClickListener, ResponseListener {

    /**
     * Set through setItem; its id and cid key the cached update times, and a null item makes
     * onViewCreated dismiss.
     */
    private JSONObject item;
    private TextView skipButton;
    /**
     * Both are looked up by R.id.banner, the dotted one only inside banners_layout.
     */
    private CustomBanners topBanners, dotsBanners;
    private BaseActivity activity;
    /**
     * Horizontal scroller, created on the first order-2 group and reused afterwards.
     */
    private BannerScroller bannerAdapter;
    /**
     * The item's actualScheduled object; its enabletimer and seconds settings govern when the
     * close button appears.
     */
    private JSONObject scheduledItem;
    private View rootView;
    private ImageView closeButton;
    private ActionListener callback;
    /**
     * Last successful content reply; processContentBanners reads only this field.
     */
    private JSONObject contentResponse;
    /**
     * Prefix of the update-time preference keys: empty until setItem, "3" for a null item, else
     * id#cid, so id 5 and cid 2 give "5#2".
     */
    private String cacheKeyPrefix = "";

    public static ContentPopupDialog newInstance(Bundle bundle) {
        ContentPopupDialog dialog = new ContentPopupDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Creates a scroller with this dialog as banner click listener, gives its view the id and a
     * transparent background, and appends it to the layout.
     */
    private void addBannerAdapter(JSONArray banners, int id, LinearLayout linearLayout) {
        bannerAdapter = new BannerScroller(activity);
        bannerAdapter.setOnBannerClickListener(this);
        bannerAdapter.setup();
        bannerAdapter.setItems(banners);
        bannerAdapter.getView().setId(id);
        bannerAdapter.getView().setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        linearLayout.addView(bannerAdapter.getView());
    }

    /**
     * A null bundle yields "" rather than defaultValue.
     */
    private String readArgument(String key, Bundle bundle, String defaultValue) {
        return bundle == null ? "" : bundle.getString(key, defaultValue);
    }

    /**
     * Acts only on a reply with status_code "0" and a non-empty contentbanners array; groups with
     * any other order value are ignored.
     */
    private void processContentBanners() {
        if (contentResponse != null && contentResponse.optString("status_code").equalsIgnoreCase("0") && contentResponse.has("contentbanners")) {
            JSONArray contentBanners = contentResponse.optJSONArray("contentbanners");
            if (contentBanners != null && contentBanners.length() > 0) {

                for (int i = 0; i < contentBanners.length(); i++) {
                    JSONObject banner = contentBanners.optJSONObject(i);
                    if (banner.optString("order").equalsIgnoreCase("1")) {
                        //Set Top Banner
                        setupTopBanner(banner.optJSONArray("banner"));
                    } else if (banner.optString("order").equalsIgnoreCase("2")) {
                        //Set Second Banners
                        setupSecondBanner(banner);
                    } else if (banner.optString("order").equalsIgnoreCase("3")) {
                        //Set third Banners
                        JSONArray dotBanners = banner.optJSONArray("banner");
                        //Setup Dots List
                        if (dotBanners.length() > 0) {
                            // Dotted banners are used unfiltered, and an empty group leaves the
                            // pager as it was.
                            dotsBanners.setItems(dotBanners);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the same platform filter as setupTopBanner; if nothing passes, the scroller is left
     * unchanged.
     */
    private void setupSecondBanner(JSONObject jsonObject) {
        //Second Banners
        JSONArray secondBanner = jsonObject.optJSONArray("banner");
        if (secondBanner.length() > 0) {
            JSONArray secondFilteredBanner = new JSONArray();
            for (int i = 0; i < secondBanner.length(); i++) {
                JSONObject dotsBannerJson = secondBanner.optJSONObject(i);
                String keywords = dotsBannerJson.optString("url").trim().toLowerCase();
                // For example, "offer##ios" is dropped while "offer##android" and a plain "offer"
                // are kept.
                if (keywords.contains("##")) {
                    if (keywords.contains("android") || keywords.contains("all")) {
                        secondFilteredBanner.put(dotsBannerJson);
                    }
                } else {
                    secondFilteredBanner.put(dotsBannerJson);
                }
            }

            // Check if there are any items in the filtered array
            if (secondFilteredBanner.length() > 0) {
                updateBannerList(secondFilteredBanner);
            }
        }
    }

    private void updateBannerList(JSONArray secondFilteredBanner) {
        //Set Banner List
        LinearLayout linearLayout = rootView.findViewById(R.id.mybannerscroller);
        // Height is 115 on a 375-wide design scale, converted by scaleToScreenWidth.
        linearLayout.getLayoutParams().height = scaleToScreenWidth(115);
        // The scroller is created only while the layout is empty, so later calls just replace its
        // items.
        if (linearLayout.getChildCount() == 0) {
            int id = 0;
            addBannerAdapter(new JSONArray(), id, linearLayout);
            if (bannerAdapter != null) {
                bannerAdapter.setItems(secondFilteredBanner);
            }

        } else {
            if (bannerAdapter != null) {
                bannerAdapter.setItems(secondFilteredBanner);
            }
        }
    }

    /**
     * Hides the top pager when the filter leaves nothing; parse errors are logged.
     */
    private void setupTopBanner(JSONArray topBannerArray) {
        try {
            JSONArray filteredItems = new JSONArray();
            for (int i = 0; i < topBannerArray.length(); i++) {
                JSONObject dotsBannerJson = topBannerArray.getJSONObject(i);
                String keywords = dotsBannerJson.optString("url").trim().toLowerCase();
                // A url tagged with "##" is kept only when it targets android or all platforms
                if (keywords.contains("##")) {
                    if (keywords.contains("android") || keywords.contains("all")) {
                        filteredItems.put(dotsBannerJson);
                    }
                } else {
                    filteredItems.put(dotsBannerJson);
                }
            }
            // Check if there are any items in the filtered array
            if (filteredItems.length() > 0) {
                topBanners.setItems(filteredItems);
            } else {
                topBanners.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onApiResponse(int requestId, Object response, boolean isSuccess, Object errorObj) {
        // Only the content banner request, id 1009, is handled, and the response is reparsed from
        // its string form.
        if (requestId == 1009) {
            try {
                JSONObject apiResponse = new JSONObject(response.toString());
                // A reply that fails these checks leaves the cache keys and the banners untouched.
                if (apiResponse.optString("status_code").equalsIgnoreCase("0") && apiResponse.has("contentbanners") && apiResponse.getJSONArray("contentbanners").length() > 0) {
                    // Copies the stored updatetime into the language-specific key that
                    // onViewCreated compares against, so reopening in this language picks mode 3
                    // until updatetime changes.
                    SecurePrefs.getInstance(activity).putString(cacheKeyPrefix + "updatetime_local" + activity.getLanguage(), SecurePrefs.getInstance(activity).getString(cacheKeyPrefix + "updatetime"));
                    SecurePrefs.getInstance(activity).putString(cacheKeyPrefix + "updatetime_local", SecurePrefs.getInstance(activity).getString(cacheKeyPrefix + "updatetime"));
                    contentResponse = apiResponse;
                    processContentBanners();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Scales a width from a 375-unit design to the screen; the density terms cancel, leaving
     * widthPixels * visibleWidth / 375, so 1080 px and 115 give 331. Returns 0 if the metrics
     * cannot be read.
     */
    public int scaleToScreenWidth(int visibleWidth) {
        try {
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            double density = displayMetrics.density;
            int width;
            width = (int) (displayMetrics.widthPixels / density * (visibleWidth / 375f * 100.0) / 100.0 * density);
            return width;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return 0;
    }

    /**
     * Stores a reply for processContentBanners; onApiResponse replaces it with each successful
     * reply.
     */
    public void setContentResponse(JSONObject contentResponse) {
        this.contentResponse = contentResponse;
    }

    /**
     * Must be called before the view is created: onCreateView reads scheduledItem, and
     * onViewCreated dismisses when there is no item.
     */
    public void setItem(JSONObject item) {
        this.item = item;
        cacheKeyPrefix = "3";
        if (item != null) {
            cacheKeyPrefix = item.optString("id") + "#" + item.optString("cid");
            scheduledItem = item.optJSONObject("actualScheduled");
        }
    }

    /**
     * Needed before any click: without it a skip, close or banner tap throws, the exception is
     * logged, and the popup stays open.
     */
    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void onBannerClick(JSONObject jsonObject, Object extra) {
        try {
            if (jsonObject.optString("url").trim().length() > 0) {

                AnalyticsLogger.getInstance().logPageWithType(activity, "Content PopUp Page - " + jsonObject.optString("title"), jsonObject.optString("id"), "banners");

                callback.onEvent(11, jsonObject);
                dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails with ClassCastException unless the host is a BaseActivity.
        this.activity = (BaseActivity) context;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Skip and close share event 10 with no data, and the analytics click carries the
                // skip button's text.
                case R.id.doneBut:
                case R.id.closeCrossButton:
                    callback.onEvent(10, null);
                    AnalyticsEvents.getInstance().sendPopupClick(activity, "Homepage", skipButton.getText().toString());
                    dismiss();
                    break;
                case R.id.banner_container:
                case R.id.banner_image:
                    // Banner views carry their JSON object as the tag, and it is passed on as
                    // event 11.
                    JSONObject object = (JSONObject) v.getTag();
                    callback.onEvent(11, object);
                    dismiss();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        rootView = inflater.inflate(R.layout.dialog_fragment_content_popup, container, false);
        // Records in preferences that the popup has been shown, each time its view is created.
        SecurePrefs.getInstance(activity).putString("cntpopupshown", "1");
        if (getDialog() != null) {
            // Set transparent background and no title
            Window window = getDialog().getWindow();
            if (window != null) {
                // requestFeature has to come before the dialog's content is added, which is why it
                // runs here in onCreateView.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.getAttributes().windowAnimations = R.style.DialogSlideAnim;
                Rect displayRectangle = new Rect();
                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                // The minimum size matches the visible display frame, so the popup fills it.
                rootView.setMinimumWidth((int) (displayRectangle.width() * 1f));
                rootView.setMinimumHeight((int) (displayRectangle.height() * 1f));
            }
            // To Disable outside touch
            getDialog().setCanceledOnTouchOutside(false);
            // Disable the cancel button to close dialog
            getDialog().setCancelable(false);

            getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK); // Consume the back key press event
        }
        skipButton = rootView.findViewById(R.id.doneBut);
        skipButton.setOnClickListener(this);
        // The label comes from the "ctmo" string key, falling back to R.string.skip.
        skipButton.setText(AppStringsManager.getInstance().getStringOrResource(getContext(), "ctmo", R.string.skip));
        LinearLayout bannersLayout = rootView.findViewById(R.id.banners_layout);
        topBanners = rootView.findViewById(R.id.banner);
        topBanners.setActivity(activity);
        topBanners.setLayoutId(R.layout.view_banner_image);
        topBanners.setOnClickListener(this);
        // Uses the same id as topBanners but searches only inside banners_layout.
        dotsBanners = bannersLayout.findViewById(R.id.banner);
        dotsBanners.setActivity(activity);
        PagerDots dots = bannersLayout.findViewById(R.id.dots);
        dotsBanners.setLayoutId(R.layout.view_banner_image);
        dotsBanners.setDots(dots);
        dotsBanners.setOnClickListener(this);
        // Global flag set each time the popup view is created.
        AppConfig.contentPopupShown = true;
        closeButton = rootView.findViewById(R.id.closeCrossButton);
        closeButton.setOnClickListener(this);
        // With enableclose "Y" (any case) and enabletimer "true", the close button goes to
        // showAfterDelay with the scheduled seconds, 0 if absent; otherwise it shows at once for
        // "Y" and is hidden for anything else.
        if (readArgument("enableclose", arguments, "").equalsIgnoreCase("Y") && scheduledItem != null && "true".equalsIgnoreCase(scheduledItem.optString("enabletimer"))) {
            showAfterDelay(scheduledItem.optInt("seconds", 0), closeButton);
        } else
            closeButton.setVisibility(readArgument("enableclose", arguments, "").equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an item, for example after the system recreates the dialog, nothing is
        // requested or recorded, and the popup, with nothing to show, closes.
        if (item == null) {
            dismiss();
            return;
        }

        int mode;
        // Mode 3 (the cached banners) while the server's update time is the one stored at the last
        // load, else 7.
        String updatetime = SecurePrefs.getInstance(activity).getString(item.optString("id") + "#" + item.optString("cid") + "updatetime");
        // An empty or missing stored updatetime always gives mode 7.
        if (!TextUtils.isEmpty(updatetime) && updatetime.equalsIgnoreCase(SecurePrefs.getInstance(activity).getString(item.optString("id") + "#" + item.optString("cid") + "updatetime_local" + activity.getLanguage()))) {
            mode = 3;
        } else {
            mode = 7;
        }

        // The reply arrives in onApiResponse under id 1009.
        ApiRequests.getInstance().getContentBanner(activity, this, 1009, mode);


        AnalyticsEvent event = new AnalyticsEvent();
        // The timestamp comes from AppUtils.clearMediaPickerStamp.
        event.setTimestamp(AppUtils.clearMediaPickerStamp());
        event.setItemId(item.optString("id"));
        event.setCid(item.optString("cid"));
        event.setAction("1");
        event.setRemarks("");
        ChatStore.getInstance(activity).recordEvent(event, null);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onError2(int requestId, String errorCode) {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

}
