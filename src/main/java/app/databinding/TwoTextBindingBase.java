/*
 * Holds a primary and a secondary text view as public final fields, set once by the constructor.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class TwoTextBindingBase extends ViewDataBinding {
	// views
	public final CustomTextView primaryText;
	public final CustomTextView secondaryText;
	
	/**
	 * Both parameters share a type, so callers must pass primary before secondary.
	 */
	protected TwoTextBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
			CustomTextView primaryText, CustomTextView secondaryText) {
		super(_bindingComponent, _root, _localFieldCount);
		this.primaryText = primaryText;
		this.secondaryText = secondaryText;
	}
	
}
