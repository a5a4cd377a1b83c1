package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

/**
 * Base with two panels, two icons and eight labels, filled from the subclass's slots.
 */
public abstract class DetailRowsBinding extends ViewDataBinding {

    public final ImageView leftIcon;

    public final CustomTextView label1Text;

    public final CustomTextView label2Text;

    public final CustomTextView label3Text;

    public final CustomTextView label4Text;

    public final CustomTextView label5Text;

    public final CustomTextView label6Text;

    public final CustomTextView label7Text;

    public final CustomTextView label8Text;

    public final RelativeLayout rightPanel;

    public final ImageView rightIcon;

    public final RelativeLayout leftPanel;

    /**
     * The panels come first in the parameters, then the icons, then the labels 1 to 8 in order.
     */
    protected DetailRowsBinding(Object _bindingComponent, View _root, int _localFieldCount
            , RelativeLayout leftPanel
            , RelativeLayout rightPanel
            , ImageView leftIcon
            , ImageView rightIcon
            , CustomTextView label1Text
            , CustomTextView label2Text
            , CustomTextView label3Text
            , CustomTextView label4Text
            , CustomTextView label5Text
            , CustomTextView label6Text
            , CustomTextView label7Text
            , CustomTextView label8Text
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.label1Text = label1Text;
        this.label2Text = label2Text;
        this.label3Text = label3Text;
        this.label4Text = label4Text;
        this.label5Text = label5Text;
        this.label6Text = label6Text;
        this.label7Text = label7Text;
        this.label8Text = label8Text;
    }
}
