/*
 * Runs a ViewPager of banner images that loops when there is more than one item. getCount then
 * reports Integer.MAX_VALUE, and instantiateItem wraps each page position onto an index in the
 * JSONArray from setItems. getStartPosition uses AnimatedBannerAdapter.startPosition so paging
 * starts on the first item, far from either end. Each page is a rounded image tagged with its JSON
 * item, and taps go to the listener from setOnItemClickListener. When useBinding is true, every
 * page is a placeholder layout and no item is read.
 */
package app.slider;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.databinding.PlaceholderBinding;
import app.databinding.RoundedAvatarBaseBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import kotlin.jvm.internal.Ref;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.text.StringsKt;

public final class ImageBannerAdapter extends PagerAdapter {

    public static final ImageBannerCompanion Companion = new ImageBannerCompanion();

    private final Context context;
    private JSONArray defaultItems;
    private JSONArray items;
    private View.OnClickListener itemClickListener;
    /**
     * Set through setUseBinding; when true, instantiateItem returns placeholder pages instead of
     * banners.
     */
    private boolean useBinding;

    public static final class ImageBannerCompanion {

        private ImageBannerCompanion() {
        }
    }

    public ImageBannerAdapter(Context context) {
        this.context = context;
        this.defaultItems = new JSONArray();
        this.items = new JSONArray();
    }

    /**
     * Passes the page's avatarImage, which carries the JSON item as its tag, rather than the view
     * argument. With no listener set the tap is ignored.
     */
    private static void onItemClick(ImageBannerAdapter adapter, Ref.ObjectRef holder, View view) {
        View.OnClickListener onClickListener = adapter.itemClickListener;
        if (onClickListener != null) {
            onClickListener.onClick(((RoundedAvatarBaseBinding) holder.element).avatarImage);
        }
    }

    public final int getPageCount() {
        return this.items.length();
    }

    /** First page to show: the first item, in the middle of the looping count so both directions scroll. */
    public final int getStartPosition() {
        return AnimatedBannerAdapter.startPosition(this.items.length());
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
    }

    public final void setItems(JSONArray items) {
        this.items = items;
    }

    public final void setOnItemClickListener(View.OnClickListener onClickListener) {
        this.itemClickListener = onClickListener;
    }

    public final void setUseBinding(boolean useBinding) {
        this.useBinding = useBinding;
    }

    /**
     * With zero or one item the real length is returned, so a single banner does not loop.
     */
    @Override
    public int getCount() {
        // With more than one item the pager reports a huge count so it can loop endlessly
        return this.items.length() > 1 ? Integer.MAX_VALUE : this.items.length();
    }

    /**
     * With two or more items each page is 95% of the pager's width, so part of the next banner
     * shows beside it. A single item fills the width. Any exception is logged and the PagerAdapter
     * default is returned.
     */
    @Override
    public float getPageWidth(int i) {
        try {
            JSONArray jSONArray = this.items;
            return jSONArray != null && jSONArray.length() > 1 ? 0.95f : 1.0f;
        } catch (Exception e) {
            AppLogger.logException(e);
            return super.getPageWidth(i);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // The binding is kept in a Ref so the click lambda can still reach it after this method
        // returns.
        Ref.ObjectRef holder = new Ref.ObjectRef();
        if (this.useBinding) {
            holder.element = PlaceholderBinding.inflate(LayoutInflater.from(this.context));
            // Index 0 puts the page first among the pager's children.
            viewGroup.addView(((PlaceholderBinding) holder.element).getRoot(), 0);
            View view = ((PlaceholderBinding) holder.element).getRoot();
            return view;
        }
        holder.element = RoundedAvatarBaseBinding.inflate(LayoutInflater.from(this.context));
        // items must be non-empty here. With 3 items the start page is 1073741823, which wraps to
        // index 0, and 1073741824 wraps to index 1.
        int itemIndex = position % this.items.length();
        JSONObject item = this.items.optJSONObject(itemIndex);
        // Falls back to "imgUrl" when "img" is empty or the literal text "null" in any letter
        // case.
        String imgurl = item.optString("img");
        if (TextUtils.isEmpty(imgurl) || StringsKt.equals("null", imgurl, true)) {
            imgurl = item.optString("imgUrl");
        }
        ((RoundedAvatarBaseBinding) holder.element).avatarImage.setTag(item);
        ((RoundedAvatarBaseBinding) holder.element).avatarImage.getLayoutParams().height = AppUtils.scaleForScreenWidth(128, (Activity) this.context);
        ((RoundedAvatarBaseBinding) holder.element).avatarImage.setOnClickListener(clickedView -> onItemClick(this, holder, clickedView));

        // The main URL is loaded rounded with dummy_banner as its drawable. When it is empty,
        // "image_icon" is loaded with automatic disk caching instead. If both are empty, no load
        // starts.
        if (!TextUtils.isEmpty(imgurl)) {
            ImageLoader.loadRoundedImage(context, imgurl, ((RoundedAvatarBaseBinding) holder.element).avatarImage, R.drawable.dummy_banner);
        } else {
            String bgImageUrl = item.optString("image_icon");
            if (!TextUtils.isEmpty(bgImageUrl)) {

                ImageLoader.loadImageWithTransform(context, bgImageUrl, ((RoundedAvatarBaseBinding) holder.element).avatarImage, R.drawable.dummy_banner, DiskCacheStrategy.AUTOMATIC);
            }
        }


        // The returned root is also the key that isViewFromObject compares and destroyItem
        // removes.
        viewGroup.addView(((RoundedAvatarBaseBinding) holder.element).getRoot(), 0);
        View view = ((RoundedAvatarBaseBinding) holder.element).getRoot();
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
