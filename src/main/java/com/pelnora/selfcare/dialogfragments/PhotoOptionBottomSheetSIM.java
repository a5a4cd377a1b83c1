/*
 * Shows a full-screen, non-cancellable bottom sheet of photo options whose clicks are all passed
 * to one caller-supplied listener. The caller creates it with newInstance, then sets the listener,
 * title and tag before the sheet is shown, because onCreateView reads the title and tag once when
 * it builds the layout. The title and tag live only in plain fields, not in the fragment
 * arguments, so a fragment rebuilt by the framework starts without them. After the caller's
 * listener runs for a click, the sheet dismisses itself.
 */
package com.pelnora.selfcare.dialogfragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

public class PhotoOptionBottomSheetSIM extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * title replaces the layout's text only when non-empty. tag is copied onto each option view so
     * the shared listener can tell requests apart through v.getTag().
     */
    private String title, tag;
    private View.OnClickListener clickListener;

    public static PhotoOptionBottomSheetSIM newInstance() {
        return new PhotoOptionBottomSheetSIM();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Named setTag2, so it does not clash with framework tag handling. It must run before
     * onCreateView, or the option views get a null tag.
     */
    public void setTag2(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        try {
            // Whichever view was clicked, the caller's listener sees the view (its id and tag)
            // before the sheet closes. An exception in the listener skips dismiss and is only
            // logged.
            if (v.getId() == R.id.ivClose) {
                clickListener.onClick(v);
                dismiss();
            } else {
                clickListener.onClick(v);
                dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The style must be set here, before onCreateDialog builds the dialog, for the app
            // theme to apply to it.
            setStyle(STYLE_NORMAL, R.style.AppTheme);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Behaviour changes wait until the dialog is shown, because the design_bottom_sheet
        // container is found inside the dialog's view. The sheet opens fully expanded and cannot
        // be swiped away, so only the option views close it.
        dialog.setOnShowListener(shownDialog -> {
            BottomSheetDialog sheetDialog = (BottomSheetDialog) shownDialog;

            FrameLayout bottomSheet = sheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if(bottomSheet != null){
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(false);
                BottomSheetBehavior.from(bottomSheet).setHideable(false);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sim_photo_option_two, container, false);
        try {
            if (getDialog() != null) {
                // With outside touches and back ignored, a click on one of the option views is the
                // only way to close the sheet.
                getDialog().setCanceledOnTouchOutside(false);
                getDialog().setCancelable(false);

                final Window window = getDialog().getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }

            TextView txtTitle = v.findViewById(R.id.txtTitle);
            if (!TextUtils.isEmpty(title))
                txtTitle.setText(title);
            // ivClose gets no tag, so the listener sees null from v.getTag() for the close icon.
            v.findViewById(R.id.ivClose).setOnClickListener(this);
            v.findViewById(R.id.imgProof).setOnClickListener(this);
            // The same tag string goes on both images and the text, so each of them reports the
            // same request.
            v.findViewById(R.id.imgProof).setTag(tag);
            v.findViewById(R.id.imgExisting).setOnClickListener(this);
            v.findViewById(R.id.imgExisting).setTag(tag);
            v.findViewById(R.id.txtExisting).setOnClickListener(this);
            v.findViewById(R.id.txtExisting).setTag(tag);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return v;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (getDialog() != null && getDialog().getWindow() != null) {
                WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
                // The window is stretched to full size on every resume, so the sheet covers the
                // screen even after returning from another screen.
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                getDialog().getWindow().setAttributes(layoutParams);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }
}
