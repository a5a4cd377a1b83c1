/*
 * Declares public final references to 22 views, for a concrete subclass to fill: a button, a card,
 * two text inputs, icons, containers, two lists, three tab strips, four text views and a pager. No
 * inflate methods are declared here, so instances come only from a subclass that resolves the
 * views itself and calls the protected constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class MainTabsBinding extends ViewDataBinding {
    @NonNull
    public final Button submitButton;
    @NonNull
    public final CardView cardView;
    @NonNull
    public final CustomEditText firstInput;
    @NonNull
    public final CustomEditText secondInput;
    @NonNull
    public final ImageView leftIcon;
    @NonNull
    public final ImageView rightIcon;
    @NonNull
    public final LinearLayout containerOne;
    @NonNull
    public final LinearLayout containerTwo;
    @NonNull
    public final LinearLayout containerThree;
    @NonNull
    public final LinearLayout containerFour;
    @NonNull
    public final LinearLayout containerFive;
    @NonNull
    public final LinearLayout containerSix;
    @NonNull
    public final RecyclerView listOne;
    @NonNull
    public final RecyclerView listTwo;
    /**
     * Nothing in this class links the tab strips to viewPager; any such pairing happens in the
     * code that holds the binding.
     */
    @NonNull
    public final TabLayout tabsOne;
    @NonNull
    public final TabLayout tabsTwo;
    @NonNull
    public final TabLayout tabsThree;
    @NonNull
    public final CustomTextView titleOne;
    @NonNull
    public final CustomTextView titleTwo;
    @NonNull
    public final CustomTextView titleThree;
    @NonNull
    public final CustomTextView titleFour;
    @NonNull
    public final ViewPager2 viewPager;

    /**
     * Parameters follow field order, and subclasses pass views by position, so reordering them
     * would give fields the wrong views, with no compile error when the types match.
     */
    protected MainTabsBinding(Object _bindingComponent, View _root, int _localFieldCount, Button submitButton, CardView cardView, CustomEditText firstInput, CustomEditText secondInput, ImageView leftIcon, ImageView rightIcon, LinearLayout containerOne, LinearLayout containerTwo, LinearLayout containerThree, LinearLayout containerFour, LinearLayout containerFive, LinearLayout containerSix, RecyclerView listOne, RecyclerView listTwo, TabLayout tabsOne, TabLayout tabsTwo, TabLayout tabsThree, CustomTextView titleOne, CustomTextView titleTwo, CustomTextView titleThree, CustomTextView titleFour, ViewPager2 viewPager) {
        // The superclass takes the component, the root and the local field count before the view
        // fields are assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.submitButton = submitButton;
        this.cardView = cardView;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.containerOne = containerOne;
        this.containerTwo = containerTwo;
        this.containerThree = containerThree;
        this.containerFour = containerFour;
        this.containerFive = containerFive;
        this.containerSix = containerSix;
        this.listOne = listOne;
        this.listTwo = listTwo;
        this.tabsOne = tabsOne;
        this.tabsTwo = tabsTwo;
        this.tabsThree = tabsThree;
        this.titleOne = titleOne;
        this.titleTwo = titleTwo;
        this.titleThree = titleThree;
        this.titleFour = titleFour;
        this.viewPager = viewPager;
    }
}
