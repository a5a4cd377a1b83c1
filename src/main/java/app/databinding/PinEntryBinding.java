/*
 * Declares five view references for a PIN entry layout: a PinEntryEditText, two text views, an
 * icon and a root ConstraintLayout. It also declares an abstract setModel that a subclass
 * implements to bind a DealerAgentRepository into those views.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;
import com.alimuzaffar.lib.pin.PinEntryEditText;

import models.DealerAgentRepository;

public abstract class PinEntryBinding extends ViewDataBinding {
    @NonNull
    public final PinEntryEditText pinInput;
    @NonNull
    public final CustomTextView titleText;
    @NonNull
    public final CustomTextView messageText;
    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final ImageView iconImage;

    /**
     * The constructor takes root first and titleText last, and subclasses' positional arguments
     * depend on that order. The field named root is separate from the _root argument, which goes
     * to the superclass.
     */
    protected PinEntryBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout root, PinEntryEditText pinInput, ImageView iconImage, CustomTextView messageText, CustomTextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.root = root;
        this.pinInput = pinInput;
        this.iconImage = iconImage;
        this.messageText = messageText;
        this.titleText = titleText;
    }

    public abstract void setModel(@Nullable DealerAgentRepository property);
}
