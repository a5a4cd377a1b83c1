/*
 * Concrete FormBinding3 for a large form layout of checkboxes, edit texts, images and radio and
 * scroll containers, with one included layout whose binding becomes includedForm. mapBindings
 * fills 41 slots. The private constructor casts 39 of them into the superclass, keeps two tagged
 * containers privately, registers includedForm as a child and marks both dirty. No variables or
 * observable data are bound, and a lock-guarded dirty flag records pending work. Each override
 * also acts on includedForm, so the child is run, checked and invalidated together with this
 * binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomCheckbox;
import com.pelnora.selfcare.controls.CustomEditText;
import com.pelnora.selfcare.controls.CustomTextView;

public class NrcFormBinding extends FormBinding3 {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Slots 0 and 1, tagged containers for which the superclass receives no field.
     */
    private final RelativeLayout rootLayout;
    private final LinearLayout footerLayout;
    private long mDirtyFlags = -1L;

    static {
        // 41 slots, indexes 0 to 40. The include lives inside the view at slot 2, and its binding
        // is stored at slot 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(41);
        sIncludes.setIncludes(2, new String[]{"popup_nrc_select_new"}, new int[]{4}, new int[]{R.layout.popup_nrc_select_new});
        sViewsWithIds = new SparseIntArray();
        // Ids take slot 3 and slots 5 to 40. Slots 0, 1 and 2 come from view tags, and slot 4 is
        // the include, which is why 4 is skipped here.
        sViewsWithIds.put(R.id.bg_img, 3);
        sViewsWithIds.put(R.id.chk_nrcScanNew, 5);
        sViewsWithIds.put(R.id.formLayout, 6);
        sViewsWithIds.put(R.id.lblBack_nrcScanNew, 7);
        sViewsWithIds.put(R.id.btn_back, 8);
        sViewsWithIds.put(R.id.btn_continue, 9);
        sViewsWithIds.put(R.id.btn_front, 10);
        sViewsWithIds.put(R.id.lblFront_NrcScanNew, 11);
        sViewsWithIds.put(R.id.imgMyChoice, 12);
        // Slot 13 must stay in step with the cast used in the
        // constructor.
        sViewsWithIds.put(R.id.layout_three, 13);
        sViewsWithIds.put(R.id.lblMyChoice, 14);
        sViewsWithIds.put(R.id.linearLayout2, 15);
        sViewsWithIds.put(R.id.linearLayout3, 16);
        sViewsWithIds.put(R.id.lienarLayoutWithForeground_nrcScanNew, 17);
        sViewsWithIds.put(R.id.text_two_2, 18);
        sViewsWithIds.put(R.id.llNumber_number, 19);
        sViewsWithIds.put(R.id.lblNumberNrc_nrcScanNew, 20);
        sViewsWithIds.put(R.id.llSearchRDM, 21);
        sViewsWithIds.put(R.id.rdbMy_nrcScanNew, 22);
        sViewsWithIds.put(R.id.lblMyNrc_nrcScanNew, 23);
        sViewsWithIds.put(R.id.layout_seven, 24);
        sViewsWithIds.put(R.id.text_six, 25);
        sViewsWithIds.put(R.id.lblSearchByRdm_number, 26);
        sViewsWithIds.put(R.id.llScanNrcTitle, 27);
        sViewsWithIds.put(R.id.edtTypeHint_nrcScanNew, 28);
        sViewsWithIds.put(R.id.information_number, 29);
        sViewsWithIds.put(R.id.ll_typeOrScanSeperator, 30);
        sViewsWithIds.put(R.id.edtScan_nrcScanNew, 31);
        sViewsWithIds.put(R.id.llSearchNrc, 32);
        sViewsWithIds.put(R.id.tool_bar, 33);
        sViewsWithIds.put(R.id.tvInfoTextPassport_nrcScanNew, 34);
        sViewsWithIds.put(R.id.edtNrcNo, 35);
        sViewsWithIds.put(R.id.alert_information, 36);
        sViewsWithIds.put(R.id.alert_msg, 37);
        sViewsWithIds.put(R.id.customeprogressBar, 38);
        sViewsWithIds.put(R.id.rb_rdmsearch, 39);
        sViewsWithIds.put(R.id.regex_tv, 40);
    }

    public NrcFormBinding(
            DataBindingComponent bindingComponent,
            View root
    ) {
        // Length 41 must stay one above the highest slot used (40) whenever ids are added.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 41, sIncludes,
                sViewsWithIds));
    }

    private NrcFormBinding(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings
    ) {
        // Casts follow FormBinding3's parameter order, so slots are taken out of sequence. Slot 4
        // is passed as a ProfileFormBinding object, not a view, because sIncludes assigned it to
        // the included layout. Any cast that does not match the inflated class throws
        // ClassCastException here.
        super(bindingComponent, root, 1
                , (CustomCheckbox) bindings[36]
                , (CustomCheckbox) bindings[37]
                , (CustomEditText) bindings[8]
                , (CustomEditText) bindings[28]
                , (CustomEditText) bindings[33]
                , (ImageView) bindings[19]
                , (ImageView) bindings[20]
                , (CustomTextView) bindings[9]
                , (ImageView) bindings[34]
                , (ImageView) bindings[29]
                , (ImageView) bindings[15]
                , (ImageView) bindings[16]
                , (LinearLayout) bindings[17]
                , (LinearLayout) bindings[21]
                , (LinearLayout) bindings[13]
                , (LinearLayout) bindings[12]
                , (LinearLayout) bindings[2]
                , (View) bindings[3]
                , (LinearLayout) bindings[22]
                , (LinearLayout) bindings[24]
                , (View) bindings[30]
                , (View) bindings[35]
                , (ProfileFormBinding) bindings[4]
                , (ScrollView) bindings[6]
                , (ProgressBar) bindings[39]
                , (RadioGroup) bindings[10]
                , (RelativeLayout) bindings[32]
                , (RelativeLayout) bindings[27]
                , (ImageView) bindings[5]
                , (CustomTextView) bindings[7]
                , (CustomTextView) bindings[18]
                , (CustomTextView) bindings[14]
                , (CustomTextView) bindings[26]
                , (CustomTextView) bindings[23]
                , (CustomTextView) bindings[25]
                , (CustomTextView) bindings[31]
                , (CustomTextView) bindings[11]
                , (CustomTextView) bindings[40]
                , (CustomTextView) bindings[38]
        );
        // Clears the layout tag on the inherited layoutFive view, as is done for the two
        // containers below.
        this.layoutFive.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.footerLayout = (LinearLayout) bindings[1];
        this.footerLayout.setTag(null);
        // Registered after super, so that includedForm is already assigned.
        setContainedBinding(includedForm);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
        // The child's pass runs inside this one, after the flag is cleared.
        ViewDataBinding.executeBindingsOn(includedForm);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending here. The child is checked outside this
        // binding's lock.
        if (includedForm.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0b10 is bit 1, just above the one local-field slot passed to super. The value only
            // needs to be non-zero to read as pending.
            mDirtyFlags = 0b10L;
        }
        // The child is invalidated before requestRebind, so the scheduled pass runs both.
        includedForm.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound.
        return false;
    }
}
