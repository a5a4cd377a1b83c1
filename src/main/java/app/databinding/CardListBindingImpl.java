/*
 * Builds a CardListBinding from a view tree. The public constructor maps views into a six-slot
 * array by ID, and the private one casts the slots into the base fields, tags the root and
 * requests a first rebind. Binding state is a single dirtyFlags value guarded by the object lock:
 * invalidateAll() sets it, executeBindings() clears it and hasPendingBindings() reports whether it
 * is nonzero. The layout has no variables or observable fields, so a rebind only resets the flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.AVLoadingIndicatorViewPro;
import com.pelnora.selfcare.controls.CustomTextView;

public class CardListBindingImpl extends CardListBinding {
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps a view ID to its slot in the bindings array. The five entries fill slots 1 to 5, and
     * slot 0 holds the root, which the private constructor casts to RelativeLayout.
     */
    private static final SparseIntArray viewIdMap;

    static {
        final SparseIntArray viewIntArray = new SparseIntArray();
        viewIntArray.put(2131362467, 1);
        viewIntArray.put(2131364049, 2);
        viewIntArray.put(2131364150, 3);
        viewIntArray.put(2131363627, 4);
        viewIntArray.put(2131362634, 5);
        viewIdMap = viewIntArray;
    }

    private final RelativeLayout rootLayout;
    /**
     * Zero means nothing to rebind. Any other value, including the -1 set in the constructor,
     * makes hasPendingBindings() return true.
     */
    private long dirtyFlags;

    public CardListBindingImpl(androidx.databinding.DataBindingComponent component, View root) {
        // 6 is the slot count: the root plus the five mapped views.
        this(component, root, androidx.databinding.ViewDataBinding.mapBindings(component, root, 6, includes, CardListBindingImpl.viewIdMap));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void invalidateAll() {
        // Sets the flag before requestRebind().
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private CardListBindingImpl(androidx.databinding.DataBindingComponent component, View root, Object[] bindings) {
        // Slot order is not field order: slot 5 becomes loadingIndicator and slot 4 recyclerView.
        // Changing the map without matching these casts hands a field the wrong view or throws
        // ClassCastException.
        super(component, root, 0, (CardView) bindings[1],
                (AVLoadingIndicatorViewPro) bindings[5], (RecyclerView) bindings[4], (CustomTextView) bindings[2],
                (CustomTextView) bindings[3]);
        dirtyFlags = -1;
        rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        // Attaches the binding before invalidateAll().
        setRootTag(root);
        invalidateAll();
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
