/*
 * Builds the DashboardLayoutBinding for a layout whose views carry ids but no expressions.
 * mapBindings walks the inflated tree, places the root at slot 0 and places each id-matched view
 * at the slot named in the static table. The private constructor then casts the slots into the
 * superclass fields. From then on the binding only keeps a dirty flag, and because executeBindings
 * has nothing to write, a rebind pass just clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class DashboardLayoutBindingImpl extends DashboardLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots run from 1 to 48 with no gaps, matching the 49-entry array requested below. A new
        // id here needs the next free slot and a larger array size, otherwise mapBindings writes
        // past the end of the array.
        sViewsWithIds.put(2131362518, 1);
        sViewsWithIds.put(2131363868, 2);
        sViewsWithIds.put(2131363129, 3);
        sViewsWithIds.put(2131362498, 4);
        sViewsWithIds.put(2131363590, 5);
        sViewsWithIds.put(2131362785, 6);
        sViewsWithIds.put(2131364400, 7);
        sViewsWithIds.put(2131363299, 8);
        sViewsWithIds.put(2131361910, 9);
        sViewsWithIds.put(2131363890, 10);
        sViewsWithIds.put(2131363889, 11);
        sViewsWithIds.put(2131363591, 12);
        sViewsWithIds.put(2131362741, 13);
        sViewsWithIds.put(2131363500, 14);
        sViewsWithIds.put(2131364038, 15);
        sViewsWithIds.put(2131364040, 16);
        sViewsWithIds.put(2131363891, 17);
        sViewsWithIds.put(2131363892, 18);
        sViewsWithIds.put(2131363592, 19);
        sViewsWithIds.put(2131362742, 20);
        sViewsWithIds.put(2131364039, 21);
        sViewsWithIds.put(2131364041, 22);
        sViewsWithIds.put(2131362261, 23);
        sViewsWithIds.put(2131362287, 24);
        sViewsWithIds.put(2131362218, 25);
        sViewsWithIds.put(2131362219, 26);
        sViewsWithIds.put(2131363508, 27);
        sViewsWithIds.put(2131363509, 28);
        sViewsWithIds.put(2131363510, 29);
        sViewsWithIds.put(2131363172, 30);
        sViewsWithIds.put(2131363173, 31);
        sViewsWithIds.put(2131363174, 32);
        sViewsWithIds.put(2131362288, 33);
        sViewsWithIds.put(2131362289, 34);
        sViewsWithIds.put(2131362290, 35);
        sViewsWithIds.put(2131363914, 36);
        sViewsWithIds.put(2131363776, 37);
        sViewsWithIds.put(2131362442, 38);
        sViewsWithIds.put(2131362441, 39);
        sViewsWithIds.put(2131362443, 40);
        sViewsWithIds.put(2131362262, 41);
        sViewsWithIds.put(2131363913, 42);
        sViewsWithIds.put(2131361893, 43);
        sViewsWithIds.put(2131362107, 44);
        sViewsWithIds.put(2131363036, 45);
        sViewsWithIds.put(2131362970, 46);
        sViewsWithIds.put(2131362956, 47);
        sViewsWithIds.put(2131361995, 48);
    }

    public DashboardLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The size is 49: the root at slot 0 plus the 48 ids in the table.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 49, sIncludes, sViewsWithIds));
    }
    private DashboardLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match both the view's real class in the layout and the parameter type at
        // that position. For example, slot 43 goes to the first view parameter, titleText, and
        // slot 9 goes to avatarImage. A wrong pairing throws ClassCastException here if the types
        // differ, and silently swaps views if they match.
        super(bindingComponent, root, 0
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[43]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[9]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[48]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[44]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[25]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[26]
            , (android.view.View) bindings[23]
            , (android.view.View) bindings[41]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[33]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[34]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[35]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[39]
            , (android.widget.LinearLayout) bindings[38]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[40]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[13]
            , (android.widget.ImageView) bindings[20]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[47]
            , (android.widget.LinearLayout) bindings[46]
            , (android.widget.LinearLayout) bindings[45]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[30]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[31]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[32]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[8]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.LinearLayout) bindings[27]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[28]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[29]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[19]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[37]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[2]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[18]
            , (androidx.recyclerview.widget.RecyclerView) bindings[42]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[36]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[15]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[21]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[16]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[22]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[7]
            );
        // Slot 0 is not passed to the superclass; this class keeps it as the root ConstraintLayout
        // and clears its tag so the marker mapBindings used does not remain.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // setRootTag ties this binding to the root view, and invalidateAll then sets the flag and
        // schedules the first pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // The lock pairs with the one in invalidateAll and hasPendingBindings, so the flag is read
        // and reset consistently across threads.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets a single bit; any non-zero value keeps hasPendingBindings true until the
                // next executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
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
