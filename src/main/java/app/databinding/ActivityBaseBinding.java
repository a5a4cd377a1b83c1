/*
 * Abstract binding that exposes final references to the views of a scrolling screen: three custom
 * seek bars, a barrier, a recycler list, five text views, an image, a container and three plain
 * divider views. SeekBarBinding in this document is its concrete subclass. It pulls each view out
 * of the array that mapBindings returns and hands them to the protected constructor. That
 * constructor forwards component, root and version to ViewDataBinding and then assigns the fields;
 * nothing here binds data.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.seekbar.CustomSeekBarView;

public abstract class ActivityBaseBinding extends ViewDataBinding {


    /**
     * This field is declared ahead of the constructor and the others follow it. Each is final, so
     * it must be assigned exactly once in the constructor: adding a view means adding both a
     * parameter and an assignment.
     */
    public final CustomSeekBarView seekBarFirst;

    /**
     * SeekBarBinding passes the views by position, so reordering parameters of one type here swaps
     * views without a compile error. That applies to the three seek bars, the five text views and
     * the three dividers.
     */
    protected ActivityBaseBinding(Object component, View root, int version, CustomSeekBarView seekBarFirst, Barrier barrier, ConstraintLayout rootLayout, ImageView iconImage, LinearLayout listContainer, CustomSeekBarView seekBarSecond, NestedScrollView scrollView, CustomSeekBarView seekBarThird, RecyclerView recyclerList, CustomTextView titleText, CustomTextView subtitleText, CustomTextView amountText, CustomTextView feeText, CustomTextView validityText, View dividerTop, View dividerMiddle, View dividerBottom) {
        super(component, root, version);
        this.seekBarFirst = seekBarFirst;
        this.barrier = barrier;
        this.rootLayout = rootLayout;
        this.iconImage = iconImage;
        this.listContainer = listContainer;
        this.seekBarSecond = seekBarSecond;
        this.scrollView = scrollView;
        this.seekBarThird = seekBarThird;
        this.recyclerList = recyclerList;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.amountText = amountText;
        this.feeText = feeText;
        this.validityText = validityText;
        this.dividerTop = dividerTop;
        this.dividerMiddle = dividerMiddle;
        this.dividerBottom = dividerBottom;
    }

    public final Barrier barrier;
    public final ConstraintLayout rootLayout;
    public final ImageView iconImage;
    public final LinearLayout listContainer;
    public final CustomSeekBarView seekBarSecond;
    public final NestedScrollView scrollView;
    public final CustomSeekBarView seekBarThird;
    public final RecyclerView recyclerList;
    public final CustomTextView titleText;
    public final CustomTextView subtitleText;
    public final CustomTextView amountText;
    public final CustomTextView feeText;
    public final CustomTextView validityText;
    public final View dividerTop;
    public final View dividerMiddle;
    public final View dividerBottom;

}
