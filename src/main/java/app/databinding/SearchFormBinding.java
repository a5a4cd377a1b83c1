/*
 * Declares typed references for a form layout and provides the factories that inflate it. The
 * layout has an edit field, an auto-complete field, the backButton and searchButton images, two
 * RelativeLayout containers, two RiseNumberTextView counters and several text views. inflate
 * forwards to inflateWithComponent with a null component, which asks
 * ViewDataBinding.inflateInternal for the binding of R.layout.balance_transferdialog and casts it
 * to this type. The constructor only stores the 15 views it is given.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.scroll.RiseNumberTextView;

public abstract class SearchFormBinding extends ViewDataBinding {

    @NonNull
    public final AutoCompleteTextView autoCompleteText;
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final CustomTextView footerText;
    @NonNull
    public final CustomTextView hintText;

    @NonNull
    public final RiseNumberTextView amountText;

    @NonNull
    public final CustomTextView labelText;

    @NonNull
    public final CustomEditText editText;

    @NonNull
    public final CustomTextView valueText;

    @NonNull
    public final RelativeLayout resultContainer;

    @NonNull
    public final RelativeLayout container;

    @NonNull
    public final CustomTextView statusText;

    @NonNull
    public final ImageView searchButton;

    @NonNull
    public final RiseNumberTextView totalText;

    @NonNull
    public final CustomTextView subtitleText;

    @NonNull
    public final CustomTextView titleText;

    /**
     * Order here differs from the field declarations, and a subclass must pass editText first and
     * footerText last, as SearchFormItemBinding does.
     */
    protected SearchFormBinding(Object _bindingComponent, View _root, int _localFieldCount, CustomEditText editText, AutoCompleteTextView autoCompleteText, ImageView backButton, ImageView searchButton, RelativeLayout container, RelativeLayout resultContainer, CustomTextView titleText, CustomTextView subtitleText, RiseNumberTextView amountText, CustomTextView labelText, CustomTextView valueText, CustomTextView hintText, CustomTextView statusText, RiseNumberTextView totalText, CustomTextView footerText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.editText = editText;
        this.autoCompleteText = autoCompleteText;
        this.backButton = backButton;
        this.searchButton = searchButton;
        this.container = container;
        this.resultContainer = resultContainer;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.amountText = amountText;
        this.labelText = labelText;
        this.valueText = valueText;
        this.hintText = hintText;
        this.statusText = statusText;
        this.totalText = totalText;
        this.footerText = footerText;
    }

    /**
     * Passes a null component on to inflateWithComponent, so callers need not supply one.
     */
    @NonNull
    public static SearchFormBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        return inflateWithComponent(layoutInflater, viewGroup, attachToRoot, null);
    }

    @NonNull
    public static SearchFormBinding inflateWithComponent(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot, @Nullable Object component) {
        // The cast throws ClassCastException if the binding created for this layout is not a
        // SearchFormBinding.
        return (SearchFormBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.balance_transferdialog, viewGroup, attachToRoot, component);
    }
}
