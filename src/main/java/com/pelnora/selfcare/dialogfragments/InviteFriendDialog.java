/*
 * Shows an information dialog built from its arguments: a header title, a title, an HTML message
 * and a drawable that falls back to the tick image. Pressing OK reports the requestId argument and
 * resultData to the ActionListener, if one is set, and then dismisses.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.ActionListener;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

public class InviteFriendDialog extends BaseDialog {

    private Object resultData;
    private ActionListener resultListener;


    public static InviteFriendDialog newInstance(Bundle bundle) {
        InviteFriendDialog frag = new InviteFriendDialog();
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Left empty, so this dialog adds nothing to outState.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    public void setResultListener(ActionListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View rootView = inflater.inflate(R.layout.invite_friend_ledrboard_layout, container, false);
        try {
            applyWindowStyle();
            ((TextView) rootView.findViewById(R.id.lblMainTitle)).setText(getStringArg("headertitle", bundle));
            ((TextView) rootView.findViewById(R.id.lblInviteFrnd)).setText(getStringArg("title", bundle));
            String msg = getStringArg("msg", bundle);
            ((TextView) rootView.findViewById(R.id.lblMsgText)).setText(Html.fromHtml(msg));
            ImageView windowImage = rootView.findViewById(R.id.imageView);
            // With no drawableId argument the tick drawable is used; likewise requestId below
            // falls back to 0.
            int drawableId = getIntArg("drawableId", bundle, R.drawable.tick);
            ImageLoader.loadResourceImage(getContext(), windowImage, drawableId);

            rootView.findViewById(R.id.btnOk).setOnClickListener(v -> {
                try {
                    if (resultListener != null) {
                        // requestId is read at click time from the bundle captured when the view
                        // was built.
                        resultListener.onEvent(getIntArg("requestId", bundle, 0), resultData);
                    }
                    dismiss();

                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            });

        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

}
