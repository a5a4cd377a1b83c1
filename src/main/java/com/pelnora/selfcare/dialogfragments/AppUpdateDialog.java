/*
 * Shows an app-update prompt whose texts come from a JSON string argument. The skip button appears
 * only when the showskip argument equals "y". Every button dismisses the dialog and reports the
 * showskip value, the tapped view id and the stored extra to the listener, so the caller tells
 * upgrade, close and skip apart by id.
 */
package com.pelnora.selfcare.dialogfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONObject;

public class AppUpdateDialog extends BaseDialog {
    private UpdateActionListener listener;
    private Object extra;


    // Static factory method for creating the dialog with the given arguments
    public static AppUpdateDialog newInstance(Bundle extras) {
        AppUpdateDialog fragment = new AppUpdateDialog();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * The listener is used without a null check, so setListener must be called before any button
     * can be tapped.
     */
    private void dismissAndNotify(String buttonSkyText, int id) {
        dismiss();
        listener.onAction(buttonSkyText, id, extra);
    }

    public void setListener(UpdateActionListener listener) {
        this.listener = listener;
    }

    /**
     * Opaque value handed back unchanged in onAction.
     */
    public void setExtra(Object extra) {
        this.extra = extra;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    public interface UpdateActionListener {
        void onAction(String skip, int id, Object extra);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle arg = getArguments();
        String buttonSkyText = getStringArg("showskip", arg);
        applyWindowStyle();

        View view = inflater.inflate(R.layout.app_update, container, false);

        view.findViewById(R.id.btn_upgrade).setOnClickListener(v -> dismissAndNotify(buttonSkyText, v.getId()));
        view.findViewById(R.id.close_icon).setOnClickListener(v -> dismissAndNotify(buttonSkyText, v.getId()));

        View SkipText = view.findViewById(R.id.btn_skip);
        // The comparison ignores case, so "Y" also shows skip; any other value hides it with GONE,
        // which removes its space.
        SkipText.setVisibility(buttonSkyText.equalsIgnoreCase("y") ? View.VISIBLE : View.GONE);
        SkipText.setOnClickListener(v -> dismissAndNotify(buttonSkyText, v.getId()));

        try {
            // Missing keys give empty texts via optString; a parse failure is logged and the
            // layout's own texts stay.
            JSONObject json = new JSONObject(getStringArg("jsonObject", arg));
            ((TextView) view.findViewById(R.id.title)).setText(json.optString("title"));
            ((TextView) view.findViewById(R.id.body)).setText(json.optString("description"));
            ((TextView) view.findViewById(R.id.btn_skip)).setText(json.optString("skipbuttontext"));
            ((TextView) view.findViewById(R.id.btn_upgrade)).setText(json.optString("buttontext"));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return view;
    }
}
