package app.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter responsible for providing fragments and their titles in a ViewPager2.
 *
 */
public class FragmentTitleAdapter extends FragmentStateAdapter {

    /**
     * List of fragments to be displayed in the ViewPager2.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    /**
     * List of titles corresponding to each fragment.
     */
    private final List<String> titles = new ArrayList<>();

    /**
     * Constructor for FragmentTitleAdapter.
     *
     * @param fragment The parent fragment that contains the ViewPager2.
     */
    public FragmentTitleAdapter(@NonNull Fragment fragment) {
        // Passes the hosting fragment to the ViewPager2 base adapter.
        super(fragment);
    }

    /**
     * Returns the title of the fragment at the given position.
     *
     * @param position The position of the fragment.
     * @return The title corresponding to the fragment.
     */
    public String getTitle(int position) {
        // Throws IndexOutOfBoundsException for a position past the added titles.
        return titles.get(position);
    }

    /**
     * Returns the fragment at the specified position.
     *
     * @param position The position of the fragment.
     * @return The fragment at the given position.
     */
    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance rather than a new one, so each fragment is reused.
        return fragments.get(position);
    }

    /**
     * Returns the number of fragments managed by this adapter.
     *
     * @return The total number of fragments.
     */
    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * Adds a fragment and its title to the adapter.
     *
     * @param fragment The fragment to be added.
     * @param title    The title corresponding to the fragment.
     */
    public void addFragment(Parent fragment, String title) {
        // Fragments and titles are added together, so index i in both lists refers to the same
        // page.
        fragments.add(fragment);
        titles.add(title);
    }

    /**
     * Clears all fragments and titles from the adapter.
     */
    public void clearItems() {
        try {
            // Does not notify the adapter; callers must refresh after clearing.
            fragments.clear();
            titles.clear();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Returns the list of fragments managed by this adapter.
     *
     * @return The list of fragments.
     */
    public List getFragments() {
        // Returns the live list; changes through it affect the adapter.
        return fragments;
    }
}
