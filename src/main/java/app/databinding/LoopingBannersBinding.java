/*
 * Stores typed references to the fifteen views of a layout built from a card, a child pager with
 * looping page dots, a recycler, four linear sections and several text views. The generated
 * subclass maps the inflated tree into an array and passes each element through the constructor,
 * and the fields never change after that. The layout's index-0 view has no field here; the
 * subclass keeps it privately.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.ChildViewPager;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.PagerDotsLooping;

public abstract class LoopingBannersBinding extends ViewDataBinding {

    public final CardView cardView;
    public final PagerDotsLooping pagerDotsLooping;
    public final LinearLayout firstLayout;
    public final LinearLayout secondLayout;
    public final LinearLayout thirdLayout;
    public final LinearLayout fourthLayout;
    public final CustomTextView titleView;
    /**
     * Index 7 of the subclass's mapped array; its page dots are the separate pagerDotsLooping
     * field at index 8.
     */
    public final ChildViewPager childPager;
    public final RecyclerView recycler;
    /**
     * Index 1 in the subclass's mapped array, not index 0; the view at index 0 has no public
     * field.
     */
    public final RelativeLayout relativeRoot;
    public final NestedScrollView scrollView;
    public final CustomTextView textView1;
    public final ImageView imageView;
    public final CustomTextView textView2;
    public final CustomTextView textView3;

    /**
     * Views are assigned by parameter position. The underscore-prefixed arguments go to
     * ViewDataBinding unchanged.
     */
    protected LoopingBannersBinding(Object _bindingComponent, View _root, int  _localFieldCount,CardView cardView, PagerDotsLooping pagerDotsLooping,
                                    LinearLayout firstLayout, LinearLayout secondLayout, LinearLayout thirdLayout,
                                    LinearLayout fourthLayout, CustomTextView titleView, ChildViewPager childPager,
                                    RecyclerView recycler, RelativeLayout relativeRoot, NestedScrollView scrollView,
                                    CustomTextView textView1, ImageView imageView, CustomTextView textView2,
                                    CustomTextView textView3) {

        super(_bindingComponent, _root, _localFieldCount);
        this.cardView = cardView;
        this.pagerDotsLooping = pagerDotsLooping;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.fourthLayout = fourthLayout;
        this.titleView = titleView;
        this.childPager = childPager;
        this.recycler = recycler;
        this.relativeRoot = relativeRoot;
        this.scrollView = scrollView;
        this.textView1 = textView1;
        this.imageView = imageView;
        this.textView2 = textView2;
        this.textView3 = textView3;
    }
}
