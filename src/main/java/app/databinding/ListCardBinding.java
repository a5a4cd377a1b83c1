package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

/**
 * Base for a card layout; fields are set once from the subclass's mapped slots.
 */
public abstract class ListCardBinding extends ViewDataBinding {

    public final CustomTextView amountText;

    public final LinearLayout actionsLayout;

    public final CardView cardView;

    public final LinearLayout detailsLayout;

    public final CustomTextView footerText;

    public final ImageView iconImage;

    public final RecyclerView itemsList;

    public final CustomTextView subtitleText;

    public final CustomTextView titleText;

    public final CustomTextView valueText;

    protected ListCardBinding(Object _bindingComponent, View _root, int _localFieldCount
            , CustomTextView amountText
            , CustomTextView subtitleText
            , CardView cardView
            , CustomTextView titleText
            , ImageView iconImage
            , LinearLayout detailsLayout
            , CustomTextView valueText
            , LinearLayout actionsLayout
            , CustomTextView footerText
            , RecyclerView itemsList
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.amountText = amountText;
        this.subtitleText = subtitleText;
        this.cardView = cardView;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.detailsLayout = detailsLayout;
        this.valueText = valueText;
        this.actionsLayout = actionsLayout;
        this.footerText = footerText;
        this.itemsList = itemsList;
    }

    public static ListCardBinding inflate(LayoutInflater inflater) {
        // Makes sure the default component is set up first; the inflate below passes null in its
        // place.
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, (Object) null);
    }

    public static ListCardBinding inflate(LayoutInflater inflater, Object component) {
        // Inflates without a parent and without attaching, so the caller must add the root view
        // itself.
        return (ListCardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_send_money_receipt
                , null, false, component);
    }
}
