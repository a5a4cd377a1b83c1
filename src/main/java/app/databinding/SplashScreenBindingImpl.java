/*
 * Builds the splash screen binding from an inflated view tree. mapBindings fills nine slots, with
 * the root in slot 0 and eight views that have ids in slots 1 to 8. The private constructor casts
 * those slots into the parent's nine fields. invalidateAll sets a dirty flag and schedules a pass,
 * and executeBindings clears it, since the layout binds no data.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.vsp.AnimatedDotsIndicatorSplash;
import com.pelnora.selfcare.vsp.AutoScrollViewPager;

public class SplashScreenBindingImpl extends SplashScreenBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // The ids take slots 1 to 8; slot 0 is the root, which gets no entry.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header_layout, 1);
        sViewsWithIds.put(R.id.autoScrollPager, 2);
        sViewsWithIds.put(R.id.dots_indicator, 3);
        sViewsWithIds.put(R.id.success_animation, 4);
        sViewsWithIds.put(R.id.loading_animation, 5);
        sViewsWithIds.put(R.id.buttons_layout, 6);
        sViewsWithIds.put(R.id.subtitle_text_10, 7);
        sViewsWithIds.put(R.id.title_text_15, 8);
    }

    /**
     * Set to all bits until the constructor's invalidateAll changes it to 0x1.
     */
    private long mDirtyFlags = -1L;

    public SplashScreenBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9,
                sIncludes, sViewsWithIds));
    }
    private SplashScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root in slot 0 goes to headerLayout, and slot 1, the view with R.id.header_layout,
        // goes to rootLayout. dotsIndicator takes slot 3, the button row slot 6, titleText slot 8,
        // subtitleText slot 7 and the pager slot 2.
        super(bindingComponent, root, 0
                , (AnimatedDotsIndicatorSplash) bindings[3]
                , (ConstraintLayout) bindings[1]
                , (RelativeLayout) bindings[0]
                , (LottieAnimationView) bindings[4]
                , (LottieAnimationView) bindings[5]
                , (LinearLayout) bindings[6]
                , (CustomTextView) bindings[8]
                , (CustomTextView) bindings[7]
                , (AutoScrollViewPager) bindings[2]
                );
        // headerLayout holds the root, so this clears the root's plain tag before setRootTag
        // records the binding on it.
        this.headerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
                mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        // Reads the flag under the lock that invalidateAll and executeBindings also take.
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
            mDirtyFlags = 0x1;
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
