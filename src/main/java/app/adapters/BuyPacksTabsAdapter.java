package app.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pelnora.selfcare.rfgaemtns.Parent;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of the buy-packs, my-packs and redeem tabs: each page is a Parent fragment held in order
 * next to its tab title.
 */
public class BuyPacksTabsAdapter extends FragmentStateAdapter {

    private final List<Parent> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public BuyPacksTabsAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    public void addFragment(Parent fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public Parent getFragment(int position) {
        return fragments.get(position);
    }

    public List<Parent> getFragments() {
        return fragments;
    }

    public String getPageTitle(int position) {
        return titles.get(position);
    }

    /** Drops every page; the caller notifies the pager. */
    public void clear() {
        fragments.clear();
        titles.clear();
    }
}
