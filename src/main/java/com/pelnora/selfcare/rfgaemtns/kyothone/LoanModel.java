/*
 * Holds one loan offer as Gson reads it from a JSON entry whose lowercase keys are mapped to the
 * fields by @SerializedName. LoanFragment reads offerId to activate the offer, confirmHeader and
 * confirmDesc for the confirm dialog, and loanName and loanFee for analytics events. The class is
 * Serializable, and toString lists every field.
 */
package com.pelnora.selfcare.rfgaemtns.kyothone;

import android.widget.ImageView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.ImageLoader;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class LoanModel implements Serializable {
    @SerializedName("offerid")
    public String offerId;
    /**
     * The JSON key "name" maps to this capitalized field, which getName and setName read and
     * write.
     */
    @SerializedName("name")
    public String Name;
    @SerializedName("icon")
    public String icon;
    @SerializedName("loanname")
    public String loanName;
    @SerializedName("loanamount")
    public String loanAmount;
    @SerializedName("loanfee")
    public String loanFee;
    @SerializedName("validity")
    public String validity;
    @SerializedName("confirmheader")
    public String confirmHeader;
    @SerializedName("confirmdesc")
    public String confirmDesc;

    /**
     * Static, so it needs only the view and URL. It loads the image with the view's own context
     * and falls back to the default operator icon on error.
     */
    public static void loadImage(ImageView imageView, String url) {
        ImageLoader.loadImageWithError(imageView.getContext(), url, imageView, R.drawable.default_operator_icon);
    }

    public String getConfirmDesc() {
        return confirmDesc;
    }

    public String getConfirmHeader() {
        return confirmHeader;
    }

    public String getIcon() {
        return icon;
    }

    public String getLoanAmount() {
        return loanAmount;
    }

    public String getLoanFee() {
        return loanFee;
    }

    public String getLoanName() {
        return loanName;
    }

    public String getName() {
        return Name;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getValidity() {
        return validity;
    }

    public void setConfirmDesc(String confirmDesc) {
        this.confirmDesc = confirmDesc;
    }

    public void setConfirmHeader(String confirmHeader) {
        this.confirmHeader = confirmHeader;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLoanAmount(String loanAmount) {
        this.loanAmount = loanAmount;
    }

    public void setLoanFee(String loanFee) {
        this.loanFee = loanFee;
    }

    public void setLoanName(String loanName) {
        this.loanName = loanName;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    /**
     * LoanFragment logs the loan list through ArrayList.toString, which calls this for each
     * element.
     */
    @Override
    public String toString() {
        return "LoanModel{" +
                "offerId='" + offerId + '\'' +
                ", Name='" + Name + '\'' +
                ", icon='" + icon + '\'' +
                ", loanName='" + loanName + '\'' +
                ", loanAmount='" + loanAmount + '\'' +
                ", loanFee='" + loanFee + '\'' +
                ", validity='" + validity + '\'' +
                ", confirmHeader='" + confirmHeader + '\'' +
                ", confirmDesc='" + confirmDesc + '\'' +
                '}';
    }
}
