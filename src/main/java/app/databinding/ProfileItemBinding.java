/*
 * Fills ProfileBinding from a 29-slot array built by mapBindings. The root ConstraintLayout at
 * slot 0 becomes cardOne, and 28 id-mapped views fill slots 1 to 28. The private constructor casts
 * each slot into the position the ProfileBinding constructor expects, so the static block and this
 * cast list must change together. The layout binds no variables or observables, so rebinding only
 * clears a dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.hdodenhof.circleimageview.CircleImageView;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public class ProfileItemBinding extends ProfileBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags = -1L;

    public ProfileItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        // 29 is the 28 id-mapped slots in the static block plus slot 0 for the root.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 29, sIncludes, sViewsWithIds));
    }

    private ProfileItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view, @NonNull Object[] bindings) {
        // Worked pairing: slot 7 is cast to CircleImageView and becomes avatarImage, and slot 27
        // becomes nameText. Slot 21 is passed as a plain View for divider, and slot 0, the root,
        // becomes cardOne.
        super(bindingComponent, view, 0, (CircleImageView) bindings[7], (CustomTextView) bindings[27], (CustomTextView) bindings[28], (View) bindings[21], (CustomEditText) bindings[24],
                (CustomTextView) bindings[2], (CircleImageView) bindings[11], (ImageView) bindings[18], (CircleImageView) bindings[4], (LinearLayout) bindings[23],
                (LinearLayout) bindings[26], (LinearLayout) bindings[1], (CustomTextView) bindings[6], (ImageView) bindings[12], (RelativeLayout) bindings[3], (RelativeLayout) bindings[10],
                (RelativeLayout) bindings[17], (ConstraintLayout) bindings[0], (CustomTextView) bindings[9], (ConstraintLayout) bindings[8], (ConstraintLayout)
                        bindings[15], (CustomTextView) bindings[16], (CustomTextView) bindings[13], (CustomTextView) bindings[19], (CustomTextView) bindings[14], (CustomTextView)
                        bindings[20], (CustomTextView) bindings[25], (CustomTextView) bindings[22], (CustomTextView) bindings[5]);
        // cardOne is the root, so clearing its tag is the root cleanup that must come before
        // setRootTag.
        this.cardOne.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No view is updated; the only effect is that hasPendingBindings reports false
            // afterwards.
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
        // Runs from the constructor too, so a fresh binding reports pending work until its first
        // executeBindings.
        requestRebind();
    }

    static {
        // Each id maps to one slot in the constructor's cast list, e.g. the entry for slot 7
        // supplies the view cast to avatarImage.
        sViewsWithIds.put(2131363129, 1);
        sViewsWithIds.put(2131362498, 2);
        sViewsWithIds.put(2131363590, 3);
        sViewsWithIds.put(2131362785, 4);
        sViewsWithIds.put(2131364400, 5);
        sViewsWithIds.put(2131363299, 6);
        sViewsWithIds.put(2131361910, 7);
        sViewsWithIds.put(2131363890, 8);
        sViewsWithIds.put(2131363889, 9);
        sViewsWithIds.put(2131363591, 10);
        sViewsWithIds.put(2131362741, 11);
        sViewsWithIds.put(2131363500, 12);
        sViewsWithIds.put(2131364038, 13);
        sViewsWithIds.put(2131364040, 14);
        sViewsWithIds.put(2131363891, 15);
        sViewsWithIds.put(2131363892, 16);
        sViewsWithIds.put(2131363592, 17);
        sViewsWithIds.put(2131362742, 18);
        sViewsWithIds.put(2131364039, 19);
        sViewsWithIds.put(2131364041, 20);
        sViewsWithIds.put(2131362261, 21);
        sViewsWithIds.put(2131364378, 22);
        sViewsWithIds.put(2131362937, 23);
        sViewsWithIds.put(2131362315, 24);
        sViewsWithIds.put(2131364124, 25);
        sViewsWithIds.put(2131362969, 26);
        sViewsWithIds.put(2131362007, 27);
        sViewsWithIds.put(2131362013, 28);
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
