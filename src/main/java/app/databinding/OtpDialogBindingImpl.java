/*
 * Keeps a PIN or OTP dialog's views in step with an MPitesanOTPPinDialogModel in both directions.
 * setModel stores the model, sets dirty bit 0x1 and requests a rebind; executeBindings then copies
 * the model's input length, PIN text, title and negative-button text into the views. The reverse
 * path is pinTextListener: once installed as a text watcher, it writes each edit of the PIN field
 * back into the current model. Bit 0x2, set by invalidateAll, both forces a full refresh and
 * installs that watcher.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.dialogfragments.mpitesan.model.MPitesanOTPPinDialogModel;

import androidx.databinding.adapters.TextViewBindingAdapter;

public class OtpDialogBindingImpl extends PinEntryBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // Inverse Binding Event Handlers
    private InverseBindingListener pinTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of model.dialogPinOrOtp
            String dialogPinOrOtp = TextViewBindingAdapter.getTextString(pinEntry);
            // pinDialogModel is read at the moment of each edit, not when the listener is
            // installed, so a later setModel redirects edits to the new model. When no model is
            // set, the edit is dropped.
            MPitesanOTPPinDialogModel modelObject = pinDialogModel;
            if (modelObject != null) {
                modelObject.setDialogPinOrOtp(dialogPinOrOtp);
            }
        }
    };

    /**
     * Starts with all bits set so a pass is pending from construction; invalidateAll later
     * replaces the value with 0x2.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only slots 4 and 5 come from this id table. Slots 1 to 3 hold the views that carry
        // binding expressions, which mapBindings finds by their layout tags, and that is why the
        // constructor clears those three tags.
        sViewsWithIds.put(2131362145, 4);
        sViewsWithIds.put(2131362690, 5);
    }

    public OtpDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private OtpDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[4]
            , (com.alimuzaffar.lib.pin.PinEntryEditText) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[3]
            , (com.pelnora.selfcare.controls.CustomTextView) bindings[2]
            );
        this.pinEntry.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.text1.setTag(null);
        this.text2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setModel(@Nullable MPitesanOTPPinDialogModel model) {
        this.pinDialogModel = model;
        synchronized(this) {
            // OR keeps any bit already pending, so a setModel that arrives while a full refresh is
            // queued still leaves 0x2 set, and the watcher still gets installed.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that property 1, the model, changed; the rebind is
        // queued afterwards.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, and the views are updated outside
            // it. A setModel arriving during the pass sets a new bit, which the next pass handles.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelDialogNegativeButtonText = null;
        int modelInputLength = 0;
        java.lang.String modelDialogPinOrOtp = null;
        java.lang.String modelDialogTitle = null;
        MPitesanOTPPinDialogModel model = pinDialogModel;

        if ((dirtyFlags & 0x3L) != 0) {
            // When the model is null, the locals keep their defaults, so the views receive null
            // texts and a max length of 0.
            if (model != null) {
                // read model.dialogNegativeButtonText
                modelDialogNegativeButtonText = model.getDialogNegativeButtonText();
                // read model.inputLength
                modelInputLength = model.getInputLength();
                // read model.dialogPinOrOtp
                modelDialogPinOrOtp = model.getDialogPinOrOtp();
                // read model.dialogTitle
                modelDialogTitle = model.getDialogTitle();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: after construction the flags are 0x2, so the first pass applies the model
            // values and also installs the watcher. A later setModel leaves only 0x1, which
            // refreshes these four views but skips the watcher branch.
            this.pinEntry.setMaxLength(modelInputLength);
            TextViewBindingAdapter.setText(this.pinEntry, modelDialogPinOrOtp);
            TextViewBindingAdapter.setText(this.text1, modelDialogNegativeButtonText);
            TextViewBindingAdapter.setText(this.text2, modelDialogTitle);
        }
        // Installing the watcher only under bit 0x2 keeps the model-only path (0x1) from touching
        // listeners.
        if ((dirtyFlags & 0x2L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.pinEntry, null, null, null, pinTextListener);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so a pending 0x1 is replaced by 0x2. Since 0x2 still
                // passes the 0x3 test, the model is read either way.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The one layout variable has BR id 1, the id its setter notifies.
        if (variableId == 1) {
            setModel((com.pelnora.selfcare.dialogfragments.mpitesan.model.MPitesanOTPPinDialogModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound.
        return false;
    }
}
