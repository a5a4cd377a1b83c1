package com.pelnora.selfcare.controls;

/** Codes of the in-app update result BaseActivity.handleInstallAction acts on. */
public final class ActionCodes {
    /** The update has been downloaded: ask to install it. */
    public static final int INSTALL_ACTION = 11;
    /** The update was accepted or installed: the screen is told. */
    public static final int ACKNOWLEDGE_ACTION = 1;
    public static final int ACKNOWLEDGE_ALT_ACTION = 2;

    private ActionCodes() {
    }
}
