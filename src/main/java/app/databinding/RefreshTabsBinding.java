/*
 * Abstract binding exposing a divider, a custom swipe-to-refresh view, a TabLayout, a title and a
 * ViewPager2, with static inflate methods for the layout it names. TabsPagerBinding in this
 * document fills these fields from its mapped views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomSwipeToRefresh;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class RefreshTabsBinding extends ViewDataBinding {


    protected RefreshTabsBinding(Object component, View root, int version, View dividerView, CustomSwipeToRefresh swipeRefresh, TabLayout tabLayout, CustomTextView titleText, ViewPager2 viewPager) {
        super(component, root, version);
        this.dividerView = dividerView;
        this.swipeRefresh = swipeRefresh;
        this.tabLayout = tabLayout;
        this.titleText = titleText;
        this.viewPager = viewPager;
    }

    public final View dividerView;
    public final CustomSwipeToRefresh swipeRefresh;
    public final TabLayout tabLayout;
    public final CustomTextView titleText;
    public final ViewPager2 viewPager;

    public static RefreshTabsBinding inflate(LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }

    /**
     * Inflates with no parent and attachToRoot false, so the caller must add the returned
     * binding's root to a view hierarchy itself.
     */
    public static RefreshTabsBinding inflate(LayoutInflater inflater, Object component) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_topup_buy_packs_pelnora, null, false, component);
    }

}
