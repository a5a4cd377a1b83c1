/*
 * Holds final references to seven views of a row layout: a divider, a ConstraintLayout, an icon
 * and four CustomTextViews. A subclass finds them and passes them by position to the protected
 * constructor. That constructor forwards the standard binding arguments to ViewDataBinding before
 * storing each view.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class InfoRowBinding extends ViewDataBinding {

    @NonNull
    public final View divider;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final CustomTextView titleView;
    @NonNull
    public final CustomTextView subtitleView;
    @NonNull
    public final CustomTextView valueView;
    @NonNull
    public final CustomTextView actionView;

    /**
     * divider is typed as a plain View, so any view class fits it. Subclasses must keep the four
     * CustomTextView parameters in this order, since a swap still compiles.
     */
    protected InfoRowBinding(Object _bindingComponent, View _root, int _localFieldCount
        , View divider
        , ConstraintLayout rootLayout
        , ImageView iconView
        , CustomTextView titleView
        , CustomTextView subtitleView
        , CustomTextView valueView
        , CustomTextView actionView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.divider = divider;
        this.rootLayout = rootLayout;
        this.iconView = iconView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.valueView = valueView;
        this.actionView = actionView;
    }
}
