/*
 * Declares the nine view fields of the detailed bottom-sheet layout and the static factories that
 * inflate it. Both inflate methods end in ViewDataBinding.inflateInternal with
 * R.layout.switch_pack_detailed_view and cast the result to this type, so callers get a binding
 * with its view fields already filled. The constructor only stores views; no variables or shared
 * state live here.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class BottomSheetBindingBase extends ViewDataBinding {
	// views
	public final RelativeLayout container;
	public final CustomTextView title;
	public final ConstraintLayout contentLayout;
	public final AppCompatImageView icon;
	public final LinearLayout detailsContainer;
	public final CustomTextView subtitle;
	public final CustomTextView amount;
	public final ShapeableImageView photo;
	public final CustomTextView footer;
	
	/**
	 * Each view is stored unchanged. The caller owns the mapping from bindings slots to these
	 * parameters.
	 */
	protected BottomSheetBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
			RelativeLayout container, CustomTextView title, ConstraintLayout contentLayout,
			AppCompatImageView icon, LinearLayout detailsContainer, CustomTextView subtitle, CustomTextView amount,
			ShapeableImageView photo, CustomTextView footer) {
		// The super call sets the root and the observable-field count before any field is
		// assigned.
		super(_bindingComponent, _root, _localFieldCount);
		this.container = container;
		this.title = title;
		this.contentLayout = contentLayout;
		this.icon = icon;
		this.detailsContainer = detailsContainer;
		this.subtitle = subtitle;
		this.amount = amount;
		this.photo = photo;
		this.footer = footer;
	}
	
	/**
	 * Three-argument form. It forwards to the four-argument form with a null component.
	 */
	public static BottomSheetBindingBase inflate(LayoutInflater inflater,
			ViewGroup container, boolean attachToParent) {
		DataBindingUtil.getDefaultComponent();
		return inflate(inflater, container, attachToParent, null);
	}
	
	public static BottomSheetBindingBase inflate(LayoutInflater inflater,
			ViewGroup container, boolean attachToParent,
			Object component) {
		// When attachToParent is true, the inflated root is added to container. The cast throws
		// ClassCastException if the returned binding is not a BottomSheetBindingBase.
		return (BottomSheetBindingBase) ViewDataBinding
				.inflateInternal(inflater, R.layout.switch_pack_detailed_view, container, attachToParent, component);
	}
	
}
