/*
 * Holds a pin-entry layout's five views and a protected model variable for dialog data. The
 * constructor stores the views once. The model is left to subclasses, which must implement
 * setModel to accept it.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;
import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.pelnora.selfcare.dialogfragments.mpitesan.model.MPitesanOTPPinDialogModel;

public abstract class PinEntryBindingBase extends ViewDataBinding {
	// views
	public final RelativeLayout root;
	public final PinEntryEditText pinEntry;
	public final ImageView icon;
	public final CustomTextView text1;
	public final CustomTextView text2;
	// variables
	protected MPitesanOTPPinDialogModel pinDialogModel;
	
	/**
	 * Views are stored as passed. text1 and text2 share a type, so their order must match the
	 * caller's.
	 */
	protected PinEntryBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
			RelativeLayout root, PinEntryEditText pinEntry, ImageView icon, CustomTextView text1,
			CustomTextView text2) {
		super(_bindingComponent, _root, _localFieldCount);
		this.root = root;
		this.pinEntry = pinEntry;
		this.icon = icon;
		this.text1 = text1;
		this.text2 = text2;
	}
	
	/**
	 * Abstract, so each concrete binding decides how to store the model and whether to request a
	 * rebind.
	 */
	public abstract void setModel(MPitesanOTPPinDialogModel model);
	
}
