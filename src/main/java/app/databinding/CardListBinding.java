/*
 * Holds the views of a card with a loading indicator, a RecyclerView and two text lines.
 * CardListBindingImpl fills these fields from an inflated view tree, and callers read them
 * directly.
 */
package app.databinding;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.AVLoadingIndicatorViewPro;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class CardListBinding extends androidx.databinding.ViewDataBinding {
    public final CardView cardView;
    public final AVLoadingIndicatorViewPro loadingIndicator;
    public final RecyclerView recyclerView;
    public final CustomTextView titleText;
    public final CustomTextView subtitleText;

    /**
     * Keeps the views as passed. CardListBindingImpl hands in slots 1, 5, 4, 2 and 3 of its mapped
     * array, in that order, with fieldCount 0.
     */
    protected CardListBinding(Object component, View root, int fieldCount, CardView cardView,
                              AVLoadingIndicatorViewPro loadingIndicator, RecyclerView recyclerView, CustomTextView titleText,
                              CustomTextView subtitleText) {
        super(component, root, fieldCount);
        this.cardView = cardView;
        this.loadingIndicator = loadingIndicator;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }
}
