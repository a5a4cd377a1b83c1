/*
 * Abstract base holding four view references for a list section: a CustomTextView named titleText,
 * a LinearLayout container, a RecyclerView and a second CustomTextView named emptyText. The
 * subclass constructor supplies the views. In HistoryRowBinding the container is the root view
 * itself.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class HistoryListBinding extends ViewDataBinding {
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView titleText;
    @NonNull
    public final android.widget.LinearLayout container;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView itemList;
    @NonNull
    public final com.pelnora.selfcare.controls.CustomTextView emptyText;
    protected HistoryListBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.pelnora.selfcare.controls.CustomTextView titleText
        , android.widget.LinearLayout container
        , androidx.recyclerview.widget.RecyclerView itemList
        , com.pelnora.selfcare.controls.CustomTextView emptyText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.container = container;
        this.itemList = itemList;
        this.emptyText = emptyText;
    }

}
