/*
 * Base binding for a list layout with a header, a recycler view, an items layout and title and
 * footer texts. The constructor sets up the library's binding state and then stores views a
 * subclass has mapped in public final fields.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class RelativeListBaseBinding extends ViewDataBinding {

    public final CustomTextView footerText;

    public final LinearLayout itemsLayout;

    public final RelativeLayout headerLayout;

    public final RecyclerView recyclerView;

    public final CustomTextView titleText;

    /**
     * Subclasses pass the footer text first and the title text last.
     */
    protected RelativeListBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                      CustomTextView footerText, LinearLayout itemsLayout, RelativeLayout headerLayout,
                                      RecyclerView recyclerView, CustomTextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.footerText = footerText;
        this.itemsLayout = itemsLayout;
        this.headerLayout = headerLayout;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
    }

}
