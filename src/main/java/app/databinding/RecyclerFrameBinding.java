/*
 * Base binding holding four views: a card, a frame, a RecyclerView and a text view named for the
 * empty state. The protected constructor sets the references once from views a subclass has
 * already mapped. This class itself shows or hides nothing, so switching between the list and the
 * empty text is up to its users.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class RecyclerFrameBinding extends ViewDataBinding {

    @NonNull
    public final CardView card;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final RecyclerView itemsList;

    @NonNull
    public final CustomTextView emptyText;

    protected RecyclerFrameBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                   CardView card, FrameLayout frame, RecyclerView itemsList,
                                   CustomTextView emptyText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.card = card;
        this.frame = frame;
        this.itemsList = itemsList;
        this.emptyText = emptyText;
    }

}
