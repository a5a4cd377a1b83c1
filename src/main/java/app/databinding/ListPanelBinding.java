/*
 * Holds public final references to a layout with a nested scroll view, a constraint content
 * layout, a recycler view, two images and three text views. A subclass supplies them, already
 * cast, through the constructor, which stores each one once.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ListPanelBinding extends ViewDataBinding {

    public final ConstraintLayout contentLayout;
    public final RecyclerView recyclerView;
    public final NestedScrollView scrollView;
    public final ImageView imageOne;
    public final ImageView imageTwo;
    public final CustomTextView textOne;
    public final CustomTextView textTwo;
    public final CustomTextView textThree;

    /**
     * The parameter order differs from the field order: the two images come first. A subclass must
     * follow this signature, not the field list, when it passes views.
     */
    protected ListPanelBinding(Object bindingComponent, View root, int localFieldCount, ImageView imageOne, ImageView imageTwo,
                               ConstraintLayout contentLayout, NestedScrollView scrollView, RecyclerView recyclerView,
                               CustomTextView textOne, CustomTextView textTwo, CustomTextView textThree){
        super(bindingComponent, root, localFieldCount);
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.contentLayout = contentLayout;
        this.scrollView = scrollView;
        this.recyclerView = recyclerView;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;
    }
}
