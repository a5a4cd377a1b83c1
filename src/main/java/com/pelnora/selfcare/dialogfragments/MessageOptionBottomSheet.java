/*
 * Shows a bottom sheet with a title and two action buttons, and reports which one was tapped.
 * Labels come from the "title", "activateBut" and "cancelBut" arguments, and any empty label keeps
 * the layout's text. A "type" of 2 restyles the cancel button with the active background and white
 * text. onClick sends tv_activate to onEvent and tv_cancel to onStatusEvent with the "requestId"
 * argument, then dismisses. The arguments are cached in onCreateView and read again at tap time.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.ActionListener;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

public class MessageOptionBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {


    private Object data;
    private ActionListener callback;
    /**
     * Set in onAttach, which runs before onCreateView, where it supplies the context for drawables
     * and colours.
     */
    private Pelnora activity;
    /**
     * Cached in onCreateView so that onClick can read requestId from it.
     */
    private Bundle arguments;

    /**
     * A null Bundle yields 0 whatever defaultValue is; otherwise Bundle.getInt falls back to
     * defaultValue for a missing key.
     */
    private int getIntArgument(String key, Bundle arguments, int defaultValue) {
        return arguments == null ? 0 : arguments.getInt(key, defaultValue);
    }

    private String getStringArgument(String key, Bundle arguments) {
        // Both a null Bundle and a missing key give "", so callers can test text without null
        // checks.
        return arguments == null ? "" : arguments.getString(key) == null ? "" : arguments.getString(key);
    }

    public static MessageOptionBottomSheet newInstance(Bundle arguments) {

        MessageOptionBottomSheet fragment = new MessageOptionBottomSheet();
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be Pelnora, otherwise this cast throws on attach.
        activity = ((Pelnora) context);
    }

    @Override
    public void onClick(View view) {

        // Ids other than the two buttons fall through the switch and are ignored. A callback that
        // throws is logged and skips dismiss.
        try {

            switch (view.getId()) {
                case R.id.tv_activate:
                    if (callback != null)
                        callback.onEvent(getIntArgument("requestId", arguments, 0), data);
                    dismiss();
                    break;
                case R.id.tv_cancel: {
                    if (callback != null)
                        callback.onStatusEvent(getIntArgument("requestId", arguments, 0), data);
                    dismiss();
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // State is deliberately not saved.
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate so the theme is in place before the dialog is created.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.ColorBottomSheetDialogTheme);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        arguments = getArguments();


        if (getDialog() != null) {
            // requestFeature must run before the dialog's content is set, which is why it sits
            // here rather than in onViewCreated.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            getDialog().setCanceledOnTouchOutside(true);
            getDialog().setCancelable(true);
        }
        View view = inflater.inflate(R.layout.layout_bottomsheet_options, container, false);
        TextView title = view.findViewById(R.id.textView_sheet_title);
        TextView activate = view.findViewById(R.id.tv_activate);
        TextView close = view.findViewById(R.id.tv_cancel);

        String titleText = getStringArgument("title", arguments);
        String activateText = getStringArgument("activateBut", arguments);
        String closeText = getStringArgument("cancelBut", arguments);
        int type = getIntArgument("type", arguments, 0);
        // Only type 2 changes the cancel button; every other value, including the default 0, keeps
        // the layout's styling.
        if (type == 2) {
            close.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_button_active));
            close.setTextColor(ContextCompat.getColor(activity, R.color.whiteTextColor));
        }


        if (!TextUtils.isEmpty(titleText))
            title.setText(titleText);

        if (!TextUtils.isEmpty(activateText))
            activate.setText(activateText);

        if (!TextUtils.isEmpty(closeText))
            close.setText(closeText);

        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
        activate.setOnClickListener(this);
        close.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A transparent window lets only the inflated layout's own background show around the
        // sheet.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
