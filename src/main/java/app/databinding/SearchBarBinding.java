/*
 * Abstract holder for a search bar with eight references: an input, two images, a LinearLayout,
 * two texts and two divider views, each set once in the protected constructor.
 * SearchBarBindingImpl supplies them from mapped slots, and MainScreenBinding2 keeps one instance
 * as a nested binding.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class SearchBarBinding extends ViewDataBinding {

    
    public final CustomEditText inputField;

    
    /**
     * leftIcon and rightIcon are both ImageView, so a swapped argument would compile.
     */
    public final ImageView leftIcon;

    
    public final ImageView rightIcon;

    
    /**
     * SearchBarBindingImpl fills this from slot 6, not from the root at slot 0, which that
     * subclass keeps separately.
     */
    public final LinearLayout container;

    
    public final CustomTextView titleText;

    
    public final CustomTextView subtitleText;

    
    /**
     * dividerTop and dividerBottom are both plain View, so position alone separates them.
     */
    public final View dividerTop;

    
    public final View dividerBottom;

    protected SearchBarBinding(Object bindingComponent, View root, int localFieldCount,
                               CustomEditText inputField,
                               ImageView leftIcon,
                               ImageView rightIcon,
                               LinearLayout container,
                               CustomTextView titleText,
                               CustomTextView subtitleText,
                               View dividerTop,
                               View dividerBottom) {
        super(bindingComponent, root, localFieldCount);
        this.inputField = inputField;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.container = container;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.dividerTop = dividerTop;
        this.dividerBottom = dividerBottom;
    }
}
