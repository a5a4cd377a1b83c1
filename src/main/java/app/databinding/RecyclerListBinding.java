/*
 * Base binding for a screen with header, body and footer LinearLayouts, three RecyclerViews, four
 * images and four text views. DashboardListBinding maps its fourteen slots into this constructor.
 * Callers obtain an instance through inflate, which loads R.layout.fragment_balance_section
 * without a parent. The one-argument inflate forwards to the two-argument one with a null
 * component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class RecyclerListBinding extends ViewDataBinding {

    @NonNull
    public final ImageView backImage;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final ImageView menuImage;

    @NonNull
    public final LinearLayout bodyLayout;

    @NonNull
    public final LinearLayout footerLayout;

    @NonNull
    public final CustomTextView titleText;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final CustomTextView subtitleText;

    @NonNull
    public final RecyclerView itemsList;

    @NonNull
    public final CustomTextView emptyText;

    @NonNull
    public final RecyclerView secondList;

    @NonNull
    public final CustomTextView footerText;

    @NonNull
    public final RecyclerView tertiaryList;

    /**
     * The fourteen view parameters are stored as given. Several share a type, so a subclass
     * passing two ImageViews or two RecyclerViews in swapped positions still compiles but binds
     * the wrong views.
     */
    protected RecyclerListBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                  ImageView backImage, ImageView logoImage, LinearLayout headerLayout,
                                  ImageView menuImage, LinearLayout bodyLayout, LinearLayout footerLayout,
                                  CustomTextView titleText, ImageView iconImage, CustomTextView subtitleText,
                                  RecyclerView itemsList, CustomTextView emptyText, RecyclerView secondList,
                                  CustomTextView footerText, RecyclerView tertiaryList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backImage = backImage;
        this.logoImage = logoImage;
        this.headerLayout = headerLayout;
        this.menuImage = menuImage;
        this.bodyLayout = bodyLayout;
        this.footerLayout = footerLayout;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.subtitleText = subtitleText;
        this.itemsList = itemsList;
        this.emptyText = emptyText;
        this.secondList = secondList;
        this.footerText = footerText;
        this.tertiaryList = tertiaryList;
    }

    @NonNull
    public static RecyclerListBinding inflate(@NonNull LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }

    @NonNull
    public static RecyclerListBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable Object component) {
        // A null parent with attachToRoot false means the returned root view is attached to
        // nothing, and LayoutInflater builds no layout parameters for it from a parent. The caller
        // must add the view to a container itself.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_balance_section, null, false, component);
    }

}
