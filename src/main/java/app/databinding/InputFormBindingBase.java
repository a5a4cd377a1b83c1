/*
 * Holds public final references to the seven views of the input form: two edit fields, an icon, a
 * container and three texts. The constructor assigns them once and the class keeps no other state.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class InputFormBindingBase extends ViewDataBinding {
	// views
	public final CustomEditText firstInput;
	public final CustomEditText secondInput;
	public final ImageView icon;
	public final LinearLayout container;
	public final CustomTextView titleText;
	public final CustomTextView subtitleText;
	public final CustomTextView footerText;
	
	/**
	 * Views are stored as passed. Three parameters share the CustomTextView type, so the caller
	 * must keep their order to land each text in the right field.
	 */
	protected InputFormBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
			CustomEditText firstInput, CustomEditText secondInput, ImageView icon, LinearLayout container,
			CustomTextView titleText, CustomTextView subtitleText, CustomTextView footerText) {
		super(_bindingComponent, _root, _localFieldCount);
		this.firstInput = firstInput;
		this.secondInput = secondInput;
		this.icon = icon;
		this.container = container;
		this.titleText = titleText;
		this.subtitleText = subtitleText;
		this.footerText = footerText;
	}
	
}
