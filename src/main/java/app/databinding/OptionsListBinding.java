/*
 * Abstract binding that exposes final references to a list screen's views as fifteen fields. They
 * cover a header, five containers, a progress bar, five labels and two dividers, plus one included
 * layout held as a FourPanelBaseBinding. OptionsDetailBinding in this document supplies all
 * fifteen from its mapped array, with the root LinearLayout arriving as rowContainer. The
 * protected constructor forwards component, root and version to ViewDataBinding and assigns each
 * field once.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class OptionsListBinding extends ViewDataBinding {


    protected OptionsListBinding(Object component, View root, int version, CustomTextView headerText, LinearLayout listContainer, View dividerView, LinearLayout optionsContainer, RelativeLayout panelLayout, FourPanelBaseBinding optionsBinding, RelativeLayout footerLayout, LinearLayout rowContainer, ProgressBar progressBar, CustomTextView labelOne, CustomTextView labelTwo, CustomTextView labelThree, CustomTextView labelFour, CustomTextView labelFive, View footerDivider) {
        super(component, root, version);
        this.headerText = headerText;
        this.listContainer = listContainer;
        this.dividerView = dividerView;
        this.optionsContainer = optionsContainer;
        this.panelLayout = panelLayout;
        this.optionsBinding = optionsBinding;
        this.footerLayout = footerLayout;
        this.rowContainer = rowContainer;
        this.progressBar = progressBar;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.footerDivider = footerDivider;
    }

    public final CustomTextView headerText;
    public final LinearLayout listContainer;
    public final View dividerView;
    public final LinearLayout optionsContainer;
    public final RelativeLayout panelLayout;
    /**
     * The included layout's binding has its own pending state, unlike the view fields.
     * OptionsDetailBinding folds that state into its hasPendingBindings, executeBindings and
     * invalidateAll.
     */
    public final FourPanelBaseBinding optionsBinding;
    public final RelativeLayout footerLayout;
    public final LinearLayout rowContainer;
    public final ProgressBar progressBar;
    public final CustomTextView labelOne;
    public final CustomTextView labelTwo;
    public final CustomTextView labelThree;
    public final CustomTextView labelFour;
    public final CustomTextView labelFive;
    public final View footerDivider;

}
