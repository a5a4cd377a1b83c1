/*
 * Binds a PIN-entry layout with one variable of the repository type. setVariable routes id 1 to
 * setModel, which sets bit 0x1, notifies and schedules a pass, while invalidateAll sets bit 0x2.
 * executeBindings takes and clears the flags under the lock, applies the text settings to the PIN
 * input, message and title when either bit is set, and attaches the text watcher only when 0x2 is
 * set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.controls.CustomTextView;
import com.alimuzaffar.lib.pin.PinEntryEditText;

import androidx.databinding.adapters.TextViewBindingAdapter;
import models.DealerAgentRepository;

public class PinEntryBinding2 extends PinEntryBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    // Maps view ids of the layout to their slots in the bindings array
    static {
        viewsWithIds = new SparseIntArray();
        // Only slots 4 and 5 come from ids; slots 1 to 3 are views the layout tags for binding,
        // which is why their tags are cleared in the constructor.
        viewsWithIds.put(2131362145, 4);
        viewsWithIds.put(2131362690, 5);
    }


    private final ConstraintLayout rootLayout;
    /**
     * Passed to the text watcher in executeBindings and called when the PIN text changes; it reads
     * the input's text as a string.
     */
    private InverseBindingListener pinEntryListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            TextViewBindingAdapter.getTextString(pinInput);
        }
    };
    // Bit 0x1: model set, bit 0x2: full invalidation
    private long dirtyFlags = -1;

    public PinEntryBinding2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includes, viewsWithIds));
    }

    @Override
    public void setModel(DealerAgentRepository Model) {
        synchronized (this) {
            // OR keeps any pending 0x2 bit, so a full pass that was already scheduled is not lost.
            dirtyFlags |= 0x1L;
        }
        // Notifies property id 1, the same id setVariable accepts.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a flag set during the pass is left for the
        // next pass instead of being wiped.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // 0x3 covers both bits, so either bit refreshes the texts; for example, flags 0x1 enters
        // here but skips the watcher block below.
        if ((dirtyFlags & 0x3L) != 0) {
            pinInput.setMaxLength(0);
            TextViewBindingAdapter.setText(pinInput, null);
            TextViewBindingAdapter.setText(messageText, null);
            TextViewBindingAdapter.setText(titleText, null);
        }
        // The watcher is attached only on a full pass, so setModel alone does not add it again.
        if ((dirtyFlags & 0x2L) != 0) {
            TextViewBindingAdapter.setTextWatcher(pinInput, null, null, null, pinEntryListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so a pending 0x1 is dropped, but 0x2 alone already drives
            // both blocks in executeBindings.
            dirtyFlags = 2;
        }
        requestRebind();
    }

    private PinEntryBinding2(DataBindingComponent bindingComponent, View root,
                             Object[] bindings) {
        // Slot 4 is the ConstraintLayout argument and slot 5 the ImageView; tagged slot 1 is the
        // PIN input, and slots 3 and 2 are the two text views.
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[4], (PinEntryEditText) bindings[1],
                (ImageView) bindings[5], (CustomTextView) bindings[3], (CustomTextView) bindings[2]);
        // Tags on the tagged views and the root are cleared once mapping is done.
        this.pinInput.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.messageText.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        // Sets 0x2 and schedules the first pass, which attaches the watcher.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The one layout variable has BR id 1, the id its setter notifies.
        if (variableId == 1) {
            // A variable that is not a repository instance makes this cast throw
            // ClassCastException.
            setModel((models.DealerAgentRepository) variable);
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
