/*
 * Abstract holder for a large screen layout, keeping thirty-two public final references. Most are
 * plain views, including two RecyclerViews, a NestedScrollView, a FragmentContainerView and a
 * CustomSwipeToRefresh. Five are nested bindings rather than views: PlaceholderBinding,
 * BannerBinding, SingleTextBindingBase, SearchBarBinding and ActionIconBinding. Code that needs a
 * view inside one of those goes through that binding's own fields, for example
 * searchBarBinding.inputField. The protected constructor takes every reference in one fixed order
 * and assigns each once, and no inflate method or binding logic lives here.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomSwipeToRefresh;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class MainScreenBinding2 extends ViewDataBinding {

    
    public final CardView cardView;

    
    public final CustomTextView titleText;

    
    public final LinearLayout headerLayout;

    
    /**
     * One of two RecyclerView references, next to listView. Since both share a type, only the
     * constructor argument order tells them apart.
     */
    public final RecyclerView recyclerView;

    
    /**
     * Typed as PlaceholderBinding, a binding rather than a view. Its root view is reached through
     * that binding, for example with getRoot().
     */
    public final PlaceholderBinding headerBinding;

    
    public final BannerBinding footerBinding;

    
    /**
     * searchInput and filterInput are both CustomEditText, so position alone decides which input
     * each field points to.
     */
    public final CustomEditText searchInput;

    
    public final CustomEditText filterInput;

    
    public final FragmentContainerView fragmentContainer;

    
    public final ImageView imageView;

    
    public final LinearLayout contentLayout;

    
    public final LinearLayout bottomLayout;

    
    public final NestedScrollView scrollView;

    
    /**
     * Another nested binding. Its views belong to that binding, not to this class's fields.
     */
    public final SingleTextBindingBase toolbarBinding;

    
    public final LinearLayout actionLayout;

    
    /**
     * topDivider and bottomDivider are plain View references with no narrower type.
     */
    public final View topDivider;

    
    public final CustomTextView subtitleText;

    
    public final CustomTextView footnoteText;

    
    public final View bottomDivider;

    
    public final LinearLayout footerLayout;

    
    /**
     * Declared as the abstract SearchBarBinding, so a SearchBarBindingImpl instance fits here. Its
     * input, icons and dividers are reached through this reference.
     */
    public final SearchBarBinding searchBarBinding;

    
    public final ConstraintLayout mainLayout;

    
    public final RelativeLayout emptyLayout;

    
    public final RecyclerView listView;

    
    public final CustomSwipeToRefresh swipeRefresh;

    
    /**
     * ActionIconBinding is the same base type that ImageTextRowBindingImpl extends, so that
     * implementation can fill this field.
     */
    public final ActionIconBinding itemBinding;

    
    public final LinearLayout tabLayout;

    
    /**
     * Three CustomTextView labels whose order matches the constructor's labelOne, labelTwo and
     * labelThree parameters.
     */
    public final CustomTextView labelOne;

    
    public final CustomTextView labelTwo;

    
    public final CustomTextView labelThree;

    
    public final CardView secondaryCard;

    
    public final CustomTextView actionText;

    /**
     * Thirty-two references follow localFieldCount, in the same order as the fields. Several types
     * repeat: CustomTextView, LinearLayout, RecyclerView, CardView, View and CustomEditText. A
     * subclass that passes arguments out of order will therefore mostly still compile and only
     * misplace views.
     */
    protected MainScreenBinding2(Object bindingComponent, View root, int localFieldCount,
                                 CardView cardView,
                                 CustomTextView titleText,
                                 LinearLayout headerLayout,
                                 RecyclerView recyclerView,
                                 PlaceholderBinding headerBinding,
                                 BannerBinding footerBinding,
                                 CustomEditText searchInput,
                                 CustomEditText filterInput,
                                 FragmentContainerView fragmentContainer,
                                 ImageView imageView,
                                 LinearLayout contentLayout,
                                 LinearLayout bottomLayout,
                                 NestedScrollView scrollView,
                                 SingleTextBindingBase toolbarBinding,
                                 LinearLayout actionLayout,
                                 View topDivider,
                                 CustomTextView subtitleText,
                                 CustomTextView footnoteText,
                                 View bottomDivider,
                                 LinearLayout footerLayout,
                                 SearchBarBinding searchBarBinding,
                                 ConstraintLayout mainLayout,
                                 RelativeLayout emptyLayout,
                                 RecyclerView listView,
                                 CustomSwipeToRefresh swipeRefresh,
                                 ActionIconBinding itemBinding,
                                 LinearLayout tabLayout,
                                 CustomTextView labelOne,
                                 CustomTextView labelTwo,
                                 CustomTextView labelThree,
                                 CardView secondaryCard,
                                 CustomTextView actionText) {
        super(bindingComponent, root, localFieldCount);
        this.cardView = cardView;
        this.titleText = titleText;
        this.headerLayout = headerLayout;
        this.recyclerView = recyclerView;
        // Nested bindings are stored as passed. This class does not call into them, so their own
        // rebind cycle handles their views.
        this.headerBinding = headerBinding;
        this.footerBinding = footerBinding;
        this.searchInput = searchInput;
        this.filterInput = filterInput;
        this.fragmentContainer = fragmentContainer;
        this.imageView = imageView;
        this.contentLayout = contentLayout;
        this.bottomLayout = bottomLayout;
        this.scrollView = scrollView;
        this.toolbarBinding = toolbarBinding;
        this.actionLayout = actionLayout;
        this.topDivider = topDivider;
        this.subtitleText = subtitleText;
        this.footnoteText = footnoteText;
        this.bottomDivider = bottomDivider;
        this.footerLayout = footerLayout;
        this.searchBarBinding = searchBarBinding;
        this.mainLayout = mainLayout;
        this.emptyLayout = emptyLayout;
        this.listView = listView;
        this.swipeRefresh = swipeRefresh;
        this.itemBinding = itemBinding;
        this.tabLayout = tabLayout;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.secondaryCard = secondaryCard;
        this.actionText = actionText;
    }

}
