/*
 * Concrete binding for the card layout. Seventeen ids map to slots 1 to 17, and mapBindings
 * gathers an eighteen-entry array. The constructor casts slots into the parent's typed fields and
 * then keeps slot 0 as a private ConstraintLayout root. The layout binds no variables or
 * observable fields, so binding state is a single dirty flag, set by invalidateAll during
 * construction and cleared by executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;

public class LottieCardBindingImpl extends LottieCardBinding2 {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.animation_container, 1);
        sViewsWithIds.put(R.id.no_mpt_layout, 2);
        sViewsWithIds.put(R.id.animation_one, 3);
        sViewsWithIds.put(R.id.content_layout2, 4);
        sViewsWithIds.put(R.id.content_layout3, 5);
        sViewsWithIds.put(R.id.img_arrow_amount, 6);
        sViewsWithIds.put(R.id.layout_header, 7);
        sViewsWithIds.put(R.id.img_icon_header, 8);
        sViewsWithIds.put(R.id.txt_amount, 9);
        sViewsWithIds.put(R.id.txt_amount_detail, 10);
        sViewsWithIds.put(R.id.txt_amount_detail_desc, 11);
        sViewsWithIds.put(R.id.txt_amount_label, 12);
        sViewsWithIds.put(R.id.txt_basic_label, 13);
        sViewsWithIds.put(R.id.txt_basic_value, 14);
        sViewsWithIds.put(R.id.txt_hint, 15);
        sViewsWithIds.put(R.id.txt_language, 16);
        sViewsWithIds.put(R.id.txt_primary, 17);
    }

    private final ConstraintLayout mainLayout;
    /**
     * Starting at -1 makes the binding report pending work from construction until executeBindings
     * first runs.
     */
    private long dirtyFlags = -1L;

    public LottieCardBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count is 18: slot 0 plus the seventeen mapped slots.
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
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
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The flag is set before requestRebind, so the scheduled pass finds the binding dirty.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    private LottieCardBindingImpl(DataBindingComponent bindingComponent, View root,
                                  Object[] objects) {
        // Argument order follows the parent constructor, not slot order. For example, primaryText
        // reads slot 17, container slot 11 and card slot 10. Slot 10 must hold a CardView and slot
        // 9 a RelativeLayout, or the cast throws during construction.
        super(bindingComponent, root, 0,
                (com.pelnora.selfcare.controls.CustomTextView) objects[17],
                (androidx.constraintlayout.widget.ConstraintLayout) objects[11],
                (androidx.cardview.widget.CardView) objects[10],
                (com.pelnora.selfcare.controls.CustomTextView) objects[16],
                (androidx.constraintlayout.widget.ConstraintLayout) objects[2],
                (com.airbnb.lottie.LottieAnimationView) objects[3],
                (com.airbnb.lottie.LottieAnimationView) objects[4],
                (com.airbnb.lottie.LottieAnimationView) objects[5],
                (com.pelnora.selfcare.controls.CustomTextView) objects[8],
                (android.widget.ImageView) objects[1],
                (com.pelnora.selfcare.controls.CustomTextView) objects[14],
                (com.airbnb.lottie.LottieAnimationView) objects[15],
                (android.widget.ImageView) objects[6],
                (com.pelnora.selfcare.controls.CustomTextView) objects[12],
                (android.widget.RelativeLayout) objects[9],
                (android.widget.ImageView) objects[7],
                (com.pelnora.selfcare.controls.CustomTextView) objects[13]);
        // Slot 0 is not among the seventeen slots passed to the parent, so the root is stored here
        // and must be a ConstraintLayout.
        this.mainLayout = (androidx.constraintlayout.widget.ConstraintLayout) objects[0];
        this.mainLayout.setTag(null);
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
