/*
 * Bottom sheet offering camera, gallery, saved-picture and ppCont options. It forwards any tap to
 * the listener set with setClickListener and then dismisses. The mode set before showing picks the
 * variant: 3 swaps the saved-picture row for ppCont, other nonzero values fill in a scan status
 * and a warning text, and 0 is the default. setTitle can replace the heading, and the
 * saved-picture row shows only in mode 0 when a stored "profilepic_path" exists.
 */
package com.pelnora.selfcare.dialogfragments;

import app.core.AppStringsManager;
import app.core.SecurePrefs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

public class PhotoOptionBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Set in onAttach; used to read the stored picture path from SecurePrefs.
     */
    private Activity activity;
    private View.OnClickListener clickListener;
    private String title;
    /**
     * Defaults to 0; must be set before the view is created to take effect.
     */
    private int mode = 0;

    public static PhotoOptionBottomSheet newInstance() {
        PhotoOptionBottomSheet fragment = new PhotoOptionBottomSheet();
        return fragment;
    }

    public void setClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        activity = (Activity) c;
    }

    @Override
    public void onClick(View v) {
        try {
            clickListener.onClick(v);
            dismiss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // setStyle only affects a dialog created after it, which is why it runs in onCreate.
            setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogFragment);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // requestFeature must run before content is added to the window, so it comes before
            // inflation.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.fragment_photo_option, container, false);
        try {

            // Mode 3 leaves the cancel settings at the dialog defaults, while every other mode
            // sets both to true.
            if (mode == 3) {
                view.findViewById(R.id.tvSelect).setVisibility(View.GONE);
                view.findViewById(R.id.ppCont).setVisibility(View.VISIBLE);
            } else if (mode != 0) {
                getDialog().setCanceledOnTouchOutside(true);
                getDialog().setCancelable(true);
                TextView statusText = view.findViewById(R.id.status);
                TextView infoText = view.findViewById(R.id.info1);
                statusText.setText(AppStringsManager.getInstance().getStringOrResource(getContext(), "scan", R.string.scan));
                infoText.setText(getString(R.string.lpg_warning));
            } else {
                getDialog().setCanceledOnTouchOutside(true);
                getDialog().setCancelable(true);
            }
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            // A null or empty title keeps the heading from the layout.
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }
            // All four options share onClick, so each one dismisses the sheet after the listener
            // runs.
            view.findViewById(R.id.tvCamera).setOnClickListener(this);
            view.findViewById(R.id.tvGallery).setOnClickListener(this);
            view.findViewById(R.id.tvSelect).setOnClickListener(this);
            view.findViewById(R.id.ppCont).setOnClickListener(this);

            // Offer the saved picture only when one exists and in the default mode
            if (!TextUtils.isEmpty(SecurePrefs.getInstance(activity).getString("profilepic_path")) && mode == 0) {
                view.findViewById(R.id.tvSelect).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.tvSelect).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {

            // Runs here, after the view is created, and any exception from the window lookup is
            // logged.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }
}
