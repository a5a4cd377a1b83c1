/*
 * Base binding for a list layout with a header, a recycler view, an items layout and title and
 * footer texts. The constructor sets up the library's binding state and then stores the views a
 * subclass has mapped in public final fields. No inflate helpers are declared, so instances come
 * from subclass constructors.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ListBaseBinding extends ViewDataBinding {

    public final CustomTextView footerText;

    public final LinearLayout itemsLayout;

    public final RelativeLayout headerLayout;

    public final RecyclerView recyclerView;

    public final CustomTextView titleText;

    /**
     * Subclasses pass the footer text first and the title text last; passing them swapped would
     * swap the fields.
     */
    protected ListBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
                              CustomTextView footerText, LinearLayout itemsLayout,
                              RelativeLayout headerLayout, RecyclerView recyclerView, CustomTextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.footerText = footerText;
        this.itemsLayout = itemsLayout;
        this.headerLayout = headerLayout;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
    }

}
