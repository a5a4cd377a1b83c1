/*
 * Base binding for a card-style layout with dates, names, avatars, cards, rows, labels and a list.
 * Its constructor stores twenty-seven views a subclass has mapped in public final fields. The
 * static inflate methods inflate one fixed layout resource through the library with no parent and
 * cast the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.selvifen.controlsmodule.CustomTextView;
import de.hdodenhof.circleimageview.CircleImageView;

import com.pelnora.selfcare.R;

public abstract class ProfileCardBaseBinding extends ViewDataBinding {

    public final CustomTextView dateText;

    public final LinearLayout detailsLayout;

    public final ImageView badgeImage;

    public final CircleImageView avatarImage;

    public final CircleImageView secondAvatar;

    public final CustomTextView nameText;

    public final CardView firstCard;

    public final CardView thirdCard;

    public final ImageView arrowImage;

    public final LinearLayout row1;

    public final LinearLayout row2;

    public final LinearLayout row3;

    public final LinearLayout row4;

    public final LinearLayout row5;

    public final ConstraintLayout contentLayout;

    public final CustomTextView statusText;

    public final RecyclerView listView;

    public final CustomTextView phoneText;

    public final CustomTextView label1;

    public final CustomTextView label2;

    public final CustomTextView label3;

    public final CustomTextView label4;

    public final CustomTextView label5;

    public final CustomTextView label6;

    public final CustomTextView label7;

    public final CustomTextView label8;

    public final CardView secondCard;

    /**
     * The parameter order differs from the field declaration order: subclasses pass dateText and
     * nameText first and label1 to label8 last, and any slip silently swaps fields of the same
     * type.
     */
    protected ProfileCardBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                     CustomTextView dateText, CustomTextView nameText, CardView firstCard,
                                     CardView secondCard, ConstraintLayout contentLayout, CardView thirdCard,
                                     CustomTextView statusText, CustomTextView phoneText, LinearLayout detailsLayout,
                                     ImageView badgeImage, CircleImageView avatarImage, CircleImageView secondAvatar,
                                     ImageView arrowImage, LinearLayout row1, LinearLayout row2, LinearLayout row3,
                                     LinearLayout row4, LinearLayout row5, RecyclerView listView,
                                     CustomTextView label1, CustomTextView label2, CustomTextView label3,
                                     CustomTextView label4, CustomTextView label5, CustomTextView label6,
                                     CustomTextView label7, CustomTextView label8) {
        // Library state is set up before any field is assigned; the assignments only store
        // references.
        super(_bindingComponent, _root, _localFieldCount);
        this.dateText = dateText;
        this.nameText = nameText;
        this.firstCard = firstCard;
        this.secondCard = secondCard;
        this.contentLayout = contentLayout;
        this.thirdCard = thirdCard;
        this.statusText = statusText;
        this.phoneText = phoneText;
        this.detailsLayout = detailsLayout;
        this.badgeImage = badgeImage;
        this.avatarImage = avatarImage;
        this.secondAvatar = secondAvatar;
        this.arrowImage = arrowImage;
        this.row1 = row1;
        this.row2 = row2;
        this.row3 = row3;
        this.row4 = row4;
        this.row5 = row5;
        this.listView = listView;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.label5 = label5;
        this.label6 = label6;
        this.label7 = label7;
        this.label8 = label8;
    }

    /**
     * No parent is given and attachToRoot is false, so the root view comes back detached for the
     * caller to add.
     */
    public static ProfileCardBaseBinding inflate(LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        return inflate(inflater, null);
    }

    public static ProfileCardBaseBinding inflate(LayoutInflater inflater, Object component) {
        // The layout id is fixed; the cast holds only if the library maps that layout to a
        // subclass of this type.
        return (ProfileCardBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_transaction_receipt, null, false, component);
    }
}
