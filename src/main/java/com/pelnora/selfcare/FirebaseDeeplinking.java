/*
 * Resolves a dynamic link from the launching intent and routes to Pelnora when the app is already
 * running, or to SplashFast otherwise, with a "pushdata" JSON payload. onCreate starts the
 * asynchronous lookup, and its success listener passes the resolved URI to handleDynamicLink. That
 * method clears the user profile, records the install source and builds one of two payload shapes
 * depending on the invitedby parameter. Both routes finish this activity before starting the
 * target.
 */
package com.pelnora.selfcare;

import app.core.AnalyticsEvents;
import app.core.SecurePrefs;
import app.core.UserProfileManager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONObject;

public class FirebaseDeeplinking extends BaseActivity {

    /**
     * Records the source parameter in analytics and under firebase_install_source. It is called
     * for every resolved URI, with or without a link parameter.
     */
    private void trackInstallSource(Uri linkd) {
        try {
            if (linkd != null && linkd.getQueryParameter("source") != null) {
                AnalyticsEvents.getInstance().sendFirebaseDeeplinkClick(FirebaseDeeplinking.this, linkd.getQueryParameter("source"));
                SecurePrefs.getInstance(FirebaseDeeplinking.this).putString("firebase_install_source", linkd.getQueryParameter("source"));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void handleDynamicLink(Uri uri){
        Intent intent;
        try {
            UserProfileManager.getInstance().clearProfile();
            trackInstallSource(uri);

            // getBooleanQueryParameter reads "false" and "0" as false and any other present value
            // as true. So ?invitedby=u42 takes the invite route, while ?invitedby=0 or no
            // invitedby falls through to the link route.
            if (uri != null && uri.getBooleanQueryParameter("invitedby", false)) {
                String refreefid = uri.getQueryParameter("invitedby");
                String channel = uri.getQueryParameter("channel");
                String src = uri.getQueryParameter("src");

                if (((PelnoraApp) getApplicationContext()).isAppRunning())
                    intent = new Intent(FirebaseDeeplinking.this, Pelnora.class);
                else intent = new Intent(FirebaseDeeplinking.this, SplashFast.class);

                intent.setData(uri);
                JSONObject data = new JSONObject();
                data.put("referrerUid", refreefid);
                SecurePrefs.getInstance(FirebaseDeeplinking.this).putString("channel", channel);
                SecurePrefs.getInstance(FirebaseDeeplinking.this).putString("referrerUid", refreefid);
                SecurePrefs.getInstance(FirebaseDeeplinking.this).putString("src", src);
                // Stores the whole raw query string, so every parameter is kept, not just the
                // three stored above.
                SecurePrefs.getInstance(FirebaseDeeplinking.this).putString("fb_params", uri.getQuery());

                if (channel != null)
                    data.put("channel", channel);
                intent.putExtra("pushdata", data.toString());
                // When running, the existing Pelnora instance is moved to the front and reused
                // instead of a new copy being stacked on top.
                if (((PelnoraApp) getApplicationContext()).isAppRunning())
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                finish();
                startActivity(intent);
            } else {
                if (((PelnoraApp) getApplicationContext()).isAppRunning())
                    intent = new Intent(FirebaseDeeplinking.this, Pelnora.class);
                else intent = new Intent(FirebaseDeeplinking.this, SplashFast.class);
                intent.setData(uri);
                if (uri != null) {
                    String link = uri.getQueryParameter("link");
                    if (link != null && link.length() > 0) {
                        JSONObject jData = new JSONObject();
                        jData.put("url", link.trim());
                        // JSONObject.put removes the key for a null value, so enc is simply absent
                        // when the parameter is missing.
                        jData.put("enc", uri.getQueryParameter("enc"));
                        intent.putExtra("pushdata", jData.toString());
                    }
                }
                if (((PelnoraApp) getApplicationContext()).isAppRunning())
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                finish();
                startActivity(intent);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                    .addOnSuccessListener(this, pendingDynamicLinkData -> {
                        AppLogger.logInfo("Deeplink", "Deeplink: in deeplink: FirebaseDynamicLinks: onCreate()");
                        // Only a non-null result leads to routing, and both listeners are tied to
                        // this activity's lifecycle.
                        if (pendingDynamicLinkData != null) {
                            Uri link = pendingDynamicLinkData.getLink();
                            AppLogger.logInfo("Deeplink", "Deeplink: in deeplink: FD link: " + link);
                            AppLogger.logInfo("Deeplink", "Deeplink: in deeplink: FD utm_source: " + pendingDynamicLinkData.getExtensions());
                            handleDynamicLink(link);
                        }
                    })
                    .addOnFailureListener(this, AppLogger::logException);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
