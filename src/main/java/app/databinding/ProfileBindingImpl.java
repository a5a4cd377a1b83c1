/*
 * Binds a profile layout to ProfileBinding2. A table maps thirteen ids to slots 1 to 13, and
 * mapBindings fills a fourteen-slot array whose slot 0 is the root ConstraintLayout. The private
 * constructor casts each slot into the parent's parameter order, clears the root tag, registers on
 * the root and calls invalidateAll. No variables or observed fields are declared, so each binding
 * pass only resets mDirtyFlags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.pelnora.selfcare.controls.CustomTextView;

public class ProfileBindingImpl extends ProfileBinding2  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // For example, R.id.img_user maps to slot 4, which the private constructor casts to
        // CircleImageView and stores as avatarImage.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.card_app_logo, 1);
        sViewsWithIds.put(R.id.img_logo, 2);
        sViewsWithIds.put(R.id.card_view, 3);
        sViewsWithIds.put(R.id.img_user, 4);
        sViewsWithIds.put(R.id.btnstamp, 5);
        sViewsWithIds.put(R.id.img_share, 6);
        sViewsWithIds.put(R.id.val_lblUserName, 7);
        sViewsWithIds.put(R.id.lblDate, 8);
        sViewsWithIds.put(R.id.val_lblLoginName, 9);
        sViewsWithIds.put(R.id.val_lblLoginEmail, 10);
        sViewsWithIds.put(R.id.list_content, 11);
        sViewsWithIds.put(R.id.recycler_edit_profile, 12);
        sViewsWithIds.put(R.id.lbl_version_no, 13);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public ProfileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Fourteen slots: the root at 0 plus the thirteen ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ProfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow ProfileBinding2's order, not slot order. For example, statusText, the
        // last argument, comes from slot 1, and nameText comes from slot 11.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[2]
            , (ConstraintLayout) bindings[9]
            , (FrameLayout) bindings[3]
            , (ImageView) bindings[8]
            , (ImageView) bindings[12]
            , (ImageView) bindings[10]
            , (CircleImageView) bindings[4]
            , (RecyclerView) bindings[13]
            , (CustomTextView) bindings[11]
            , (CustomTextView) bindings[7]
            , (CustomTextView) bindings[5]
            , (CustomTextView) bindings[6]
            , (CustomTextView) bindings[1]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // The root comes from slot 0, and its tag is cleared once mapping is done.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Must follow every field assignment, because it requests the first rebind.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True until the first pass, since the flags start as all ones.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x1 is the only mapped flag.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions, so the pass only clears the flags under the lock.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/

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
