package com.pelnora.selfcare;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

public class AppWidgetConfigure extends BaseActivity {
    int mAppWidgetId = 0;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED. This will cause the widget host to
        // cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // finish() does not return, so the code below still runs even with an invalid ID.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);

        // get number of widget instances
        int[] ncsid = widgetManager.getAppWidgetIds(new ComponentName(this,
                OornidooWidgetMusicSmall.class));
        // Counts placed instances of the small music widget, including the one now being
        // configured.
        int currentnum = ncsid.length;

        // Only the first instance is confirmed; with more than one, the CANCELED result set above
        // stays and the host drops the new widget.
        if (currentnum <= 1) {
            // Only a single widget instance: pass back the original appWidgetId
            Intent resultValue = new Intent();

            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
        }
        finish();
    }
}
