/*
 * Builds ViewPager pages from a JSON array of guide items, each with an image, a heading and a
 * description. instantiateItem inflates a data-bound page and fills it when the array has an
 * object at that position. It sizes the thumbnail from the screen width and adds the page to the
 * pager, and destroyItem removes it. setItems swaps the array that getCount and instantiateItem
 * read.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;

import app.databinding.ImageTextBinding3;

import com.facebook.FacebookSdk;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;
import com.pelnora.selfcare.utils.AppLogger;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoPagerAdapter extends PagerAdapter {

    private JSONArray items = new JSONArray();
    private final Context context;

    public InfoPagerAdapter(Context context){
        this.context = context;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater =
                (LayoutInflater) FacebookSdk.getApplicationContext().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This fails fast with a NullPointerException if the system returns no inflater; it runs
        // outside the try, so that failure is not logged.
        Objects.requireNonNull(inflater);
        ImageTextBinding3 fbox = DataBindingUtil.inflate(inflater, R.layout.fragment_unlockguide_item, null, false);
        try{

            // optJSONObject returns null past the end of the array, and the page is then added
            // with its layout defaults.
            JSONObject item = items.optJSONObject(position);

            if(item!=null){
                ImageLoader.loadImageWithError(context, item.optString("img"), fbox.thumbnail, R.drawable.bg_package_square);

                // Scaled from screen width, and the cast requires the context to be an Pelnora
                // activity.
                fbox.thumbnail.getLayoutParams().width = AppUtils.scaleForScreenWidth(320, (Pelnora) context);
                fbox.thumbnail.getLayoutParams().height = AppUtils.scaleForScreenWidth(300, (Pelnora) context);

                // The layout params were changed in place, which does not schedule a new layout by
                // itself.
                fbox.thumbnail.requestLayout();
                // desc goes to titleText and heading goes to descriptionText.
                fbox.titleText.setText(item.optString("desc"));
                fbox.descriptionText.setText(item.optString("heading"));

            }

            container.addView(fbox.getRoot());
        }catch (Exception e){
            AppLogger.logException(e);
        }
        return fbox.getRoot();
    }

    @Override
    public int getCount() {
        // A null array counts as zero pages.
        return (items!=null ? items.length() : 0);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
