/*
 * Fills a ViewPager with promo pages from a JSONArray, one data-bound layout per item.
 * instantiateItem sets the header, the HTML short description, the button text and an icon. When
 * longdesc is an array, it also appends one inflated row per entry. All pages share one click
 * listener on the button text, and the page view itself is the pager key.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;

import app.databinding.ListItemBinding;

import com.facebook.FacebookSdk;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoPagerAdapter extends PagerAdapter {

    /**
     * Never null: setItems swaps a null input for an empty array, so getCount returns 0 rather
     * than throwing.
     */
    private JSONArray items = new JSONArray();
    private View.OnClickListener clickListener = null;

    private final Context context;

    public PromoPagerAdapter(Context context) {
        this.context = context;
    }

    private void addDescriptionViews(JSONArray descriptionArray, ListItemBinding listItemBinding) {
        try {
            for (int i = 0; i < descriptionArray.length(); i++) {
                JSONObject jsonObject = descriptionArray.getJSONObject(i);
                View descriptionView = View.inflate(context, R.layout.activity_row_item_promo_description, null);
                String description = jsonObject.optString("title").trim();
                // Both reads use the same key, so an empty title stays empty.
                if (TextUtils.isEmpty(description))
                    description = jsonObject.optString("title").trim();
                ((TextView) descriptionView.findViewById(R.id.subHeadingText)).setText(description);
                ImageView imgPromo = descriptionView.findViewById(R.id.icView);
                String imageUrl = jsonObject.optString("imageicon").trim();
                // Only values starting with "http" are loaded; anything else leaves the row icon
                // as the layout defines it.
                if (imageUrl.startsWith("http") || imageUrl.startsWith("https"))
                    ImageLoader.loadImageWithError(context, imageUrl, imgPromo, R.drawable.st_image_approved);
                // Rows are appended in array order, so the first entry appears at the top.
                listItemBinding.rowLayout.addView(descriptionView);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setItems(JSONArray items) {
        if (items == null) {
            this.items = new JSONArray();
        } else
            this.items = items;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE forces every page to be rebuilt on notifyDataSetChanged after setItems.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
               LayoutInflater inflater = (LayoutInflater) FacebookSdk.getApplicationContext().
                                         getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the view is attached only by the addView below.
        ListItemBinding listItemBinding =  DataBindingUtil.inflate(inflater, R.layout.onboarding_item, null, false);

        try{
            JSONObject jsonObject = items.getJSONObject(position);

            listItemBinding.subtitleText.setText(jsonObject.optString("headertitle"));
            // The short description is rendered as HTML with flag 0, so its markup shows as styled
            // text.
            listItemBinding.valueText.setText(HtmlCompat.fromHtml(jsonObject.optString("shordesc"),0));
            listItemBinding.titleText.setText(jsonObject.optString("btntext"));
            String imageUrl = jsonObject.optString("image").trim();
            if (imageUrl.startsWith("http") || imageUrl.startsWith("https"))
                ImageLoader.loadImageWithError(context, imageUrl, listItemBinding.iconImage, R.drawable.st_image_approved);

            // A longdesc given as a string or any other type is ignored and no rows are added.
            if (jsonObject.opt("longdesc") instanceof  JSONArray) {
                JSONArray descriptionArray = jsonObject.getJSONArray("longdesc");
                addDescriptionViews(descriptionArray,listItemBinding);
            }


        // Every page's button text uses the same listener, with no tag to tell pages apart.
        listItemBinding.titleText.setOnClickListener(clickListener);
        // The view is appended to the container; the pager orders pages itself.
        container.addView(listItemBinding.getRoot());
    } catch (Exception e) {
        AppLogger.logException(e);
    }
        // The root is returned even if binding failed, and in that case it was never added to the
        // container.
        return listItemBinding.getRoot();
}

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
