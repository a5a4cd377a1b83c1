/*
 * Holds final references to the eight views of the banner list layout. The constructor sets them
 * once and callers read them as public fields. It hands the binding component, root and
 * observable-field count to ViewDataBinding and keeps no other state.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.AVLoadingIndicatorView;
import com.pelnora.selfcare.controls.BannersViewPager;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.DynamicCustomizedBanners;
import com.pelnora.selfcare.controls.PagerDots;

public abstract class BannerListBindingBase extends ViewDataBinding {
	// views
	public final DynamicCustomizedBanners banners;
	public final PagerDots pagerDots;
	public final AVLoadingIndicatorView loader;
	public final RecyclerView recyclerView;
	public final AppCompatImageView icon;
	public final CustomTextView title;
	public final CustomTextView subtitle;
	public final BannersViewPager viewPager;
	
	/**
	 * Stores each view exactly as passed, with no checks. The subclass decides which bindings slot
	 * feeds which parameter, so a wrong slot shows up as the wrong view in a field.
	 */
	protected BannerListBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
			DynamicCustomizedBanners banners, PagerDots pagerDots, AVLoadingIndicatorView loader,
			RecyclerView recyclerView, AppCompatImageView icon, CustomTextView title, CustomTextView subtitle,
			BannersViewPager viewPager) {
		// The super call must come first. It receives the observable-field count, which
		// BannerListBinding passes as 0.
		super(_bindingComponent, _root, _localFieldCount);
		this.banners = banners;
		this.pagerDots = pagerDots;
		this.loader = loader;
		this.recyclerView = recyclerView;
		this.icon = icon;
		this.title = title;
		this.subtitle = subtitle;
		this.viewPager = viewPager;
	}
	
}
