package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnora.selfcare.controls.CustomTextView;

/**
 * Holds the views of a relative layout row with an icon and four text views.
 */
public abstract class RelativeTextBinding2 extends androidx.databinding.h_2 {
    public final ImageView icon;
    public final RelativeLayout container;
    public final CustomTextView titleText;
    public final CustomTextView subtitleText;
    public final CustomTextView detailText;
    public final CustomTextView actionText;

    protected RelativeTextBinding2(Object component, View root, int fieldCount, ImageView icon,
                                   RelativeLayout container, CustomTextView titleText, CustomTextView subtitleText,
                                   CustomTextView detailText, CustomTextView actionText) {
        super(component, root, fieldCount);
        this.icon = icon;
        this.container = container;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.actionText = actionText;
    }

    /**
     * Runs f_2.d() first, then delegates with a null component.
     */
    public static RelativeTextBinding2 inflate(LayoutInflater inflater, ViewGroup parent,
                                               boolean attachToRoot) {
        androidx.databinding.f_2.d();
        return inflateWith(inflater, parent, attachToRoot, null);
    }

    /**
     * Passes the parent and attachToRoot straight through to h_2.q for the fixed layout resource.
     */
    public static RelativeTextBinding2 inflateWith(LayoutInflater inflater, ViewGroup parent,
                                                   boolean attachToRoot, Object component) {
        return (RelativeTextBinding2) androidx.databinding.h_2.q(inflater,
                2131559011, parent, attachToRoot, component);
    }
}
