/*
 * Concrete binding for a two-text layout. mapBindings fills a 3-slot array, and the private
 * constructor casts it into the base fields, with the root ConstraintLayout in slot 0 serving as
 * container. No variables or observables exist, so the dirty flags only track one pending empty
 * rebind pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.pelnora.selfcare.controls.CustomTextView;

public class TextPairBindingImpl extends TextPairBinding2   {

    @Nullable
    private static final IncludedLayouts includedLayouts;

    /**
     * Maps two view ids to slots 1 and 2. The root takes slot 0.
     */
    @Nullable
    private static final SparseIntArray viewIdIndex;
    static {
        includedLayouts = null;
        viewIdIndex = new SparseIntArray();
        viewIdIndex.put(2131363304, 1);
        viewIdIndex.put(2131361899, 2);
    }

    /**
     * -1L keeps a new binding pending. invalidateAll sets the value to 1L, and executeBindings
     * resets it to 0.
     */
    private long dirtyFlags = -1L;

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    public TextPairBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includedLayouts, viewIdIndex));
    }
    private TextPairBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 becomes primaryText and slot 1 becomes secondaryText, so the map's first entry
        // feeds the second text field.
        super(bindingComponent, root,
                        0,
                        (CustomTextView) bindings[2],
                        (ConstraintLayout) bindings[0],
                        (CustomTextView) bindings[1]);

        // container is the root, so its tag is the one cleared before setRootTag stores this
        // binding.
        this.container.setTag(null);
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
