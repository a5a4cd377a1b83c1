/*
 * Offers three wallet top-up routes in a bottom sheet and reports the chosen one as a redirect
 * string to an ActionListener. The request id it sends along is read from the "requestid" argument
 * in onViewCreated. Every click is reported if a listener is set, then the sheet is dismissed.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.ActionListener;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import app.databinding.ImageLinearBinding;

import com.pelnora.selfcare.R;

public class RechargeWalletAgentPopup extends BottomBaseDialog implements View.OnClickListener {

    ImageLinearBinding binding;
    private ActionListener actionListener;
    private int requestId;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onClick(View v) {
        String actionResult = "";
        // Right, middle and left columns map to REFILL, CARDTOWALLET and BANKTOMPT redirects; any
        // other clicked view, close_image included, is reported with an empty string.
        if(v.getId() == R.id.right_column) {
            actionResult = "REDIRECT##REFILL";
        } else if (v.getId() == R.id.middle_column) {
            actionResult = "REDIRECT##CARDTOWALLET";
        } else if (v.getId() == R.id.left_column) {
            actionResult = "REDIRECT##BANKTOMPT";
        } else if(v.getId() == R.id.close_image) {
            dismiss();
        }
        if (actionListener != null) {
            actionListener.onEvent(requestId, actionResult);

        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.popup_recharge_wallet_agent, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.rightColumn.setOnClickListener(this);
        binding.iconImage.setOnClickListener(this);
        binding.middleColumn.setOnClickListener(this);
        binding.leftColumn.setOnClickListener(this);

        // requireArguments throws if the sheet was created without arguments.
        requestId = requireArguments().getInt("requestid");
    }

}
