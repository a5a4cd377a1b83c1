/*
 * Holds six view references for the layout R.layout.switch_pack_success_popup and inflates that
 * layout through the binding runtime. Subclasses fill the fields through the protected
 * constructor, and BottomSheetBindingImpl is one such subclass. The inflate overloads return the
 * runtime's binding for this layout cast to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class SheetHeaderBinding extends ViewDataBinding {
    @NonNull
    public final CustomTextView labelText;
    @NonNull
    public final AppCompatImageView iconImage;
    @NonNull
    public final LinearLayout headerLayout;
    @NonNull
    public final CustomTextView subtitleText;
    @NonNull
    public final ShapeableImageView shapeImage;
    @NonNull
    public final CustomTextView titleText;

    /**
     * BottomSheetBindingImpl's positional casts follow this argument order. For example, its slot
     * 6 becomes labelText, slot 2 becomes iconImage and slot 1 becomes shapeImage.
     */
    protected SheetHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, CustomTextView labelText, AppCompatImageView iconImage, LinearLayout headerLayout, CustomTextView subtitleText, ShapeableImageView shapeImage, CustomTextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.labelText = labelText;
        this.iconImage = iconImage;
        this.headerLayout = headerLayout;
        this.subtitleText = subtitleText;
        this.shapeImage = shapeImage;
        this.titleText = titleText;
    }

    @NonNull
    public static SheetHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default component registered through DataBindingUtil, if one was set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SheetHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only when the runtime's binding for this layout extends this class. When
        // attachToRoot is true and root is non-null, the inflated view is added to root.
        return (SheetHeaderBinding) ViewDataBinding.inflateInternal(inflater, R.layout.switch_pack_success_popup, root, attachToRoot, component);
    }
}
