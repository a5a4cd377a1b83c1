/*
 * Exposes a LinearLayout, a plain View, a RecyclerView, a TabLayout, a ViewPager2 and two text
 * views of the fragment_packs_listing layout. inflate() and inflateWith() always inflate that
 * resource without a parent, so the caller attaches the returned root itself.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.selvifen.controlsmodule.CustomTextView;
import com.google.android.material.tabs.TabLayout;

import com.pelnora.selfcare.R;

public abstract class TabPagerBinding extends androidx.databinding.ViewDataBinding {
    public final LinearLayout container;
    public final View divider;
    public final RecyclerView recyclerView;
    public final TabLayout tabLayout;
    /**
     * titleText and subtitleText are different CustomTextView classes: this one uses the imported
     * class, the next the fully qualified one. They are not interchangeable.
     */
    public final CustomTextView titleText;
    public final com.pelnora.selfcare.controls.CustomTextView subtitleText;
    public final ViewPager2 viewPager;

    protected TabPagerBinding(Object component, View root, int fieldCount, LinearLayout container, View divider,
                              RecyclerView recyclerView, TabLayout tabLayout, CustomTextView titleText,
                              com.pelnora.selfcare.controls.CustomTextView subtitleText, ViewPager2 viewPager) {
        super(component, root, fieldCount);
        this.container = container;
        this.divider = divider;
        this.recyclerView = recyclerView;
        this.tabLayout = tabLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.viewPager = viewPager;
    }

    /**
     * Runs DataBindingUtil.getDefaultComponent() before inflating, then inflates with a null component and no parent.
     */
    public static TabPagerBinding inflate(LayoutInflater inflater) {
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        return inflateWith(inflater, null);
    }

    /**
     * Passes a null parent and attachToRoot false, so layout parameters on the layout's root
     * element are not resolved against a container. component goes through unchanged.
     */
    public static TabPagerBinding inflateWith(LayoutInflater inflater, Object component) {
        return (TabPagerBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater,
                R.layout.fragment_packs_listing, null, false, component);
    }
}
