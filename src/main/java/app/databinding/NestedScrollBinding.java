/*
 * Holds a NestedScrollView, two RecyclerViews and a text view taken from a layout binding. The
 * protected constructor stores the views a subclass passes in after initialising the base binding.
 * Callers read the public final fields.
 */
package app.databinding;

import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class NestedScrollBinding extends ViewDataBinding {

    public final NestedScrollView scrollView;
    public final RecyclerView firstList;
    public final RecyclerView secondList;
    public final CustomTextView emptyText;


    /**
     * In NestedScrollBindingImpl, scrollView is slot 0, which is the layout root.
     */
    protected NestedScrollBinding(Object bindingComponent,
                                  View root,
                                  int localFieldCount,
                                  NestedScrollView scrollView,
                                  RecyclerView firstList,
                                  RecyclerView secondList,
                                  CustomTextView emptyText) {
        super(bindingComponent, root, localFieldCount);

        this.scrollView = scrollView;
        this.firstList = firstList;
        this.secondList = secondList;
        this.emptyText = emptyText;
    }
}
