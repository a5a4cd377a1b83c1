/*
 * Abstract base storing eight view references: a ConstraintLayout, a FrameLayout, an ImageView,
 * two LinearLayout fields and three CustomTextView fields. A subclass constructor resolves the
 * views and passes them in. This class adds no behaviour beyond what ViewDataBinding provides.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class MenuBinding extends ViewDataBinding {
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;
    @NonNull
    public final android.widget.FrameLayout fragmentContainer;
    @NonNull
    public final android.widget.ImageView iconImage;
    @NonNull
    public final android.widget.LinearLayout headerLayout;
    @NonNull
    public final android.widget.LinearLayout footerLayout;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView titleText;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView subtitleText;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView valueText;
    protected MenuBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.ConstraintLayout contentLayout
        , android.widget.FrameLayout fragmentContainer
        , android.widget.ImageView iconImage
        , android.widget.LinearLayout headerLayout
        , android.widget.LinearLayout footerLayout
        , com.pelnora.selfcare.controls.CustomTextView titleText
        , com.pelnora.selfcare.controls.CustomTextView subtitleText
        , com.pelnora.selfcare.controls.CustomTextView valueText
    ) {
        // Field order mirrors parameter order. The three CustomTextView parameters and the two
        // LinearLayout parameters share types, so passing them in the wrong order compiles but
        // swaps the views.
        super(_bindingComponent, _root, _localFieldCount);
        this.contentLayout = contentLayout;
        this.fragmentContainer = fragmentContainer;
        this.iconImage = iconImage;
        this.headerLayout = headerLayout;
        this.footerLayout = footerLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
    }

}
