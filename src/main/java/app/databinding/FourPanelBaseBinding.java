/*
 * Holds four linear-layout panels for a binding. A subclass maps the views and passes them to the
 * constructor, which sets up the library's binding state first and then stores them in public
 * final fields.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

public abstract class FourPanelBaseBinding extends ViewDataBinding {

    public final LinearLayout panelOne;

    public final LinearLayout panelTwo;

    public final LinearLayout panelThree;

    public final LinearLayout panelFour;

    protected FourPanelBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                   LinearLayout panelOne, LinearLayout panelTwo, LinearLayout panelThree,
                                   LinearLayout panelFour) {
        super(_bindingComponent, _root, _localFieldCount);
        this.panelOne = panelOne;
        this.panelTwo = panelTwo;
        this.panelThree = panelThree;
        this.panelFour = panelFour;
    }
}
