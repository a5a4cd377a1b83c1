/*
 * Holds final references to two AppCompatImageViews, a CustomTextView and a RelativeLayout
 * container for an item layout. A subclass passes them by position to the protected constructor,
 * which stores them after initializing ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ItemBaseBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView leftIcon;
    @NonNull
    public final AppCompatImageView rightIcon;
    @NonNull
    public final CustomTextView titleText;
    @NonNull
    public final RelativeLayout container;

    /**
     * leftIcon and rightIcon share a type, so a subclass that swaps them still compiles but binds
     * the wrong view.
     */
    protected ItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppCompatImageView leftIcon
        , AppCompatImageView rightIcon
        , CustomTextView titleText
        , RelativeLayout container
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.titleText = titleText;
        this.container = container;
    }
}
