/*
 * Holds typed references to the views of a card layout: a CardView, a loading indicator, an
 * ImageView, a RecyclerView and two text views. Callers read them through the public final fields.
 * The abstract class only stores views handed in by a subclass constructor and binds no data
 * itself.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.AVLoadingIndicatorViewPro;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class CardImageListBinding extends androidx.databinding.ViewDataBinding {
    public final CardView cardView;
    public final AVLoadingIndicatorViewPro loadingIndicator;
    public final ImageView imageView;
    public final RecyclerView recyclerView;
    public final CustomTextView titleText;
    public final CustomTextView subtitleText;

    /**
     * fieldCount goes to the base class as the number of observable fields. The views are kept
     * exactly as passed, with no null checks.
     */
    protected CardImageListBinding(Object component, View root, int fieldCount, CardView cardView,
                                   AVLoadingIndicatorViewPro loadingIndicator, ImageView imageView, RecyclerView recyclerView,
                                   CustomTextView titleText, CustomTextView subtitleText) {
        super(component, root, fieldCount);
        this.cardView = cardView;
        this.loadingIndicator = loadingIndicator;
        this.imageView = imageView;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }
}
