/*
 * Shows a stored image for preview and reports the user's confirm or cancel choice to an optional
 * listener. The image path comes from the "tag" argument and the request id from the "requestId"
 * argument, defaulting to 0.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.ActionListener;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.AppLogger;

public class PreviewNRCPopup extends BaseDialog {

    private ActionListener actionListener;

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        View rootView;
        rootView = inflater.inflate(R.layout.dialog_confirmation_nrc_update, container, false);
        applyWindowStyle();
        rootView.findViewById(R.id.btnConfirm).setEnabled(true);
        CustomTextView btnCancel = rootView.findViewById(R.id.btnCancel);
        CustomTextView btnConfirm = rootView.findViewById(R.id.btnConfirm);

        ImageView imgProof = rootView.findViewById(R.id.imgPreview);

        try {
            // The "tag" argument is read as a file path. If decodeFile cannot read it, it returns
            // null and the view shows no image, while an exception is only logged.
            imgProof.setImageBitmap(BitmapFactory.decodeFile(getStringArg("tag",args), new BitmapFactory.Options()));
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        btnConfirm.setOnClickListener(v -> {
            if (actionListener != null)
                actionListener.onEvent(getIntArg("requestId",args,0), "");
            dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            if (actionListener != null)
                actionListener.onStatusEvent(getIntArg("requestId",args,0), null);
            dismiss();
        });

        return rootView;
    }
}
