/*
 * Exposes a ConstraintLayout, a TextView, a RecyclerView and a header text view from the
 * fragment_packs_sublisting layout. Both factory methods inflate that resource with no parent and
 * attachToRoot false, so the caller must add the returned root to a hierarchy itself.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ListHeaderBinding extends androidx.databinding.ViewDataBinding {
    public final ConstraintLayout rootLayout;
    public final TextView emptyText;
    public final RecyclerView recyclerView;
    public final CustomTextView headerText;

    protected ListHeaderBinding(Object component, View root, int fieldCount, ConstraintLayout rootLayout,
                                TextView emptyText, RecyclerView recyclerView, CustomTextView headerText) {
        super(component, root, fieldCount);
        this.rootLayout = rootLayout;
        this.emptyText = emptyText;
        this.recyclerView = recyclerView;
        this.headerText = headerText;
    }

    /**
     * Runs DataBindingUtil.getDefaultComponent() first, then inflates with no parent and a null component.
     */
    public static ListHeaderBinding inflate(LayoutInflater inflater) {
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        return inflateWith(inflater, null);
    }

    /**
     * Always inflates without a parent, so the root element's layout parameters are not resolved
     * against any container. component is passed through unchanged and may be null.
     */
    public static ListHeaderBinding inflateWith(LayoutInflater inflater,
                                                Object component) {
        return (ListHeaderBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater,
                R.layout.fragment_packs_sublisting, null, false,
                component);
    }
}
