/*
 * Holds typed references to an icon, a progress bar, a LinearLayout container and three text views
 * for a layout whose concrete subclass supplies them. The protected constructor only stores them,
 * taking the icon and container first and the three texts last, in title, subtitle, footer order.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ProgressStatusBinding extends ViewDataBinding {

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final CustomTextView footerText;

    @NonNull
    public final CustomTextView subtitleText;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final CustomTextView titleText;

    protected ProgressStatusBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView iconImage, LinearLayout container, ProgressBar progressBar, CustomTextView titleText, CustomTextView subtitleText, CustomTextView footerText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconImage = iconImage;
        this.container = container;
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.footerText = footerText;
    }
}
