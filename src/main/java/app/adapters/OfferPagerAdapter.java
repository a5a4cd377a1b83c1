/*
 * Feeds a ViewPager whose pages each show one JSONArray of offers in a grid backed by a
 * PromoAdapter3. The mode, span count, row count and click listener are read only when
 * instantiateItem builds a page, so changing them reaches existing pages only after another
 * rebuild. getItemPosition returns POSITION_NONE, so each notifyDataSetChanged, including the one
 * in setPages, rebuilds the visible pages.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import java.util.ArrayList;

import org.json.JSONArray;

public class OfferPagerAdapter extends PagerAdapter {
    private final AppCompatActivity activity;

    private View.OnClickListener clickListener;
    /**
     * Each element must be a JSONArray; it is cast when its page is built.
     */
    private ArrayList pages;
    private int spanCount;
    private int mode;
    private int rowCount;
    private int layoutId;

    public OfferPagerAdapter(AppCompatActivity activity, int layoutId) {
        this.activity = activity;
        clickListener = null;
        this.layoutId = layoutId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    /**
     * A null list is replaced by an empty one, and the pager is notified of the change either way.
     */
    public void setPages(ArrayList pages) {
        if (pages == null) {
            this.pages = new ArrayList();
        } else {
            this.pages = pages;
        }
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the page view that instantiateItem returned; a failure is logged rather than
        // thrown.
        try {
            container.removeView((View) object);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    @Override
    public int getCount() {
        if (pages == null) {
            return 0;
        } else {
            return pages.size();
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A layoutId of -1 selects item_offer_pager; any layout used must contain the rv and
        // shimmer ids.
        View layout = View.inflate(activity, layoutId == -1 ? R.layout.item_offer_pager : layoutId, null);
        try {
            RecyclerView recyclerView = layout.findViewById(R.id.rv);
            // The grid column count is fixed at 3. The spanCount field is passed to the item
            // adapter's height below, and rowCount to its width.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));

            PromoAdapter3 adapter = new PromoAdapter3(activity, 17);
            adapter.setOnItemClickListener(clickListener);
            recyclerView.setAdapter(adapter);
            adapter.setItemWidth(rowCount);
            adapter.setItemHeight(spanCount);
            adapter.setLayoutMode(mode);
            adapter.setItems((JSONArray) pages.get(position));

            adapter.notifyDataSetChanged();

            // The shimmer placeholder is hidden once the grid has its items.
            layout.findViewById(R.id.shimmer).setVisibility(View.GONE);

            container.addView(layout, 0);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return layout;
    }

}
