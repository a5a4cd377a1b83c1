/*
 * Builds a horizontal scroll row without a scroll bar and fills it from a JSON array of banners.
 * setup must run before getView or setItems, because it creates the scroll view and the inner row
 * they use. Each setItems call clears the row and adds one image per JSON object in the array,
 * skipping entries that are not objects. Each image loads the banner's "img" with a placeholder,
 * and a tap hands that banner's JSON to the listener.
 */
package com.pelnora.selfcare.controls;

import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A row of banner images that scrolls sideways (getView is the row): setItems shows one image per
 * banner ("img") and a tap hands that banner's JSON to the click listener.
 */
public class BannerScroller {

    /**
     * setItems always passes null as extra.
     */
    public interface OnBannerClickListener {
        void onBannerClick(JSONObject banner, Object extra);
    }

    private final Activity activity;
    private HorizontalScrollView scrollView;
    private LinearLayout row;
    private OnBannerClickListener listener;

    public BannerScroller(Activity activity) {
        this.activity = activity;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    public void setup() {
        scrollView = new HorizontalScrollView(activity);
        // as high as the container the caller sizes for the row, so the pictures take its height
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        scrollView.setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The row wraps its width so it can grow wider than the screen and scroll, while filling
        // the height.
        scrollView.addView(row, new HorizontalScrollView.LayoutParams(
                HorizontalScrollView.LayoutParams.WRAP_CONTENT, HorizontalScrollView.LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return scrollView;
    }

    public void setItems(JSONArray banners) {
        // Clearing first means that null or an empty array leaves an empty row.
        row.removeAllViews();
        if (banners == null) {
            return;
        }
        // An 8 dp gap after each image, rounded: at density 2.75 it is 22 px.
        int gap = Math.round(8 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < banners.length(); i++) {
            JSONObject banner = banners.optJSONObject(i);
            if (banner == null) {
                continue;
            }
            ImageView image = new ImageView(activity);
            // With adjustViewBounds and a wrapped width, each image's width follows its aspect
            // ratio at the row's height.
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMarginEnd(gap);
            row.addView(image, params);
            ImageLoader.loadImageOrPlaceholder(activity, banner.optString("img"), image, R.drawable.dummy_banner);
            // The listener field is read at tap time, so a listener set after setItems still gets
            // the taps.
            image.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onBannerClick(banner, null);
                }
            });
        }
    }
}
