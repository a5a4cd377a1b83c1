/*
 * Holds public final references to eleven views of a list layout: an input, two images, three
 * linear layouts, a title, a RecyclerView, a footer text and two plain View dividers. The
 * constructor assigns each one once. It declares no variables, so callers work with the views
 * directly.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ListLayoutBindingBase extends ViewDataBinding {
	// views
	public final CustomEditText input;
	public final ImageView imageStart;
	public final ImageView imageEnd;
	public final LinearLayout layoutTop;
	public final LinearLayout layoutBottom;
	public final CustomTextView textTitle;
	public final RecyclerView list;
	public final LinearLayout layoutFooter;
	public final CustomTextView textFooter;
	/**
	 * The dividers are typed as plain View, so only View methods are available without a cast.
	 */
	public final View divider1;
	public final View divider2;
	
	/**
	 * Each argument goes straight into its field. Several parameters share a type, such as the
	 * LinearLayouts and the two dividers, so a swapped argument would go unnoticed at compile
	 * time.
	 */
	protected ListLayoutBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
			CustomEditText input, ImageView imageStart, ImageView imageEnd, LinearLayout layoutTop,
			LinearLayout layoutBottom, CustomTextView textTitle, RecyclerView list, LinearLayout layoutFooter,
			CustomTextView textFooter, View divider1, View divider2) {
		super(_bindingComponent, _root, _localFieldCount);
		this.input = input;
		this.imageStart = imageStart;
		this.imageEnd = imageEnd;
		this.layoutTop = layoutTop;
		this.layoutBottom = layoutBottom;
		this.textTitle = textTitle;
		this.list = list;
		this.layoutFooter = layoutFooter;
		this.textFooter = textFooter;
		this.divider1 = divider1;
		this.divider2 = divider2;
	}
	
}
