/*
 * Pages a list of Parent fragments through ViewPager2 and keeps each page's title in a second
 * list. addParent appends to both lists together, so one index gives a page's fragment and its
 * title.
 */
package app.adapters;

import androidx.fragment.app.Fragment;

import com.pelnora.selfcare.rfgaemtns.Parent;

import java.util.ArrayList;
import java.util.List;

import androidx.viewpager2.adapter.FragmentStateAdapter;

public class ParentPagerAdapter extends FragmentStateAdapter {

    private List parents = new ArrayList();
    private List titles = new ArrayList<String>();

    public ParentPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public Fragment createFragment(final int position) {
        // Returns the stored instance rather than a new one; each Parent must be a Fragment or
        // this cast throws.
        return (Fragment) parents.get(position);
    }

    public int getItemCount() {
        if (parents.isEmpty()) return 0;
        return parents.size();
    }

    public void addParent(final Parent parent, final String title) {
        parents.add(parent);
        titles.add(title);
    }

    public Parent getParent(final int position) {
        return (Parent) parents.get(position);
    }

    public String getTitle(final int position) {
        return (String) titles.get(position);
    }
}
