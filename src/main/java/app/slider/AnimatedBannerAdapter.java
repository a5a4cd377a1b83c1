package app.slider;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.PagerAdapter;

import app.databinding.LottieBinding;
import app.databinding.PlaceholderBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;

public final class AnimatedBannerAdapter extends PagerAdapter {

    public static final AnimatedBannerCompanion Companion = new AnimatedBannerCompanion();

    private final Context context;
    private JSONArray items;
    private View.OnClickListener itemClickListener;
    private boolean useBinding;

    public static final class AnimatedBannerCompanion {

        private AnimatedBannerCompanion() {
        }
    }

    public AnimatedBannerAdapter(Context context) {
        this.context = context;
        this.items = new JSONArray();
    }

    private static void onLoadFailure(LottieBinding binding, Throwable th) {
        binding.animationView.pauseAnimation();
        AppLogger.logThrowable(th);
    }

    public final int getPageCount() {
        return this.items.length();
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
    }

    /** First page to show: the first item, in the middle of the looping count so both directions scroll. */
    public final int getStartPosition() {
        return startPosition(this.items.length());
    }

    /** The start page of a looping pager over count items (ImageBannerAdapter's too). */
    static int startPosition(int count) {
        if (count <= 1) {
            return 0;
        }
        int middle = Integer.MAX_VALUE / 2;
        return middle - middle % count;
    }

    public final void setItems(JSONArray items) {
        this.items = items;
    }

    public final void setOnItemClickListener(View.OnClickListener onClickListener) {
        this.itemClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // With more than one item the pager reports a huge count so it can loop endlessly
        return this.items.length() > 1 ? Integer.MAX_VALUE : this.items.length();
    }

    @Override
    public float getPageWidth(int i) {
        return 1.0f;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {

        // With binding on, a placeholder page is shown and the item data is never read.
        if (this.useBinding) {
            ViewDataBinding placeholder = PlaceholderBinding.inflate(LayoutInflater.from(this.context), viewGroup, false);
            viewGroup.addView(placeholder.getRoot());
            View view = placeholder.getRoot();
            return view;
        }

        // Inflating with the parent but without attaching keeps the layout params; the view is
        // added explicitly below.
        LottieBinding binding = LottieBinding.inflate(LayoutInflater.from(this.context), viewGroup, false);
        // The modulo maps the looping page index onto a real item; for example page 5 with two
        // items shows item 1. An empty array makes this divide by zero.
        final int itemIndex = position % this.items.length();
        JSONObject item = this.items.optJSONObject(itemIndex);
        String imageUrl = item != null ? item.optString("img_en") : null;
        // Language code "2" selects the alternative-language image
        if (StringsKt.equals("2", AppUtils.getLanguageCode(this.context), true)) {

            if (item != null) {
                imageUrl = item.optString("img_mm");
            }
        } else {

            if (item != null) {
                imageUrl = item.optString("img_en");
            }
        }
        String imgurl1 = imageUrl;
        String imgColor = item != null ? item.optString("bgcolor") : null;
        if (!TextUtils.isEmpty(imgColor)) {
            // Color.parseColor throws on a non-empty string it cannot parse, so a bad "bgcolor"
            // fails the whole page.
            binding.container.setBackgroundColor(Color.parseColor(imgColor));

            // The parsed colour is also kept as a tag under bg_color so other code can read it
            // from the view.
            binding.container.setTag(R.id.bg_color, Color.parseColor(imgColor));
        }

        try {
            // The wrapped index is written into the item itself so the click listener can read it
            // from the view tag; this mutates the shared JSON object. A null item is skipped, as
            // in the earlier lines.
            if (item != null) {
                item.put("position", itemIndex);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        binding.animationView.setTag(item);
        binding.animationView.setOnClickListener(this.itemClickListener);

        if (imgurl1 != null) {
            // ".json" URLs are animations, everything else is loaded as a plain image
            if (StringsKt.endsWith(imgurl1, ".json", false)) {
                binding.animationView.setAnimationFromUrl(imgurl1, imgurl1);
                // If the animation fails to load, onLoadFailure runs, which pauses the animation
                // and logs the error.
                binding.animationView.setFailureListener(th -> {
                    onLoadFailure(binding, th);
                });
            } else {
                ImageLoader.loadImageWithError(context, imgurl1, binding.animationView, R.drawable.dummy_rectangle);
            }
        }

        viewGroup.addView(binding.getRoot());
        View view = binding.getRoot();
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

}
