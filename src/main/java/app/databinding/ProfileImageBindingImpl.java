/*
 * Concrete binding for a profile-image layout with a RoundedImageView, a LinearLayout and a text
 * view. The public constructor has mapBindings collect these views into a 4-slot array. The
 * private constructor passes slots 1 to 3 to RoundedAvatarBaseBinding in that order. Slot 0, the
 * root RelativeLayout, is kept privately as rootLayout, and with no variables or observables the
 * dirty flags only track one pending empty rebind pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.RoundedImageView;

public class ProfileImageBindingImpl extends RoundedAvatarBaseBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;

    /**
     * Maps three view ids to slots 1 to 3. Slot 0 goes to the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362677, 1);
        sViewsWithIds.put(2131362985, 2);
        sViewsWithIds.put(2131364185, 3);
    }
    @NonNull
    private final RelativeLayout rootLayout;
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

    public ProfileImageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ProfileImageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Unlike most bindings in this package, the slots are passed in ascending order (1, 2, 3),
        // matching the parameter order.
        super(bindingComponent, root, 0
            , (RoundedImageView) bindings[1]
            , (LinearLayout) bindings[2]
            , (CustomTextView) bindings[3]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root tag that mapBindings consumed, before setRootTag links this binding to
        // root.
        this.rootLayout.setTag(null);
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
