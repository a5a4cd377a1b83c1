package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

/**
 * Base with a label and a content frame; a subclass may pass the root as the frame.
 */
public abstract class LabelFrameBinding extends ViewDataBinding {

    public final FrameLayout contentFrame;

    public final CustomTextView labelText;

    /**
     * The label comes before the frame in the parameters, unlike the field order.
     */
    protected LabelFrameBinding(Object _bindingComponent, View _root, int _localFieldCount
            , CustomTextView labelText
            , FrameLayout contentFrame
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.labelText = labelText;
        this.contentFrame = contentFrame;
    }
}
