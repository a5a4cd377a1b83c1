/*
 * Base for the screen fragments: each lifecycle callback calls through to Fragment, and most also
 * write an info log line. onAttach stores the host in activity and listener, and onResume asks the
 * host to check its VPN state every time. Results arrive through onApiResponse and onError2. The
 * base onApiResponse does nothing, while onError2 handles two shared codes, so subclasses call
 * super first and add their own handling. The remaining public methods are default hooks and flags
 * for subclasses to override.
 */
package com.pelnora.selfcare.rfgaemtns;

import ApiCallbacks.ResponseListener;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.NoNetworkDialog;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONObject;

/**
 * Base fragment: it keeps the host activity and result listener, and handles the shared error
 * codes. The host must be an Pelnora that also implements ResultListener, or onAttach throws
 * ClassCastException.
 */
public class Parent extends Fragment implements ResponseListener {

    public Pelnora activity;
    protected ResultListener listener;
    /**
     * True from construction; changed only through setEnabledFlag.
     */
    protected boolean enabled;


    public Parent() {
        this.enabled = true;
    }

    /** The host activity as the Kotlin screens read it ({@code mActivity}). */
    protected Pelnora getMActivity() {
        return activity;
    }

    // Console logging hook; intentionally does nothing.
    private void logConsole(@Nullable Context activity, @Nullable String loggedInMsisdn, @Nullable String localClassName, @Nullable String message, @Nullable String header, Object exceptionOrRadius, @Nullable String tag, String consoleMsg, long updateDuration) {
    }

    /**
     * Defaults for subclasses: not blocked and, below, always refreshable.
     */
    public boolean isBlocked() {
        return false;
    }

    public void onRetry() {
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean shouldRefresh() {
        return true;
    }

    public void onStatusChanged(int viewId, boolean hasFocus) {
    }

    /**
     * No-op, so fragments that send no requests need no override.
     */
    @Override
    public void onApiResponse(int requestCode, Object responseObject, boolean isFromApiCache, Object requestPayload) {
    }

    public void onArgumentsReady(Bundle arguments) {
    }

    public void onPayload(String backEvent, JSONObject requestPayload) {
    }

    public void onLoad() {

    }

    public void setEnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        AppLogger.logInfo("Parent", "Parent: onAttach: " + this + " LAUNCH CHECK");
        logConsole(this.activity, "", "Parent", "", "", "", "CONSOLE MSG", "Parent: onAttach: \" " + this, 0);

        this.activity = (Pelnora) context;
        this.listener = (ResultListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.logInfo("Parent", "Parent: onCreate: " + this + " LAUNCH CHECK");

        logConsole(this.activity, "", "Parent", "", "", "", "CONSOLE MSG", "Parent: onCreate: \" " + this, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logConsole(this.activity, "", "Parent", "", "", "", "CONSOLE MSG", "Parent: onDestroy: \" " + this, 0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        logConsole(this.activity, "", "Parent", "", "", "", "CONSOLE MSG", "Parent: onDetach: \" " + this, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.logInfo("Parent", "Parent: onPause: " + this + " LAUNCH CHECK");
        logConsole(this.activity, "", "Parent", "", "", "", "CONSOLE MSG", "Parent: onPause: \" " + this, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logInfo("Parent", "Parent: onResume: " + this + " LAUNCH CHECK");
        logConsole(this.activity, "", "Parent", "", "", "", "CONSOLE MSG", "Parent: onResume: \" " + this, 0);
        // Runs after every resume, so the host's VPN check repeats each time a fragment returns to
        // the foreground.
        this.activity.checkVpnState();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLogger.logInfo("Parent", "Parent: onViewCreated: " + this + " LAUNCH CHECK");

        logConsole(this.activity, "", "Parent", "", "", "", "CONSOLE MSG", "Parent: onViewCreated: \" " + this, 0);
    }

    @Override
    public void onError2(int requestSource, String errorMessage) {
        try {
            // -1000 acts only when the host is not both active and unfinished: it shows the login
            // error snackbar, asks for permission request 15 and re-initialises the screen. -2000
            // shows the no-network dialog unless one is already visible. Other codes are ignored
            // here, and any exception is logged.
            if (requestSource == -1000 && !this.activity.isActiveAndNotFinishing()) {
                this.activity.showSnackbarResource(R.string.render_strings_cant_login);
                this.activity.showPermissionRequest(15);
                this.activity.initScreen();
            } else if (requestSource == -2000 && !NoNetworkDialog.visible) {
                this.activity.showNoNetworkDialog();
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Host callbacks for page errors and the toolbar, reached through listener once onAttach has
     * run.
     */
    public interface ResultListener {
        void onPageError(int colorRes, int secondColorRes, String title, boolean showBack, boolean flag, int iconRes);

        void updateToolbar(int colorRes, boolean showBack, boolean flag, String title, int iconRes);
    }


}
