/*
 * Pages a ViewPager through groups of button cards. Each entry in pages is a JSONArray shown in a
 * two-column RecyclerView backed by a fresh ButtonCardAdapter. Each new page copies the current
 * click listener into its adapter, so setClickListener must be called before pages are built.
 * instantiateItem adds the page view to the container and returns that same view as the page key.
 * isViewFromObject compares the key by identity, and destroyItem removes the view.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import java.util.ArrayList;

import org.json.JSONArray;

public class GridPagerAdapter extends PagerAdapter {
    private final Context context;
    private int layoutRes;
    private View.OnClickListener clickListener = null;
    /**
     * Each element must be a JSONArray of card objects, because instantiateItem casts it as one.
     */
    private ArrayList pages;

    public GridPagerAdapter(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public void setPages(ArrayList pages) {
        // A null list is replaced by an empty one, so getCount reads 0.
        if (pages == null) {
            this.pages = new ArrayList();
        } else {
            this.pages = pages;
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // Each page is a two-column grid of button cards; -1 selects the default page layout
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        int i = this.layoutRes;
        // -1 means no layout was given, so the default pager layout is used.
        if (i == -1) {
            i = R.layout.button_card_pager;
        }
        View view = View.inflate(this.context, i, null);
        try {
            RecyclerView rvCards = (RecyclerView) view.findViewById(R.id.rv_cards);
            // With two columns, 5 cards make 3 rows and the last row has one card.
            rvCards.setLayoutManager(new GridLayoutManager(this.context, 2));
            rvCards.setNestedScrollingEnabled(false);
            ButtonCardAdapter adapter = new ButtonCardAdapter(this.context);
            adapter.setClickListener(this.clickListener);
            rvCards.setAdapter(adapter);
            // The adapter gets the page's array after it is attached, and notifyDataSetChanged
            // then makes it draw the cards.
            adapter.setItems((JSONArray) this.pages.get(position));
            adapter.notifyDataSetChanged();
            // The point view in the page layout is hidden on every page.
            view.findViewById(R.id.iv_point).setVisibility(View.GONE);
            collection.addView(view, 0);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        try {
            // The object is the view returned by instantiateItem, so removing it undoes the
            // addView call.
            container.removeView((View) view);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes pages be rebuilt from the current data on refresh.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // pages is null until setPages is called, so the pager shows no pages until then.
        if (this.pages == null) {
            return 0;
        }
        return this.pages.size();
    }
}
