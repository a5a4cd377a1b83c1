package com.pelnora.selfcare;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

public class AppWidgetConfigureLarge extends BaseActivity {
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

        // finish() does not stop this method; the instance count below still runs with the invalid
        // ID.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);

        // get number of widget instances
        int[] ncsid = widgetManager.getAppWidgetIds(new ComponentName(this,
                OornidooWidgetLarge.class));
        // Counts placed instances of the large widget, including the one now being configured.
        int currentnum = ncsid.length;

        // Placement succeeds only while at most one large widget exists; otherwise the earlier
        // CANCELED result rejects it.
        if (currentnum <= 1) {
            // Only a single widget instance: pass back the original appWidgetId
            Intent resultValue = new Intent();

            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
        }
        finish();
    }
}
