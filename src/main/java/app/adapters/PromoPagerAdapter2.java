/*
 * Feeds a ViewPager with promo pages built from a JSON array, each with a title, body text and an
 * action button that passes its promo object to a shared click listener. Each page view is itself
 * the key object the pager tracks, which isViewFromObject matches by identity.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoPagerAdapter2 extends PagerAdapter {

    private JSONArray items;
    private final Context activity;
    private View.OnClickListener clickListener;

    public PromoPagerAdapter2(Context activity) {
        this.items = new JSONArray();
        this.clickListener = null;
        this.activity = activity;
    }

    public void setItems(JSONArray items) {
        // A null array is stored as empty so getCount does not fail.
        if (null == items) {
            this.items = new JSONArray();
            return;
        }
        this.items = items;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }


    @Override
    public void destroyItem(ViewGroup vc, int position, Object obj) {
        try {
            vc.removeView((View) obj);
        } catch (Exception exp) {
            AppLogger.logException(exp);
        }
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is inflated for every page, with no reuse, and destroyItem removes it from
        // the pager again.
        View view = View.inflate(this.activity, R.layout.promo_item_layout, null);
        try {
            JSONObject obj = (JSONObject) items.get(position);
            TextView titleView = (CustomTextView) view.findViewById(R.id.title);
            TextView descView = (CustomTextView) view.findViewById(R.id.body);
            TextView actionView = (CustomTextView) view.findViewById(R.id.do_care_button);
            titleView.setText(obj.optString("title"));
            descView.setText(obj.optString("desc"));
            actionView.setText(obj.optString("action"));
            // The promo object goes in the button's tag so the listener can act on the page that
            // was tapped.
            actionView.setTag(obj);
            // The listener is read at page creation, so pages created earlier keep the old one.
            actionView.setOnClickListener(this.clickListener);
            container.addView(view, 0);
        } catch (Exception exp) {
            AppLogger.logException(exp);
        }
        return view;
    }


    @Override
    public int getItemPosition(Object object) {
        // The result is always POSITION_NONE (-2), so notifyDataSetChanged
        // recreates existing pages from the current items.
        return POSITION_NONE;
    }
}
