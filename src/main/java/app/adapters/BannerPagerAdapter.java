/*
 * Builds ViewPager pages from a JSON array of banner objects. setBanners supplies the array, and
 * setOnBannerClickListener supplies one listener that every page shares. Each page tags its
 * clickable views with its position so that listener can tell banners apart. instantiateItem fills
 * a data-bound panel with the banner text, a formatted button label and an icon, and destroyItem
 * removes the page again.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;

import app.databinding.ImageTextPanelBinding;

import com.facebook.FacebookSdk;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerPagerAdapter extends PagerAdapter {

    private final Pelnora activity;

    private JSONArray         banners = new JSONArray();
    private View.OnClickListener clickListener = null;

    public BannerPagerAdapter(Context context){
        // The context must be an Pelnora activity, or this cast throws.
        this.activity = (Pelnora) context;
    }

    public void setBanners(JSONArray banners) {
        this.banners = banners;
    }

    public void setOnBannerClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater comes from the application context held by FacebookSdk, and the panel is
        // inflated with no parent, so it joins the pager only through the addView below.
        LayoutInflater inflater =
                (LayoutInflater) FacebookSdk.getApplicationContext().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ImageTextPanelBinding fbox = DataBindingUtil.inflate(inflater, R.layout.benefit_template_item, null, false);

        try{
            // getJSONObject throws for a position past the end or a non-object entry; the catch
            // logs it, and the root is returned without being added.
            JSONObject banner = banners.getJSONObject(position);

            fbox.titleView.setText(banner.optString("shorttext"));
            // The btntext value is inserted into the str_banner_action format string rather than
            // shown as is.
            String value = activity.getString(R.string.str_banner_action, banner.optString("btntext"));
            fbox.subtitleView.setText(value);
            fbox.container.setOnClickListener(clickListener);

            fbox.actionContainer.setOnClickListener(clickListener);
            // Both clickable views carry the position as their tag, which is how the shared
            // listener finds the banner.
            fbox.actionContainer.setTag(position);
            fbox.container.setTag(position);

            ImageLoader.loadImageWithError(activity, banner.optString("imageicon"), fbox.icon, R.drawable.bg_package_square);



            container.addView(fbox.getRoot());
        }catch (Exception e){
            AppLogger.logException(e);
        }
        return fbox.getRoot();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns POSITION_NONE so existing pages are recreated from the current banners.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return banners.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try{
            container.removeView((View) object);
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }
}
