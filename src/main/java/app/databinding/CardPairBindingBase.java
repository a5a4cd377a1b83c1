/*
 * Keeps final references to a top card and a bottom card, their images and two text views. The
 * constructor assigns them once and callers read them directly. It holds no variables or mutable
 * state.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class CardPairBindingBase extends ViewDataBinding {
	// views
	public final ConstraintLayout cardTop;
	public final ConstraintLayout cardBottom;
	public final ImageView imageTop;
	public final ImageView imageBottom;
	public final CustomTextView text1;
	public final CustomTextView text2;
	
	/**
	 * Every argument is stored as given. A caller that swaps two parameters of the same type, such
	 * as cardTop and cardBottom, swaps which view each field names.
	 */
	protected CardPairBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
			ConstraintLayout cardTop, ConstraintLayout cardBottom, ImageView imageTop, ImageView imageBottom,
			CustomTextView text1, CustomTextView text2) {
		super(_bindingComponent, _root, _localFieldCount);
		this.cardTop = cardTop;
		this.cardBottom = cardBottom;
		this.imageTop = imageTop;
		this.imageBottom = imageBottom;
		this.text1 = text1;
		this.text2 = text2;
	}
	
}
