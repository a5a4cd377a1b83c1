/*
 * Shows a fixed notice that cannot be cancelled, with a header image from resources and a title
 * and HTML message taken from the "title" and "message" arguments. One button asks the Pelnora
 * host to open the unregistered-user flow and then closes the dialog; the other two only close it.
 * Setup runs inside one try block, so a failure is logged and the view is returned with whatever
 * was set up before it.
 */
package com.pelnora.selfcare.dialogfragments;

import androidx.core.text.HtmlCompat;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

public class MitanixRegDialog extends DialogFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View view = inflater.inflate(R.layout.dimelobasic_info_dailog, container, false);

         // A null arguments bundle throws at the first getString in this block. The exception is
         // logged, and the title and message stay as the layout defines them.
         try {
             getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
             ImageView header = view.findViewById(R.id.IVHeader);
             ImageLoader.loadResourceImage(getContext(), header, R.drawable.support_title);
             getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
             getDialog().setCanceledOnTouchOutside(false);
             getDialog().setCancelable(false);
             // Back key events are consumed, so only the three buttons close the dialog.
             getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

             ((TextView) view.findViewById(R.id.TextVDialogTitle)).setText(bundle.getString("title"));
             ((TextView) view.findViewById(R.id.TVMessage)).setText(HtmlCompat.fromHtml(bundle.getString("message"), HtmlCompat.FROM_HTML_MODE_LEGACY));

             view.findViewById(R.id.TVDailcode).setOnClickListener((v) -> {
                 ((Pelnora) getActivity()).openUnregisteredUser();
                 dismiss();
             }); //TVDailcode
             view.findViewById(R.id.TVClose).setOnClickListener((v) -> {
                 dismiss();
             });//TVClose

             view.findViewById(R.id.TVNoThanks).setOnClickListener((v) -> { dismiss(); });//TVNoThanks
         } catch (Exception e){
             AppLogger.logException(e);
         }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.BaseDialogFragmentAnimation;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }


}
