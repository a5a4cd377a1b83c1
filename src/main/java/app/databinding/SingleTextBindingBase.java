/*
 * Holds a container LinearLayout and one text view as public final fields, assigned once by the
 * constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class SingleTextBindingBase extends ViewDataBinding {
	// views
	public final LinearLayout container;
	public final CustomTextView title;
	
	/**
	 * Both views are stored unchanged. SingleTextBinding passes its root view as container.
	 */
	protected SingleTextBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
			LinearLayout container, CustomTextView title) {
		super(_bindingComponent, _root, _localFieldCount);
		this.container = container;
		this.title = title;
	}
	
}
