/*
 * Abstract holder for a form with eleven references: two CustomEditText inputs, two ImageViews,
 * two CustomRadioButtons, a RadioGroup, a RelativeLayout and three CustomTextView labels. The
 * protected constructor sets each reference once. There is no inflate method or rebind code, so a
 * subclass must supply the views in this parameter order.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomRadioButton;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class RadioFormBinding extends ViewDataBinding {

    
    public final CustomEditText firstInput;

    
    public final CustomEditText secondInput;

    
    public final ImageView firstIcon;

    
    public final ImageView secondIcon;

    
    /**
     * firstRadio and secondRadio share a type, so only position tells them apart.
     */
    public final CustomRadioButton firstRadio;

    
    public final CustomRadioButton secondRadio;

    
    /**
     * This class registers no listeners on the group or on the buttons. Any check-change handling
     * belongs to the code that holds the binding.
     */
    public final RadioGroup radioGroup;

    
    public final RelativeLayout radioLayout;

    
    public final CustomTextView labelOne;

    
    public final CustomTextView labelTwo;

    
    public final CustomTextView labelThree;

    /**
     * The same-typed pairs (inputs, icons, radios) and the three labels are told apart only by
     * position, so every subclass call must match this order.
     */
    protected RadioFormBinding(Object bindingComponent, View root, int localFieldCount,
                               CustomEditText firstInput,
                               CustomEditText secondInput,
                               ImageView firstIcon,
                               ImageView secondIcon,
                               CustomRadioButton firstRadio,
                               CustomRadioButton secondRadio,
                               RadioGroup radioGroup,
                               RelativeLayout radioLayout,
                               CustomTextView labelOne,
                               CustomTextView labelTwo,
                               CustomTextView labelThree) {
        super(bindingComponent, root, localFieldCount);
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.firstRadio = firstRadio;
        this.secondRadio = secondRadio;
        this.radioGroup = radioGroup;
        this.radioLayout = radioLayout;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
    }
}
