/*
 * Turns an incoming link or notification tap into a "pushdata" JSON string and hands it to another
 * activity, then finishes. onCreate reports tagged notification clicks and clears the user profile
 * before it chooses a route. When the app is not running, an external http(s) URL in the data
 * extra is opened directly. applyLinkParams writes under the same key as pushDataKey, so a link
 * query parameter replaces the raw data extra.
 */
package com.pelnora.selfcare;

import app.core.AnalyticsEvents;
import app.core.SecurePrefs;
import app.core.UserProfileManager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.RequestLogWriter;

import org.json.JSONObject;

/**
 * Entry activity for links and notification taps; forwards the payload to Pelnora when the app is
 * running, otherwise to SplashFast.
 */
public class Deeplinking extends BaseActivity {
    /**
     * Same literal key that applyLinkParams writes, which is why its link JSON overwrites whatever
     * data was stored here first.
     */
    private final String pushDataKey = "pushdata";

    /**
     * Sends the source query parameter to analytics and saves it under firebase_install_source,
     * doing nothing when the URI or parameter is missing. It is reached only from applyLinkParams,
     * so a source without a non-empty link parameter is never recorded.
     */
    private void trackInstallSource(Uri uri) {
        try {
            if (uri != null) {
                String source = uri.getQueryParameter("source");
                if (source != null) {
                    AnalyticsEvents.getInstance().sendFirebaseDeeplinkClick(this, source);
                    SecurePrefs.getInstance(this).putString("firebase_install_source", source);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private boolean handleJsonDeeplink(Intent intent) {
        String data = intent.getStringExtra("data");
        if (data != null) {
            try {
                JSONObject jdata = new JSONObject(data);
                AppLogger.logInfo("Deeplink", "Deeplink: in deeplink: parseJSONData: " + data);
                if (jdata.optString("external").equalsIgnoreCase("true")) {
                    if (jdata.optString("url").startsWith("http://") || jdata.optString("url").startsWith("https://")) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(jdata.optString("url")));
                        startActivity(i);
                        finish();
                        return true;
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        return false;
    }

    private void applyLinkParams(Uri uri, Intent intent) {
        try {
            if (uri != null) {
                String link = uri.getQueryParameter("link");
                if (link != null && link.length() > 0) {
                    JSONObject jData = new JSONObject();
                    jData.put("url", link.trim());
                    String enc = uri.getQueryParameter("enc");
                    if (enc != null) jData.put("enc", enc);
                    trackInstallSource(uri);
                    intent.putExtra("pushdata", jData.toString());
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * For intents flagged isclevertab, hands the extras with the data entry removed to the click
     * event of the object from getCleverTapApi().
     */
    private void handleCleverTab(Intent intent) {
        try {
            if (intent.getBooleanExtra("isclevertab", false)) {
                Bundle b = intent.getExtras();
                if (b != null)
                    b.remove("data");
                PelnoraApp oApp = (PelnoraApp) getApplication();
                oApp.getCleverTapApi().pushNotificationClickedEvent(b);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            String data;
            String dat;
            AppLogger.logInfo("Deeplink", "Deeplink: in deeplink: Deeplinking: onCreate()");
            Intent intent = getIntent();
            if (null == intent) return;
            Uri uri = intent.getData();
            // Runs before the routing split, so a notification click is reported on both warm and
            // cold starts.
            handleCleverTab(intent);

            // Cleared on every route below, including the external-URL exit.
            UserProfileManager.getInstance().clearProfile();
            if (((PelnoraApp) getApplicationContext()).isAppRunning()) {
                Intent splashIntent = new Intent(Deeplinking.this, Pelnora.class);
                data = intent.getStringExtra("data");
                dat = intent.getStringExtra("dat");

                AppLogger.logInfo("Deeplink", "Deeplink: in deeplink: data: " + data);
                AppLogger.logInfo("Deeplink", "Deeplink: in deeplink: dat: " + dat);

                RequestLogWriter.writeRequestLog(Deeplinking.this, "", "Deeplink", "Deeplink: in deeplink: data: " + data, "", "", "", "", 0);
                RequestLogWriter.writeRequestLog(Deeplinking.this, "", "Deeplink", "Deeplink: in deeplink: dat: " + dat, "", "", "", "", 0);
                // The raw data extra goes in first, and applyLinkParams then replaces it when the
                // URI carries a non-empty link.
                splashIntent.putExtra(pushDataKey, data);
                applyLinkParams(uri, splashIntent);
                splashIntent.setData(uri);
                // These flags reuse the existing Pelnora instance instead of stacking a second one
                // on top of it.
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(splashIntent);
                finish();
                return;
            }

            // External links are only honoured on a cold start; a running app forwards everything
            // to Pelnora.
            if (handleJsonDeeplink(intent)) return;

            Intent splashIntent = new Intent(Deeplinking.this, SplashFast.class);
            data = intent.getStringExtra("data");
            AppLogger.logInfo("Deeplink", "Deeplink: in deeplink: else: data: " + data);
            RequestLogWriter.writeRequestLog(Deeplinking.this, "", "Deeplink", "Deeplink: in deeplink: else: data: " + data, "", "", "", "", 0);
            splashIntent.putExtra(pushDataKey, data);
            splashIntent.setData(uri);
            applyLinkParams(uri, splashIntent);
            finish();
            startActivity(splashIntent);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
