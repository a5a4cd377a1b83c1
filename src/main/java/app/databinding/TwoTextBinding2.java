/*
 * Holds two text views, leftText and rightText, for callers to use directly. Both share one type,
 * so a subclass that swaps the constructor arguments compiles but binds them the wrong way round.
 */
package app.databinding;

import android.view.View;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class TwoTextBinding2 extends androidx.databinding.ViewDataBinding {
    public final CustomTextView leftText;
    public final CustomTextView rightText;

    protected TwoTextBinding2(Object component, View root, int fieldCount, CustomTextView leftText,
                              CustomTextView rightText) {
        super(component, root, fieldCount);
        this.leftText = leftText;
        this.rightText = rightText;
    }
}
