/*
 * Collects a target number and an MPIN to confirm a pack, then hands both to the caller's listener
 * rather than sending any request itself. The texts come from the fragment arguments title,
 * message, positiveBut and requestId, with a built-in message when none is given. An optional
 * subtitle set through setSubtitle shows a tier row. Contact picking uses the host activity's
 * shared permission and result launchers. Pressing buy validates the number and MPIN, sends a
 * HeaderMap with mpin and msisdn under requestId, and closes. The close icon reports a status
 * event instead.
 */
package com.pelnora.selfcare.dialogfragments.mpt;

import androidx.core.text.HtmlCompat;

import ApiCallbacks.ActionListener;

import app.core.AppStringsManager;
import app.core.ImageLoader;
import app.core.HeaderMap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.BaseDialog;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.util.Dictionary;

public class MPTPackConfirmDialog extends BaseDialog {

    private EditText mobileInput;
    private EditText mpinInput;

    private Object data;
    private Pelnora activity;
    private ActionListener listener;

    /**
     * Empty by default, which leaves the subtitle row as the layout defines it.
     */
    private String subtitle = "";

    public static MPTPackConfirmDialog newInstance(Bundle data) {
        MPTPackConfirmDialog frag = new MPTPackConfirmDialog();
        frag.setArguments(data);
        return frag;
    }

    private void requestContactsPermission() {
        String[] perms = {Manifest.permission.READ_CONTACTS};
        // Uses the activity's shared permission and result launchers, so it works only while
        // attached to an Pelnora activity.
        activity.permissionLauncher.launch(perms, grantResults -> {
            // The activity decides whether all requested permissions were granted. A denial shows
            // the needContactsPermission snackbar.
            boolean permsgranted = activity.allPermissionsGranted(grantResults);
            if (permsgranted) {
                Intent contactPickerIntent = ImageLoader.getInstance().createContactPickIntent((BaseActivity) getActivity());

                if (contactPickerIntent != null)
                    activity.activityLauncher.launch(contactPickerIntent, (data) -> {
                        if (data.getResultCode() == Activity.RESULT_OK) {
                            ImageLoader.getInstance().fillPhoneField(data.getData(), mobileInput, activity, false, true);
                        }

                    });

            } else {
                activity.showSnackbarResource(R.string.needContactsPermission);
            }
        });
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is an Pelnora activity, and later
        // steps rely on this reference.
        activity = (Pelnora) context;
    }

    /**
     * Needs both the layout and a non-empty subtitle. When both are present, the row is made
     * visible with the text and the tier image from setTierImage.
     */
    private void showSubtitle(LinearLayout subTitleLayout, TextView subtitletextview, ImageView subtitleImageView) {
        if (subTitleLayout != null && !TextUtils.isEmpty(subtitle)) {
            subTitleLayout.setVisibility(View.VISIBLE);
            subtitletextview.setText(subtitle);
            AppUtils.setTierImage(getContext(), subtitleImageView);
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = this.getArguments();

        View view = inflater.inflate(R.layout.confirm_pack_enter_phone_no, container, false);
        try {

            applyWindowStyle();

            String title = getStringArg("title", args);

            
            String messageText = getStringArg("message", args);

            // An empty message falls back to the built-in title string. The message is rendered as
            // HTML, so markup in it formats the text.
            if (TextUtils.isEmpty(messageText))
                messageText = getString(R.string.mpt_pack_confirm_title);

            TextView messageTextView = view.findViewById(R.id.message);
            messageTextView.setText(HtmlCompat.fromHtml(messageText, HtmlCompat.FROM_HTML_MODE_LEGACY));

            String positiveBut = getStringArg("positiveBut", args);

            LinearLayout subTitleLayout = view.findViewById(R.id.subtitle_layout);
            TextView tierPackTextView = view.findViewById(R.id.tierPackTextView);
            ImageView subtitleImageView = view.findViewById(R.id.subtitleImageView);

            mpinInput = view.findViewById(R.id.confirmPin);
            mobileInput = view.findViewById(R.id.mobile_no);

            // Prefills the local form of the user's own number.
            mobileInput.setText(AppUtils.toLocalNumber(activity, activity.getMsisdn()));

            view.findViewById(R.id.img_contacts).setOnClickListener(v -> requestContactsPermission());

            showSubtitle(subTitleLayout, tierPackTextView, subtitleImageView);
            ((TextView) view.findViewById(R.id.dailogTitle)).setText(title);

            // The buy label is replaced only when positiveBut is non-empty; otherwise the layout's
            // label stays.
            if (positiveBut.length() > 0) {
                ((TextView) view.findViewById(R.id.buy)).setText(positiveBut);
            }

            view.findViewById(R.id.buy).setOnClickListener(v -> {
                try {
                    // An empty normalized number stops here and leaves the dialog open. The MPIN
                    // is then checked for empty and for fewer than 4 characters, each showing a
                    // titled message.
                    String msisdn = AppUtils.validateAndNormalizeMsisdn(activity, mobileInput.getText().toString(), true);
                    if (!TextUtils.isEmpty(msisdn)) {
                        if (TextUtils.isEmpty(mpinInput.getText().toString())) {
                            ((Pelnora) getActivity()).showTitledMessage("", AppStringsManager.getInstance().getStringOrResource(getContext(), "pemp", 2131952468));
                            return;
                        }
                        if (mpinInput.getText().toString().length() < 4) {
                            ((Pelnora) getActivity()).showTitledMessage("", AppStringsManager.getInstance().getStringOrResource(getContext(), "pevmp", 2131952488));
                            return;
                        }
                        // Without a listener, valid input is dropped, but the dialog still closes
                        // below.
                        if (listener != null) {
                            // The HeaderMap is used through the Dictionary interface. mpin holds
                            // the raw field text and msisdn the normalized number.
                            Dictionary map = new HeaderMap();
                            map.put("mpin", mpinInput.getText().toString());
                            map.put("msisdn", msisdn);
                            listener.onEvent(getIntArg("requestId", args, 0), map);
                        }
                        dismiss();
                    }
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            });

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

        // Wired outside the try so the close icon works even if setup above failed partway.
        View closeIconView = view.findViewById(R.id.img_close);
        if (closeIconView != null) {
            closeIconView.setVisibility(View.VISIBLE);
            closeIconView.setOnClickListener(v -> {
                try {
                    if (listener != null)
                        listener.onStatusEvent(getIntArg("requestId", args, 0), data);
                    dismiss();
                } catch (Exception ex) {
                    AppLogger.logException(ex);

                }
            });
        }
        return view;
    }

}
