/*
 * Tells the user that the number they gave is not registered and offers try-again and close
 * buttons. Both buttons use the host activity as their OnClickListener, so their clicks are
 * handled there. The toolbar gets the oops title on first view and again whenever the fragment is
 * shown.
 */
package com.pelnora.selfcare.rfgaemtns.simregistration;

import androidx.core.text.HtmlCompat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.utils.AppUtils;

public class UnRegisteredUser extends Parent {

    private Pelnora pelnoraActivity;
    private Parent.ResultListener parentListener;

    public static UnRegisteredUser newInstance() {
        return new UnRegisteredUser();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a Pelnora that implements Parent.ResultListener; that same Pelnora
        // reference also serves as the click listener for both buttons.
        pelnoraActivity = (Pelnora) context;
        parentListener = (Parent.ResultListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppUtils.toggleLanguage(activity);
        View rootView = inflater.inflate(R.layout.simregistration_unregistered_user, null);

        TextView infoText = rootView.findViewById(R.id.msisdnInfoText);
        // The string is run through HtmlCompat, so any HTML tags in it are rendered as formatting
        // rather than shown as text.
        infoText.setText(HtmlCompat.fromHtml(getString(R.string.the_msisdn_you_provided), 0));

        View tryAgainButton = rootView.findViewById(R.id.tryAgainButton);
        View closeButton = rootView.findViewById(R.id.closeButton);

        tryAgainButton.setOnClickListener(pelnoraActivity);
        closeButton.setOnClickListener(pelnoraActivity);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateToolbar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing a fragment does not rerun onViewCreated, so the title is restored
        // here each time the fragment becomes visible.
        if (!hidden) {
            updateToolbar();
        }
    }

    private void updateToolbar() {
        parentListener.updateToolbar(R.color.colorAccent, true, true, getString(R.string.oops), R.drawable.back_icon);
    }
}
