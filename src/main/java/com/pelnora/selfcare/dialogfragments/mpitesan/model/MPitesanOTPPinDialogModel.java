/*
 * Holds what an MPIN or OTP entry dialog binds to: a title, a negative-button label, the expected
 * input length and the value entered. Each field has a plain getter and setter, and nothing checks
 * the values that are stored.
 */
package com.pelnora.selfcare.dialogfragments.mpitesan.model;

public class MPitesanOTPPinDialogModel {
    private String dialogTitle;
    private String dialogNegativeButtonText;
    private String dialogPinOrOtp;
    private int inputLength;
    public MPitesanOTPPinDialogModel(String dialogTitle, int inputLength, String dialogNegativeButtonText) {
        this.dialogTitle = dialogTitle;
        // The entered value starts as an empty string rather than null, so reading it before any
        // input returns "".
        dialogPinOrOtp = "";
        this.inputLength = inputLength;
        this.dialogNegativeButtonText = dialogNegativeButtonText;
    }

    public String getDialogNegativeButtonText() {
        return dialogNegativeButtonText;
    }

    public String getDialogPinOrOtp() {
        return dialogPinOrOtp;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public int getInputLength() {
        return inputLength;
    }

    public void setDialogNegativeButtonText(String dialogNegativeButtonText) {
        this.dialogNegativeButtonText = dialogNegativeButtonText;
    }

    public void setDialogPinOrOtp(String dialogPinOrOtp) {
        this.dialogPinOrOtp = dialogPinOrOtp;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setInputLength(int inputLength) {
        this.inputLength = inputLength;
    }
}
