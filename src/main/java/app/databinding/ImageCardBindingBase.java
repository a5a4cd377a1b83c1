/*
 * Holds the single image view of the image card layout as a public final field, set once by the
 * constructor.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

public abstract class ImageCardBindingBase extends ViewDataBinding {
	// views
	public final AppCompatImageView image;
	
	/**
	 * The image is stored exactly as passed by the subclass.
	 */
	protected ImageCardBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
			AppCompatImageView image) {
		super(_bindingComponent, _root, _localFieldCount);
		this.image = image;
	}
	
}
