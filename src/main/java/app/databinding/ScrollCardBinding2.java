/*
 * Abstract base for a scrolling card layout, holding the root and body layouts, two images, two
 * cards, a header, the scroll container and a footer text in public final fields. A subclass
 * constructor resolves the views and passes them to the protected constructor, which assigns each
 * field once. Nothing here binds data or tracks dirty state.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;

public abstract class ScrollCardBinding2 extends ViewDataBinding {

    public final LinearLayout rootLayout;
    public final ImageView topImage;
    public final ImageView bottomImage;
    public final LinearLayout bodyLayout;
    public final CardView firstCard;
    public final CardView secondCard;
    public final RelativeLayout headerLayout;
    public final NestedScrollView scrollView;
    public final CustomTextView footerText;

    /**
     * Arguments map one to one onto the fields in declaration order, so a subclass passes views in
     * that same order.
     */
    protected ScrollCardBinding2(
            Object bindingComponent,
            View root,
            int localFieldCount,
            LinearLayout rootLayout,
            ImageView topImage,
            ImageView bottomImage,
            LinearLayout bodyLayout,
            CardView firstCard,
            CardView secondCard,
            RelativeLayout headerLayout,
            NestedScrollView scrollView,
            CustomTextView footerText
    ) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.topImage = topImage;
        this.bottomImage = bottomImage;
        this.bodyLayout = bodyLayout;
        this.firstCard = firstCard;
        this.secondCard = secondCard;
        this.headerLayout = headerLayout;
        this.scrollView = scrollView;
        this.footerText = footerText;
    }

}
