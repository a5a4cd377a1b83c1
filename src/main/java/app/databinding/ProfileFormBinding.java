/*
 * Declares six handles for a profile form: three text views, an edit field, a LinearLayout and a
 * RelativeLayout. The constructor stores each argument by position in a public final field, so a
 * subclass must pass them in parameter order. Three of them share the CustomTextView type, so
 * swapping any two of those still compiles.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ProfileFormBinding extends ViewDataBinding {

    public final CustomTextView titleText;

    public final CustomTextView subtitleText;

    public final CustomEditText inputField;

    public final LinearLayout buttonsLayout;

    public final RelativeLayout headerLayout;

    public final CustomTextView footerText;

    protected ProfileFormBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CustomTextView titleText
        , CustomTextView subtitleText
        , CustomEditText inputField
        , LinearLayout buttonsLayout
        , RelativeLayout headerLayout
        , CustomTextView footerText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.inputField = inputField;
        this.buttonsLayout = buttonsLayout;
        this.headerLayout = headerLayout;
        this.footerText = footerText;
    }
}
