package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.AVLoadingIndicatorView;
import com.pelnora.selfcare.controls.BannersViewPager;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.DynamicCustomizedBanners;
import com.pelnora.selfcare.controls.LinePageIndicator;

/**
 * Binding of custombanners_home_section, the layout the mapper binds to BannersBinding2: the root
 * LinearLayout is the container, the other seven views are found by id.
 */
public class CustombannersHomeSectionBinding extends BannersBinding2 {

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.banner_carousel, 1);
        sViewsWithIds.put(R.id.overlay, 2);
        sViewsWithIds.put(R.id.page_indicator, 3);
        sViewsWithIds.put(R.id.loading_indicator, 4);
        sViewsWithIds.put(R.id.close_button, 5);
        sViewsWithIds.put(R.id.empty_text, 6);
        sViewsWithIds.put(R.id.banners_pager, 7);
    }

    private long dirtyFlags = -1L;

    public CustombannersHomeSectionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private CustombannersHomeSectionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (LinearLayout) bindings[0],
                (DynamicCustomizedBanners) bindings[1],
                (View) bindings[2],
                (LinePageIndicator) bindings[3],
                (AVLoadingIndicatorView) bindings[4],
                (AppCompatImageView) bindings[5],
                (CustomTextView) bindings[6],
                (BannersViewPager) bindings[7]);
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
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
        return false;
    }
}
