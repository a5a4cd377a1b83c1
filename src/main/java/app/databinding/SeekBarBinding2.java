/*
 * Holds seven views of the view_custom_seekbar layout and exposes inflate overloads that route to
 * inflateInternal with that resource. The three-argument overload delegates with a null component.
 * The four-argument overload casts the result to SeekBarBinding2, which throws if the layout
 * produces another binding type. Fields are final and set only in the protected constructor, in
 * parameter order.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;

public abstract class SeekBarBinding2 extends ViewDataBinding {

    
    public final LinearLayout leftPanel;

    
    public final LinearLayout rightPanel;

    
    public final TextView startLabel;

    
    public final TextView endLabel;

    
    /**
     * The only interactive view here. SeekBarBindingImpl fills it from slot 6, and this class
     * attaches no listener to it.
     */
    public final SeekBar seekBar;

    
    public final TextView valueLabel;

    
    /**
     * Typed as plain View. The subclass passes slot 1 here.
     */
    public final View divider;

    /**
     * Inflates the layout without a binding component.
     */
    @NonNull
    public static SeekBarBinding2 inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup root, boolean attachToRoot) {
        DataBindingUtil.getDefaultComponent();
        // Passes a null component, so the four-argument overload does the inflation for both entry
        // points.
        return inflate(inflater, root, attachToRoot, null);
    }

    /**
     * Inflates the layout with the given binding component.
     */
    @NonNull
    public static SeekBarBinding2 inflate(@NonNull LayoutInflater inflater,
                                          @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (SeekBarBinding2) inflateInternal(
                inflater, R.layout.view_custom_seekbar, root, attachToRoot, component);
    }

    /**
     * leftPanel and rightPanel share LinearLayout, and the three labels share TextView, so these
     * positions must match the subclass call.
     */
    protected SeekBarBinding2(Object bindingComponent, View root, int localFieldCount,
                              LinearLayout leftPanel,
                              LinearLayout rightPanel,
                              TextView startLabel,
                              TextView endLabel,
                              SeekBar seekBar,
                              TextView valueLabel,
                              View divider) {
        super(bindingComponent, root, localFieldCount);
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.startLabel = startLabel;
        this.endLabel = endLabel;
        this.seekBar = seekBar;
        this.valueLabel = valueLabel;
        this.divider = divider;
    }
}
