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

/**
 * Abstract holder for the tabbed screen's views; every field is non-null and is set once in the
 * constructor.
 */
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
     * The subclass must pass views in this exact parameter order. Many neighbours share a type
     * (six LinearLayouts, three TabLayouts, four text views), so a swap still compiles but binds
     * the wrong view.
     */
    protected MainTabsBinding(Object obj, View view, int i, Button button, CardView cardView, CustomEditText customEditText, CustomEditText customEditText2, ImageView imageView, ImageView imageView2, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, LinearLayout linearLayout4, LinearLayout linearLayout5, LinearLayout linearLayout6, RecyclerView recyclerView, RecyclerView recyclerView2, TabLayout tabLayout, TabLayout tabLayout2, TabLayout tabLayout3, CustomTextView customTextView, CustomTextView customTextView2, CustomTextView customTextView3, CustomTextView customTextView4, ViewPager2 viewPager2) {
        super(obj, view, i);
        // Fields are assigned in parameter order, so the number suffixes follow argument position,
        // not screen position.
        this.submitButton = button;
        this.cardView = cardView;
        this.firstInput = customEditText;
        this.secondInput = customEditText2;
        this.leftIcon = imageView;
        this.rightIcon = imageView2;
        this.containerOne = linearLayout;
        this.containerTwo = linearLayout2;
        this.containerThree = linearLayout3;
        this.containerFour = linearLayout4;
        this.containerFive = linearLayout5;
        this.containerSix = linearLayout6;
        this.listOne = recyclerView;
        this.listTwo = recyclerView2;
        this.tabsOne = tabLayout;
        this.tabsTwo = tabLayout2;
        this.tabsThree = tabLayout3;
        this.titleOne = customTextView;
        this.titleTwo = customTextView2;
        this.titleThree = customTextView3;
        this.titleFour = customTextView4;
        this.viewPager = viewPager2;
    }
}
