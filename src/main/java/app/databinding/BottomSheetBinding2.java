/*
 * Holds typed references to six views of a bottom-sheet layout and creates them by inflating that
 * layout through the data binding runtime. A concrete subclass supplies the views to the protected
 * constructor, and callers obtain an instance only through the inflate methods, which return the
 * runtime's binding for the layout cast to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.custombottomsheet.CustomBottomSheetLayout;
import com.google.android.material.imageview.ShapeableImageView;

public abstract class BottomSheetBinding2 extends ViewDataBinding {
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final AppCompatImageView backImage;
    @NonNull
    public final RecyclerView itemList;
    @NonNull
    public final CustomBottomSheetLayout sheet;
    @NonNull
    public final ShapeableImageView avatarImage;

    /**
     * Each argument is stored in the field of the same name. Subclasses pass views by position, so
     * changing the parameter order would put the wrong view in a field, with no compile error when
     * the types match.
     */
    protected BottomSheetBinding2(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout container, ConstraintLayout contentLayout, AppCompatImageView backImage, RecyclerView itemList, CustomBottomSheetLayout sheet, ShapeableImageView avatarImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.contentLayout = contentLayout;
        this.backImage = backImage;
        this.itemList = itemList;
        this.sheet = sheet;
        this.avatarImage = avatarImage;
    }

    @NonNull
    public static BottomSheetBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with the default component that has been
        // registered through DataBindingUtil, if any.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BottomSheetBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast holds only when the binding the runtime creates for this layout extends this
        // class. When attachToRoot is true and root is non-null, the inflated view is added to
        // root.
        return (BottomSheetBinding2) ViewDataBinding.inflateInternal(inflater, R.layout.switch_packs_bottom_sheet_dialog, root, attachToRoot, component);
    }
}
