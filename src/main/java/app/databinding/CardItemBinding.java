/*
 * Binds a layout whose RelativeLayout root holds a CardView, a loading indicator, an image, a
 * RecyclerView and two text views, and passes each of them to the CardImageListBinding
 * constructor. The public constructor has mapBindings walk the view tree into a seven-slot array.
 * The private constructor then casts those slots into the superclass arguments. The layout binds
 * no variables or observables, so invalidateAll, hasPendingBindings and executeBindings only set,
 * test and clear one dirty flag, and no view is ever written.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.AVLoadingIndicatorViewPro;
import com.pelnora.selfcare.controls.CustomTextView;

public class CardItemBinding extends CardImageListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    @NonNull
    private final RelativeLayout rootLayout;
    /**
     * Starts at -1 so the binding counts as pending from the start. invalidateAll then sets it to
     * 1, and executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;

    public CardItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        // Seven slots: slot 0 is the tagged root, and slots 1 to 6 are filled from sViewsWithIds,
        // which maps each view id to the slot index it lands in.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 7, sIncludes, sViewsWithIds));
    }

    private CardItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view, @NonNull Object[] bindings) {
        // Slot order differs from argument order, e.g. the CardView comes from slot 1 and the
        // loading indicator from slot 6. Each cast must stay paired with the slot its id maps to
        // in the static block.
        super(bindingComponent, view, 0, (CardView) bindings[1],
                (AVLoadingIndicatorViewPro) bindings[6],
                (ImageView) bindings[4],
                (RecyclerView) bindings[5],
                (CustomTextView) bindings[2],
                (CustomTextView) bindings[3]);

        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the plain tag that let mapBindings find the root. setRootTag then links the view
        // back to this binding so the binding can be looked up from the view.
        this.rootLayout.setTag(null);
        setRootTag(view);
        // Schedules a first pass through executeBindings; with no variables, that pass only resets
        // mDirtyFlags.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        // The flag is set under the lock before requestRebind schedules executeBindings, so
        // hasPendingBindings reports true from here until that pass clears it.
        requestRebind();
    }

    static {
        // Keys are view ids from the layout, and values are slot indices in the bindings array
        // given to the private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362467, 1);
        sViewsWithIds.put(2131364049, 2);
        sViewsWithIds.put(2131364150, 3);
        sViewsWithIds.put(2131362677, 4);
        sViewsWithIds.put(2131363627, 5);
        sViewsWithIds.put(2131362634, 6);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound.
        return false;
    }
}
