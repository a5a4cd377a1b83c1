/*
 * Holds a LinearLayout container with a title and a subtitle text view for a layout whose concrete
 * subclass supplies them. The constructor takes the container, then the title, then the subtitle,
 * and only stores them.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class LinearTextBinding2 extends ViewDataBinding {

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final CustomTextView subtitleText;

    @NonNull
    public final CustomTextView titleText;

    protected LinearTextBinding2(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout container, CustomTextView titleText, CustomTextView subtitleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }
}
