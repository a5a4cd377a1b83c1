/*
 * Shows a finite, non-looping pager of titled cards. setCards serialises the card list to JSON
 * with Gson, so every page reads a card by its serialised field names. Each page is 90% wide and
 * shows an image with a title strip below it. The strip takes its text from shorttext and can take
 * text and background colours from the item. Taps go to the listener from setOnItemClickListener.
 * When useBinding is true, a placeholder layout is returned instead.
 */
package app.slider;

import app.adapters.PromoAdapter3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.databinding.PlaceholderBinding;
import app.databinding.RoundedAvatarBaseBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import kotlin.text.StringsKt;

public final class TitledCardAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Keeps the list given to setCards; the pages read only the JSON copy in items.
     */
    private List cards;
    private JSONArray items;
    private View.OnClickListener itemClickListener;
    private boolean useBinding;
    private final int maxCount = Integer.MAX_VALUE;

    public TitledCardAdapter(Context context) {
        this.context = context;
        this.items = new JSONArray();
        this.cards = new ArrayList<>();
    }

    /**
     * Passes the card's avatarImage, which is tagged with the card's JSON item, and does nothing
     * if no listener is set.
     */
    private static void onCardClick(TitledCardAdapter adapter, Ref.ObjectRef holder, View view) {
        View.OnClickListener onClickListener = adapter.itemClickListener;
        if (onClickListener != null) {
            onClickListener.onClick(((RoundedAvatarBaseBinding) holder.element).avatarImage);
        }
    }

    /**
     * The cards are kept and shown as items, each card by its JSON names (img, shorttext, ...).
     */
    public final void setCards(ArrayList cards) throws JSONException {
        // Replaces the card list and rebuilds items, so both always come from the same call.
        this.cards = cards;
        // The Gson round trip turns each card object into a JSONObject keyed by its serialised
        // field names. A JSONException from parsing is passed on to the caller.
        this.items = new JSONArray(new Gson().toJson(cards));
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
    }

    public final void setOnItemClickListener(View.OnClickListener onClickListener) {
        this.itemClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // There is no looping here: the page count is the number of cards, and a null array counts
        // as zero.
        return this.items != null ? this.items.length() : 0;
    }

    @Override
    public float getPageWidth(int i) {
        // Each card takes 90% of the width, so the edge of the next card shows.
        return 0.9f;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        Ref.ObjectRef holder = new Ref.ObjectRef();
        if (this.useBinding) {
            holder.element = PlaceholderBinding.inflate(LayoutInflater.from(this.context));
            viewGroup.addView(((PlaceholderBinding) holder.element).getRoot(), 0);
            View view = ((PlaceholderBinding) holder.element).getRoot();
            return view;
        }
        // The binding is held in a Ref so the click lambda can reach it later.
        holder.element = RoundedAvatarBaseBinding.inflate(LayoutInflater.from(this.context));
        // The modulo is harmless here because position stays below length, but an empty array would still
        // divide by zero if a page were requested.
        JSONObject item = this.items.optJSONObject(position % this.items.length());
        // Falls back to "imgUrl" when "img" is empty or the text "null" in any letter case.
        String imgUrl = item.optString("img");
        if (TextUtils.isEmpty(imgUrl) || StringsKt.equals("null", imgUrl, true)) {
            imgUrl = item.optString("imgUrl");
        }

        ((RoundedAvatarBaseBinding) holder.element).avatarImage.setTag(item);
        ((RoundedAvatarBaseBinding) holder.element).avatarImage.getLayoutParams().height = AppUtils.scaleForScreenWidth(128, (Activity) this.context);

        ((RoundedAvatarBaseBinding) holder.element).avatarImage.setOnClickListener(clickedView -> onCardClick(this, holder, clickedView));

        // A non-empty URL is loaded as a rounded image. Otherwise "image_icon" is tried with
        // automatic disk caching, and with neither nothing is loaded.
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoader.loadRoundedImage(context, imgUrl, ((RoundedAvatarBaseBinding) holder.element).avatarImage, R.drawable.dummy_banner);
        } else {
            String bgImageUrl = item.optString("image_icon");

            if (!TextUtils.isEmpty(bgImageUrl)) {

                ImageLoader.loadImageWithTransform(context, bgImageUrl, ((RoundedAvatarBaseBinding) holder.element).avatarImage, R.drawable.dummy_banner, DiskCacheStrategy.AUTOMATIC);
            }
        }

        ((RoundedAvatarBaseBinding) holder.element).nameText.setVisibility(View.VISIBLE);
        ((RoundedAvatarBaseBinding) holder.element).nameText.setText(item.optString("shorttext"));
        // The title text is set first, then the whole title strip is hidden when shorttext is
        // empty or the literal "null", so a "null" title never shows.
        if (TextUtils.isEmpty(item.optString("shorttext")) || StringsKt.equals("null", item.optString("shorttext"), true)) {
            ((RoundedAvatarBaseBinding) holder.element).contentLayout2.setVisibility(View.GONE);
        } else {
            ((RoundedAvatarBaseBinding) holder.element).contentLayout2.setVisibility(View.VISIBLE);
        }
        // Both colour strings must be in a form Color.parseColor accepts, such as "#RRGGBB",
        // because it throws on anything else.
        String TitleBgColor = item.optString("titlebgcolor");
        String TitleTextColor = item.optString("titletextcolor");
        if (!TextUtils.isEmpty(TitleTextColor)) {
            ((RoundedAvatarBaseBinding) holder.element).nameText.setTextColor(Color.parseColor(TitleTextColor));
        }
        // The half_color drawable is tinted with the title background colour and used as the
        // strip's background.
        if (!TextUtils.isEmpty(TitleBgColor)) {
            Drawable cardDrawable = ContextCompat.getDrawable(context, R.drawable.half_color);

            ((RoundedAvatarBaseBinding) holder.element).contentLayout2.setBackground(PromoAdapter3.tintDrawable(cardDrawable, Color.parseColor(TitleBgColor)));
        }


        // The root is added at index 0 and returned as the key that isViewFromObject matches by
        // identity.
        viewGroup.addView(((RoundedAvatarBaseBinding) holder.element).getRoot(), 0);
        View view = ((RoundedAvatarBaseBinding) holder.element).getRoot();
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
