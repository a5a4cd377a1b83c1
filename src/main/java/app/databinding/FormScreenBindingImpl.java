/*
 * Builds the form screen binding and ties it to the binding of an included popup layout.
 * mapBindings fills 37 slots: slot 0 is the root, slot 1 is the ConstraintLayout that holds the
 * include, slot 3 is the included popup binding, and the rest come from sViewsWithIds. The private
 * constructor casts the slots into the parent's 35 handles, keeps slots 0 and 1 for itself, and
 * registers the popup as a contained binding. From then on invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings each act on this binding and then on the popup, so the two
 * stay in step.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public class FormScreenBindingImpl extends FormScreenBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    private final ConstraintLayout mboundView0;
    private final ConstraintLayout mboundView1;

    static {
        // Sized to the same 37 slots as the bindings array; index 1 is the only view that carries
        // an include.
        sIncludes = new ViewDataBinding.IncludedLayouts(37);
        // the popup_nrc_select layout is included under the view at index 1 and bound to slot 3
        sIncludes.setIncludes(1
            , new String[] {"popup_nrc_select"}
            , new int[] {3}
            , new int[] {R.layout.popup_nrc_select});
        // The ids start at slot 2 and skip slot 3: slot 0 is the root, slot 1 is the include's
        // parent and slot 3 is taken by the included binding.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.divider_4, 2);
        sViewsWithIds.put(R.id.icon_end, 4);
        sViewsWithIds.put(R.id.icon_start, 5);
        sViewsWithIds.put(R.id.scroll_container, 6);
        sViewsWithIds.put(R.id.header_text, 7);
        sViewsWithIds.put(R.id.input_field, 8);
        sViewsWithIds.put(R.id.label_text, 9);
        sViewsWithIds.put(R.id.first_input, 10);
        sViewsWithIds.put(R.id.second_input, 11);
        sViewsWithIds.put(R.id.card_container, 12);
        sViewsWithIds.put(R.id.row_two, 13);
        sViewsWithIds.put(R.id.note_one, 14);
        sViewsWithIds.put(R.id.value_two, 15);
        sViewsWithIds.put(R.id.note_two, 16);
        sViewsWithIds.put(R.id.note_three, 17);
        sViewsWithIds.put(R.id.value_three, 18);
        sViewsWithIds.put(R.id.value_one, 19);
        sViewsWithIds.put(R.id.note_four, 20);
        sViewsWithIds.put(R.id.row_three, 21);
        sViewsWithIds.put(R.id.note_six, 22);
        sViewsWithIds.put(R.id.value_four, 23);
        sViewsWithIds.put(R.id.note_five, 24);
        sViewsWithIds.put(R.id.row_five, 25);
        sViewsWithIds.put(R.id.check_icon, 26);
        sViewsWithIds.put(R.id.check_icon_two, 27);
        sViewsWithIds.put(R.id.row_four, 28);
        sViewsWithIds.put(R.id.check_id, 29);
        sViewsWithIds.put(R.id.check_provide_id, 30);
        sViewsWithIds.put(R.id.third_input, 31);
        sViewsWithIds.put(R.id.float_text, 32);
        sViewsWithIds.put(R.id.divider, 33);
        sViewsWithIds.put(R.id.icon_info, 34);
        sViewsWithIds.put(R.id.popup_nrc, 35);
        sViewsWithIds.put(R.id.footer_layout, 36);
    }

    private long mDirtyFlags = -1L;

    public FormScreenBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 37,
                sIncludes, sViewsWithIds));
    }
    private FormScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count, giving the base class one observable slot; onFieldChange
        // still returns false for any slot.
        super(bindingComponent, root, 1
                , (CustomTextView) bindings[33]
                , (EditText) bindings[34]
                , (CustomTextView) bindings[13]
                , (CustomEditText) bindings[11]
                , (CustomEditText) bindings[31]
                , (CustomEditText) bindings[32]
                , (CardView) bindings[35]
                , (NestedScrollView) bindings[7]
                , (RelativeLayout) bindings[4]
                , (ImageView) bindings[24]
                , (ImageView) bindings[23]
                , (ImageView) bindings[6]
                , (ImageView) bindings[29]
                , (ImageView) bindings[28]
                , (LinearLayout) bindings[12]
                , (LinearLayout) bindings[22]
                , (LinearLayout) bindings[16]
                , (LinearLayout) bindings[27]
                , (LinearLayout) bindings[30]
                , (CustomTextView) bindings[10]
                , (CustomTextView) bindings[20]
                , (FormFieldBinding) bindings[3]
                , (CustomTextView) bindings[8]
                , (CustomTextView) bindings[26]
                , (ConstraintLayout) bindings[25]
                , (View) bindings[2]
                , (Spinner) bindings[15]
                , (CustomEditText) bindings[14]
                , (CustomTextView) bindings[5]
                , (CustomTextView) bindings[19]
                , (CustomTextView) bindings[9]
                , (CustomTextView) bindings[36]
                , (CustomTextView) bindings[17]
                , (CustomTextView) bindings[18]
                , (CustomTextView) bindings[21]
                );
        // Slots 0 and 1 are both ConstraintLayouts held only here, because the parent declares no
        // field for them.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Makes the popup a child of this binding in the library's sense, so its rebind requests
        // go through this binding and it is run as part of this binding's pass.
        setContainedBinding(this.popupNrcSelect);
        setRootTag(root);
        // Runs after setContainedBinding, so the popup's invalidation inside invalidateAll is
        // already routed through this binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Uses 0x2 here instead of the 0x1 used by the other bindings; hasPendingBindings
                // only tests for a nonzero value, so either one marks the binding dirty.
                mDirtyFlags = 0x2L;
        }
        // Marks the popup dirty too, so a full invalidate also refreshes the included views.
        popupNrcSelect.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A binding whose own flag is clear still reports pending work while the popup has some,
        // for example after only the popup was invalidated.
        if (popupNrcSelect.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // Forwarded so the popup observes the same lifecycle owner; otherwise it would keep its
        // own owner, or none.
        super.setLifecycleOwner(lifecycleOwner);
        popupNrcSelect.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs the popup's pending bindings in the same pass, after this binding's flag has been
        // cleared under the lock.
        executeBindingsOn(popupNrcSelect);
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
