/*
 * Declares the handles for a list screen, a root ConstraintLayout, a title, a RecyclerView and an
 * empty-state text, and offers static inflate methods. Both inflate overloads end in
 * ViewDataBinding.inflateInternal with R.layout.fragment_nono_packs_listing, no parent and
 * attachToParent false. The caller must therefore add the returned root to a view tree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ListScreenBinding extends ViewDataBinding {

    public final ConstraintLayout root;

    public final TextView title;

    public final RecyclerView list;

    public final CustomTextView emptyText;

    protected ListScreenBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ConstraintLayout root
        , TextView title
        , RecyclerView list
        , CustomTextView emptyText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.root = root;
        this.title = title;
        this.list = list;
        this.emptyText = emptyText;
    }

    public static ListScreenBinding inflate(LayoutInflater inflater) {
        // the default component is fetched but not passed on
        DataBindingUtil.getDefaultComponent();
        // Passes null as the component, so this overload inflates without a binding component.
        return inflate(inflater, null);
    }

    /**
     * The component argument is typed Object and handed to inflateInternal as is. With no parent,
     * the root's layout params are not resolved against a container.
     */
    public static ListScreenBinding inflate(LayoutInflater inflater, Object component
                                            ) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_nono_packs_listing, null, false, component);
    }
}
