/*
 * Supplies a ViewPager2 with a fixed count of pages, each a DataPacksSubListing fragment built
 * from the same tab array, the page position, the selection listener and a mode flag.
 */
package app.adapters;

import androidx.fragment.app.Fragment;

import ApiCallbacks.ActionListener3;

import com.pelnora.selfcare.rfgaemtns.DataPacksSubListing;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;

import androidx.viewpager2.adapter.FragmentStateAdapter;

public class BalanceTabPagerAdapter extends FragmentStateAdapter {

    /**
     * The same array goes to every page, and each page's position picks its part.
     */
    private final JSONArray tabItems;
    private final int pageCount;
    private final ActionListener3 selectionListener;
    private boolean alternateMode = false;

    public BalanceTabPagerAdapter(Fragment fragment,
                                  int pageCount,
                                  JSONArray tabItems,
                                  ActionListener3 selectionListener,
                                  int mode) {
        super(fragment);
        this.pageCount = pageCount;
        this.tabItems = tabItems;
        this.selectionListener = selectionListener;
        // Only a mode of 4 turns on alternate mode; every other value leaves it off.
        this.alternateMode = (mode == 4);
    }

    @Override
    public Fragment createFragment(int position) {
        AppLogger.logInfo("TabPositionn123", "pos:" + position);
        return DataPacksSubListing.newInstance(tabItems, position, selectionListener, alternateMode);
    }

    @Override
    public int getItemCount() {
        // The page count is fixed at construction and does not depend on the length of tabItems.
        return pageCount;
    }
}
