package com.pelnora.selfcare.rfgaemtns;

/** The two buttons of a message dialog shown for a screen (BaseActivity.showMoaDialogWithListener). */
public interface ResultListener {

    void onPositive(int requestId, Object data);

    void onNegative(int requestId, Object data);
}
