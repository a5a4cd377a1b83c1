package app.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelnora.selfcare.rfgaemtns.Parent;

import java.util.List;

/**
 * Pager of the buy-packs, my-packs and redeem tabs: FragmentTitleAdapter's pages, each a Parent
 * fragment next to its tab title, under the names these screens call.
 */
public class BuyPacksTabsAdapter extends FragmentTitleAdapter {

    public BuyPacksTabsAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    public Parent getFragment(int position) {
        return (Parent) createFragment(position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Parent> getFragments() {
        return super.getFragments();
    }

    public String getPageTitle(int position) {
        return getTitle(position);
    }

    /** Drops every page; the caller notifies the pager. */
    public void clear() {
        clearItems();
    }
}
