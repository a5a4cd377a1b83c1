/*
 * Shows an upgrade screen whose two buttons both lead to the Pelnora activity. The upgrade-later
 * button opens it at once with screen id "1001". The skip button first shows a confirmation dialog
 * through showMoaDialog, with action code 103 and this activity as listener. When that dialog
 * reports code 103 back through onEvent, Pelnora opens with an empty screen id. openHomeScreen
 * forwards the incoming "pushdata" extra and applies copyHeaderFlag before switching activities.
 */
package com.pelnora.selfcare;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnora.selfcare.dialogfragments.MessageDialog;
import com.pelnora.selfcare.utils.AppLogger;

import app.core.AppStringsManager;

public class UpgradeMPTLevel extends BaseActivity implements View.OnClickListener, ResponseListener, ActionListener {
    @Override
    public void onApiResponse(int requestCode, Object requestObject, boolean isSuccess, Object responseObject) {

    }

    @Override
    public void onError2(int requestCode, String message) {

    }

    @Override
    public void onEvent(int requestCode, Object responseObject) {
        // Only code 103, the code the skip dialog was shown with, leads anywhere; any other code
        // is ignored.
        if (requestCode == 103) {
            openHomeScreen("");
            // openHomeScreen has already called finish, so this repeats it.
            finish();
        }

    }

    @Override
    public void onStatusEvent(int requestCode, Object requestObject) {

    }

    // Displays a dialog with a title and message
    @Override
    public void showTitledMessage(String title, String msgResource) {
        // The title and message travel to MessageDialog under the "title" and "message" keys of
        // one Bundle.
        Bundle bundleResource = new Bundle();
        bundleResource.putString("title", title);
        bundleResource.putString("message", msgResource);
        MessageDialog messageDialog = MessageDialog.newInstance(bundleResource);
        messageDialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.skipbutton:
                    try {
                        // Each label is fetched from AppStringsManager by key, with the matching
                        // string resource passed as well.
                        String title = AppStringsManager.getInstance().getStringOrResource(UpgradeMPTLevel.this, "ays", R.string.ays);
                        String message = AppStringsManager.getInstance().getStringOrResource(UpgradeMPTLevel.this, "dywtsyac", R.string.dywtsyac);
                        String positiveText = AppStringsManager.getInstance().getStringOrResource(UpgradeMPTLevel.this, "yesskip", R.string.yesskip);
                        String negativeText = AppStringsManager.getInstance().getStringOrResource(UpgradeMPTLevel.this, "no", R.string.no);
                        // Action code 103 ties this dialog to the branch in onEvent; this activity
                        // is passed as the listener.
                        showMoaDialog(-1, R.drawable.iv_confirm_icon, title, message, 103, positiveText, negativeText, UpgradeMPTLevel.this, null, false);
                    } catch (Exception exception) {
                        AppLogger.logException(exception);
                    }
                    break;
                case R.id.upgradelater:
                    // Unlike skip, this path asks for no confirmation and opens the home activity
                    // with screen id "1001".
                    showSnackbar("Level upgrade API");
                    openHomeScreen("1001");
                    finish();
                    break;
            }
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    // Called when the activity is first created
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If inflating the layout or finding a view throws, the error is logged and the
            // buttons stay without click handlers.
            setContentView(R.layout.activity_mpit_upgradelevel_screen);

            TextView upgrade=(TextView) findViewById(R.id.upgradelater);
            upgrade.setOnClickListener(this);

            TextView skip = (TextView) findViewById(R.id.skipbutton);
            skip.setOnClickListener(this);

        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    // Called before the activity is destroyed
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void openHomeScreen(String screenToOpen) {
        // The "pushdata" extra is copied from the intent that started this activity, and is null
        // when that intent had none.
        Intent intent = new Intent(UpgradeMPTLevel.this, Pelnora.class);
        intent.putExtra("screenid", screenToOpen);
        intent.putExtra("showAnimation", false);
        intent.putExtra("pushdata", getIntent().getStringExtra("pushdata"));
        copyHeaderFlag(intent);
        // This activity is finished before Pelnora is started, so it does not stay on the back
        // stack.
        finish();
        startActivity(intent);
    }
}
