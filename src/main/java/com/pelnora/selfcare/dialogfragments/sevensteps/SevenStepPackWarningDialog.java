/*
 * Shows a warning popup that counts down until a game's validity runs out, with a button that
 * opens the game in a full-screen browser. The JSON from setData supplies both times, the URL, the
 * transaction id and the page options, and it must be set before onCreateView reads it. The
 * countdown timer is created in onCreateView only when time remains, and it is cancelled and
 * cleared in onDestroyView. Close passes the data back through onStatusEvent.
 */
package com.pelnora.selfcare.dialogfragments.sevensteps;

import ApiCallbacks.ActionListener;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.dialogfragments.BaseDialog;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import app.browser.BrowserConfig;

import app.timers.OfferCountdownTimer;

import org.json.JSONObject;

public class SevenStepPackWarningDialog extends BaseDialog implements View.OnClickListener {

    private ActionListener listener;
    private Pelnora activity;
    private JSONObject data;
    /**
     * Set only when the validity lies after the server time; onDestroyView cancels it and clears
     * it.
     */
    private OfferCountdownTimer offerCountdownTimer;

    public static SevenStepPackWarningDialog newInstance(Bundle args) {
        SevenStepPackWarningDialog dialogFragment = new SevenStepPackWarningDialog();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Pelnora) context;
    }

    /**
     * Launches the browser the same way as the success dialog: page options from data's
     * "blankpage" object, or else a default built with offline item "4", with cache off and full
     * screen on.
     */
    @Override
    public void onClick(View view) {
        try {

            JSONObject blank = data.optJSONObject("blankpage");

            BrowserConfig config = new BrowserConfig();
            config.setUrl(data.optString("gameurl"));
            config.setData(blank == null ? AppUtils.buildPageOptions("", true, false, false, true, AppUtils.getOfflineDownloadItem(activity, "4")) : blank);
            config.setTransactionId(data.optString("transid"));
            config.setCacheEnabled(false);
            config.setFullScreen(true);

            activity.showBrowserWithConfig(config, true);

            dismiss();

        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final Bundle args = getArguments();
        View v = inflater.inflate(R.layout.dialog_sevenstep_pack_warning, container, false);

        CardView cardView = v.findViewById(R.id.cardPopup);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
        // Fixes the card at 328 by 400 units scaled by the activity; the cast requires a
        // LinearLayout parent.
        layoutParams.height = activity.scaleToScreen(400);
        layoutParams.width = activity.scaleToScreen(328);

        TextView timerTxt = v.findViewById(R.id.txtMessage);
        timerTxt.setTag("warning");
        TextView btnSuccess = v.findViewById(R.id.txtSuccess);
        btnSuccess.setOnClickListener(this);


        // Both strings are parsed to milliseconds, and their difference is the countdown length.
        // For example, parsed values of 5,000,000 and 3,200,000 give a 1,800,000 ms countdown that
        // ticks every 1000 ms.
        final long gameValidity = AppUtils.parseAmPmToMillis(data.optString("gamevalidity"));
        final long serverDataTime = AppUtils.parseAmPmToMillis(data.optString("servertime"));

        long mTimeSpanDiff = gameValidity - serverDataTime;

        // When validity is not after server time, no timer starts and the message view keeps
        // whatever text the layout gives it.
        if (gameValidity > serverDataTime) {
            offerCountdownTimer = OfferCountdownTimer.create(activity, mTimeSpanDiff, 1000L);
            offerCountdownTimer.attachView(timerTxt);
            offerCountdownTimer.start();
        }

        try {
            applyWindowStyle();

            TextView btnClose = v.findViewById(R.id.txtClose);

            v.findViewById(R.id.txtSuccess).setOnClickListener(this);

            btnClose.setOnClickListener(v12 -> {

                try {
                    if (listener != null) {
                        // Close returns the same data object to the listener, with requestId read
                        // from the arguments and 0 as the default.
                        listener.onStatusEvent(getIntArg("requestId", args, 0), data);
                    }
                    dismiss();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }


            });

        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops ticks from writing into a view that is being torn down; clearing
        // the field lets a new view start a fresh timer.
        if (offerCountdownTimer != null) {
            offerCountdownTimer.cancel();
            offerCountdownTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * Saves nothing, so data is lost on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
