/*
 * Holds public final references to a panel with a content layout, a frame container, a loading
 * indicator, a recycler view and two text views. A generated subclass assigns each one once,
 * through the constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.AVLoadingIndicatorViewPro;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class RecyclerPanelBinding extends ViewDataBinding {

    public final ConstraintLayout contentLayout;
    public final FrameLayout frameContainer;
    public final AVLoadingIndicatorViewPro loadingView;
    public final RecyclerView recyclerView;
    public final CustomTextView titleView;
    public final CustomTextView subtitleView;

    /**
     * Views bind to fields by parameter position, so the subclass's casts must follow this order:
     * content layout, frame, loading view, recycler, title, subtitle.
     */
    protected RecyclerPanelBinding(Object bindingComponent, View root, int localFieldCount, ConstraintLayout contentLayout,
                                   FrameLayout frameContainer, AVLoadingIndicatorViewPro loadingView, RecyclerView recyclerView,
                                   CustomTextView titleView, CustomTextView subtitleView) {

        super(bindingComponent, root, localFieldCount);
        this.contentLayout = contentLayout;
        this.frameContainer = frameContainer;
        this.loadingView = loadingView;
        this.recyclerView = recyclerView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
}
