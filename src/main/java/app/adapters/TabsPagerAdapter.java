/*
 * Holds fragment instances and their tab titles in two lists kept in step by index, and hands the
 * stored fragment to ViewPager2 when it asks for a position.
 */
package app.adapters;

import androidx.fragment.app.Fragment;

import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Class TabsPagerAdapter, which serves fragments to swipeable views
 *
 **/
public class TabsPagerAdapter extends FragmentStateAdapter {

    private final List fragments = new ArrayList<>();
    private List titles = new ArrayList<>();
    private List cache = new ArrayList<>();


    public TabsPagerAdapter(Fragment activity) {
        super(activity);
    }

    public String getTitle(int position) {
        return (String) titles.get(position);
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance rather than a new one each call.
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getItemCount() {
        if (fragments.isEmpty()) {
            return 0;
        }
        return fragments.size();
    }

    /**
     * Appends to both lists together so getTitle(i) names the fragment at createFragment(i). The
     * adapter is not notified.
     */
    public void addTab(Parent fragment, String label) {

        fragments.add(fragment);
        titles.add(label);
    }

    public void clearTabs() {
        try {
            fragments.clear();
            // titles is cleared with fragments so the indexes stay paired.
            titles.clear();
            cache.clear();
        } catch (Exception exp) {
            AppLogger.logException(exp);
        }
    }

    public List getFragments() {
        return fragments;
    }
}
