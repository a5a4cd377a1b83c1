/*
 * Runs the app's launch screen: it plays a first splash (a downloaded animation, a configured
 * image or a bundled animation) and then a second splash with an on-screen countdown. It then
 * sends the user on to the home screen, profile setup or registration. When no oauth token is
 * stored, it fires a header check API while the second splash shows; the reply may lead to a
 * force-update prompt, a device check or a header login through LoginManager. Navigation needs two
 * conditions: canNavigate() (the countdown is over or was never started) and pendingState == 2
 * (the API or login side has finished), so whichever of the two happens last triggers
 * navigateNext. Worker threads copy assets, prune dated preferences and fetch the advertising id,
 * and onDestroy cancels pending handler posts and the countdown.
 */
package com.pelnora.selfcare;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.FileCopier;
import com.pelnora.selfcare.utils.ImageLoader2;

import callbacks.NetworkCallback;

import core.AnalyticsTracker;
import core.ApiResultListener;
import core.CrmManager;
import core.DeviceChecker;
import core.DownloadCache;
import core.HeaderApiClient;
import core.LocationManager;
import core.LoginManager;
import core.MobileNumberDecoder;
import core.NetworkTypeProvider;
import core.PasswordGenerator;
import core.PreferencesHelper;
import core.SplashConfigLoader;
import core.StringProvider;
import core.ZipCacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ui.ResultDialog;
import ui.SessionFlags;

import wf.a_2;
import wf.b_2;
import assets.AssetEntry;
import assets.AssetRepository;

/**
 * Acts as the listener for header API results, the force-update dialog, location, login state and
 * login results; each callback feeds the same pendingState/timerState pair that decides when to
 * leave.
 */
public class Splash extends BaseActivity implements NetworkCallback, ResultDialog.ResultListener, LocationManager.LocationListener, LoginManager.LoginListener, ApiResultListener.ApiListener {

    /**
     * Preference key; the value "Y" (any case) makes API-driven navigation run the forced location
     * flow first, and onDestroy checks it again before removing the location listener.
     */
    private final static String showLocationKey = "showlocation";

    private TextView timerText;
    private View timerLayout;
    private LottieAnimationView dynamicSplash;
    private LottieAnimationView dynamicSplash2;

    /**
     * Seconds the second splash stays up, read from "splash_time"; 0 or an empty config skips the
     * countdown and finishes the splash at once.
     */
    private int splashTimer;
    /**
     * -1 means no countdown was started, 1 means counting, 2 means done; canNavigate() accepts -1
     * or 2, so a splash without a countdown never blocks navigation.
     */
    private int timerState = -1;
    private CountDownTimer countDownTimer;
    /**
     * Kept so onUpdateSkipped can resume login handling with the same reply after the force-update
     * prompt.
     */
    private JSONObject splashResponse;
    /**
     * Chooses Pelnora over Registration when navigateNext has to build its own intent.
     */
    private boolean loggedIn = false;
    /**
     * Starts at 1 and becomes 2 once the API or login outcome is known; navigation only proceeds
     * from the API side when it is 2.
     */
    private int pendingState = 1;
    /**
     * Set by onLoginSuccess; when it is still null, navigateNext builds a default intent.
     */
    private Intent nextIntent;
    /**
     * Sent as the "frompage" extra: 0 after a header login, 1 after a failed header check with a
     * stored token, otherwise -1.
     */
    private int fromPage = -1;
    private NetworkTypeProvider networkTypeProvider;
    /**
     * Last state passed to onStateChanged; onResume only retries navigation when it is 1.
     */
    private int launchState = -1;

    private final String TAG = "Splash";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppUtils.init(this);
            setContentView(R.layout.activity_splash);
            // One-time reset: without the "isnew77" flag, all preferences and the login cache are
            // wiped before the flag is written. The flag is written after the clear, so the reset
            // does not wipe it and runs again only if preferences are cleared elsewhere.
            if (!PreferencesHelper.getInstance(this).getBoolean("isnew77")) {
                PreferencesHelper.getInstance(this).clear();
                LoginManager.getInstance().clearCache();
                PreferencesHelper.getInstance(this).putBoolean("isnew77", true);
            }
            timerLayout = findViewById(R.id.rlTimer);
            timerText = findViewById(R.id.tvCounter);
            dynamicSplash = findViewById(R.id.imageSplashDynamic);
            dynamicSplash2 = findViewById(R.id.imageSplashDynamic2);
            PreferencesHelper.getInstance(this).putString("balDisplayType", "normal");
            CrmManager.getInstance().init(this);
            // The invite link and the asset copying start before the splash, so they run while the
            // animation plays.
            handleDynamicLink();
            startPrefsCleanup();
            AnalyticsTracker.getInstance().trackScreen(this, "Splash screen");
            try {
                int splashTimerFirst = 0;
                int timer = 0;
                // The stored header login state is reset on every launch, so any earlier header
                // login has to be repeated.
                PreferencesHelper.getInstance(this).putString("launch_popup", "false");
                LoginManager.getInstance().resetState();
                // Both values are in seconds, and an empty string leaves the value at 0. Example:
                // "5" and "" give splashTimer 5 and splashTimerFirst 0.
                String strSplashTimer = PreferencesHelper.getInstance(this).getString("splash_time");
                String strSplashTimerFirst = PreferencesHelper.getInstance(this).getString("splash_time_first");
                if (!TextUtils.isEmpty(strSplashTimer))
                    timer = Integer.parseInt(strSplashTimer);
                if (!TextUtils.isEmpty(strSplashTimerFirst))
                    splashTimerFirst = Integer.parseInt(strSplashTimerFirst);
                splashTimer = timer;
                AppLogger.logInfo("Splash timer", "Splash timer: splashTimerFirst: " + splashTimerFirst + ", splashTimer: " + strSplashTimer);
                dynamicSplash.setVisibility(View.VISIBLE);
                // The value 0 still matters here: it rules out the image branch of the first
                // splash.
                displayFirstSplash(splashTimerFirst);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * getAdvertisingIdInfo blocks and must not run on the main thread, so fetchAdId runs on its
     * own thread.
     */
    private void fetchAdvertisingIdThread() {
        try {
            Context context = this;
            new Thread(() -> fetchAdId(context)).start();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Hands the launch intent to the a_2 chain; a success result is cast to b_2 for
     * handleInviteLink, and failures are only logged.
     */
    private void handleDynamicLink() {
        try {
            a_2.b().a(getIntent())
                    .g(this, result -> handleInviteLink((b_2) result))
                    .d(this, AppLogger::logException);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Stores referral data only when "invitedby" is present and is not "false" or "0"
     * (getBooleanQueryParameter), and is neither empty nor the literal "null". Example:
     * ?invitedby=abc&channel=sms stores referrerUid "abc", channel "sms", a null src and the full
     * raw query in "fb_params".
     */
    private void handleInviteLink(b_2 data) {
        if (data != null) {
            Uri linkUri = data.b();
            if (linkUri != null && linkUri.getBooleanQueryParameter("invitedby", false)) {
                String uid = linkUri.getQueryParameter("invitedby");
                if (!TextUtils.isEmpty(uid) && !"null".equalsIgnoreCase(uid)) {
                    String channel = linkUri.getQueryParameter("channel");
                    String src = linkUri.getQueryParameter("src");
                    PreferencesHelper.getInstance(this).putString("referrerUid", uid);
                    PreferencesHelper.getInstance(this).putString("channel", channel);
                    PreferencesHelper.getInstance(this).putString("src", src);
                    PreferencesHelper.getInstance(this).putString("fb_params", linkUri.getQuery());
                }
            }
        }
    }

    /**
     * Writes "google_adid" only for a non-empty id; any failure, such as Play services being
     * unavailable, is logged and nothing is stored.
     */
    private static void fetchAdId(Context context) {
        try {
            AdvertisingIdClient.Info idInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (idInfo != null) {
                String adId = idInfo.getId();
                if (!TextUtils.isEmpty(adId))
                    PreferencesHelper.getInstance(context).putString("google_adid", adId);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Returns null when the intent has no "pushdata" extra; an empty string is returned only when
     * there is no intent.
     */
    public String getPushData() {
        Intent intent = getIntent();
        if (intent != null)
            return intent.getStringExtra("pushdata");
        return "";
    }

    /**
     * Local path example: language "1" gives <filesDir>/splash_first1.json. Language "2" reads the
     * "_mm" config key. A downloaded JSON plays only when the config names a .json file and the
     * local copy exists; a plain image needs a non-zero first timer. Every other case plays the
     * bundled animation.
     */
    private void displayFirstSplash(int splashTimerFirst) {
        try {
            String cuPath = getFilesDir().getAbsolutePath() + "/" + "splash_first" + (AppUtils.getLanguage(this)) + ".json";
            String cFullPath = "";
            if ("2".equalsIgnoreCase(AppUtils.getLanguage(this)))
                cFullPath = PreferencesHelper.getInstance(this).getString("splash_img_first_mm");
            else
                cFullPath = PreferencesHelper.getInstance(this).getString("splash_img_first");
            AppLogger.logInfo("Splash", "Splash image first json: " + cuPath + "\n Splash config: " + cFullPath);
            if (!TextUtils.isEmpty(cFullPath) && AppUtils.fileExists(cuPath) && cFullPath.endsWith(".json")) {
                AppLogger.logInfo("Splash", "Splash image first json available: ");
                loadDynamicJson(cuPath, "splashfirsturl" + AppUtils.getLanguage(this));
                // The listener moves to the second splash when the animation ends or first
                // repeats.
                dynamicSplash.i(animListener);
            } else if (!TextUtils.isEmpty(cFullPath) && splashTimerFirst != 0) {
                ImageLoader2.load(this, cFullPath, dynamicSplash, R.drawable.trans);
                // Example: splashTimerFirst 3 shows the image for 3000 ms before the second
                // splash. This branch sets no animation listener, so the delayed post is the only
                // way forward.
                handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            displaySplashImage(splashTimer);
                                        }
                                    },
                        splashTimerFirst * 1000L);
            } else {
                dynamicSplash.setAnimation(R.raw.splash_anim);
                dynamicSplash.i(animListener);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Main-looper handler for every delayed splash step; showHomeScreen and onDestroy clear it so
     * a stale step cannot fire after leaving.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The second splash: it shows either a downloaded JSON animation or an image for splashTimer
     * seconds with a countdown. With no config or a zero timer it ends at once through
     * onSplashDone(true).
     */
    private void displaySplashImage(int splashTimer) {
        boolean secondJsonAnimation = false;
        try {
            dynamicSplash.setVisibility(View.GONE);
            dynamicSplash2.setVisibility(View.VISIBLE);
            String cFullPath = "";
            if ("2".equalsIgnoreCase(AppUtils.getLanguage(this)))
                cFullPath = PreferencesHelper.getInstance(this).getString("splash_img_mm");
            else
                cFullPath = PreferencesHelper.getInstance(this).getString("splash_img");
            String cuPath = getFilesDir().getAbsolutePath() + "/" + "splash" + (AppUtils.getLanguage(this)) + ".json";
            AppLogger.logInfo("Splash", "Splash image second json: " + cuPath + "\n Splash config: " + cFullPath);
            // When the config has switched to a non-JSON image, the old local animation is deleted
            // so the next check cannot replay it.
            if (!TextUtils.isEmpty(cFullPath) && !cFullPath.endsWith(".json"))
                AppUtils.deleteFile(cuPath);
            if (!TextUtils.isEmpty(cFullPath) && AppUtils.fileExists(cuPath) && cFullPath.endsWith(".json")) {
                AppLogger.logInfo("Splash", "Splash image second json available: ");
                loadSecondJson(cuPath, "splashsecondurl" + AppUtils.getLanguage(this));
                secondJsonAnimation = true;
            }
            AppLogger.logInfo("SPLASH LOCALE", "SPLASH LOCALE: " + AppUtils.getLanguage(this));
            AppLogger.logInfo("SplashIMG", "SplashIMG displayDyanmicSplashIfRequired: " + splashTimer + ", " + cFullPath + ", available: " + secondJsonAnimation);
            if (!TextUtils.isEmpty(cFullPath) && splashTimer != 0) {
                if (!secondJsonAnimation) {
                    ImageLoader2.load(this, cFullPath, dynamicSplash2, R.drawable.trans);
                }
                startCounter(splashTimer);
                // The API is fired at the start of the countdown only when no token is stored, so
                // the reply can arrive while the splash is still showing; onSplashDone(false)
                // later does not call it again.
                if (TextUtils.isEmpty(PreferencesHelper.getInstance(this).getString("oauth"))) // No oauth token saved yet
                    makeApiCalls();
                // Example: splashTimer 4 calls onSplashDone(false) after 4000 ms, at about the
                // same time the countdown finishes.
                handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            onSplashDone(false);
                                        }
                                    },
                        splashTimer * 1000L);
            } else {
                AppLogger.logInfo("SplashIMG", "SplashIMG NO ANIMATION REPEAT");
                onSplashDone(true);
            }
            // One-time migration gated on "updatedzipdates"; setDefaultLocalDates writes that
            // flag, so later launches skip it.
            if (TextUtils.isEmpty(PreferencesHelper.getInstance(this).getString("updatedzipdates"))) {
                clearOldVersionPaths();
                setDefaultLocalDates();
            }
            // The WebView user-agent string is cached once; the WebView is created on the main
            // thread, which WebView requires.
            if (PreferencesHelper.getInstance(this).getString("User-Agent").length() == 0) {
                try {
                    WebView webView = new WebView(getApplicationContext());
                    PreferencesHelper.getInstance(this).putString("User-Agent", "" + webView.getSettings().getUserAgentString());
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                setDefaultLocalDates();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Counts down counter seconds in 1-second ticks. The shown value is millisUntilFinished / 1000
     * truncated, so 4990 ms shows 4.
     */
    public void startCounter(int counter) {
        timerLayout.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.VISIBLE);
        timerLayout.bringToFront();
        timerState = 1;
        countDownTimer = new CountDownTimer(counter * 1000, 1000) {
            @Override
            public void onFinish() {
                try {
                    // timerState becomes 2 only 90 ms after the countdown finishes, and
                    // canNavigate() turns true only at that point.
                    handler.postDelayed(() -> {
                        timerState = 2;
                        timerLayout.setVisibility(View.GONE);
                        timerText.setVisibility(View.GONE);
                    }, 90);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        timerText.setVisibility(View.VISIBLE);
                        timerText.setText(getString(R.string.splashcounter, "" + (millisUntilFinished / 1000)));
                    }, 0);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        }.start();
    }

    /**
     * Needs a non-empty "mobileno" that is not "null", plus the "X-IMI-UID" that onSplashResponse
     * copied into the reply. The key comes from the uid; the decoded number is stored encrypted
     * under both "mm" and "lastmm" and then passed to updateMobileNumber.
     */
    private void saveMobileNumber(JSONObject result) {
        try {
            String mobileNoEnc = result.optString("mobileno");
            AppLogger.logInfo(TAG, "Splash mobile enc: "+ mobileNoEnc);
            if (!TextUtils.isEmpty(mobileNoEnc) && !"null".equalsIgnoreCase(mobileNoEnc)) {
                String uid = result.optString("X-IMI-UID");
                AppLogger.logInfo(TAG, "Splash mobile uid: "+ uid);
                if (!TextUtils.isEmpty(uid)) {
                    String key = new PasswordGenerator().generate(uid);
                    // Only whether the key and number are empty is logged, never their values.
                    AppLogger.logInfo(TAG, "Splash mobile pwd: "+ (TextUtils.isEmpty(key) ? "empty" : "generated"));
                    String mobileNo = new MobileNumberDecoder(key).decode(mobileNoEnc);
                    AppLogger.logInfo(TAG, "Splash mobile number: "+ (TextUtils.isEmpty(mobileNo) ? "empty" : "decoded"));
                    if (!TextUtils.isEmpty(mobileNo)) {
                        PreferencesHelper.getInstance(this).putString("mm", AppUtils.encrypt(this, mobileNo));
                        PreferencesHelper.getInstance(this).putString("lastmm", AppUtils.encrypt(this, mobileNo));
                        AppLogger.logInfo(TAG, "Splash mobile number: saved");
                        updateMobileNumber(mobileNo);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            AppLogger.logInfo(TAG, "Splash mobile number: exception: "+ e.getMessage());
        }
    }

    /**
     * Runs clearUserPrefs off the main thread.
     */
    private void startCleanupThread() {
        try {
            new Thread(() -> clearUserPrefs()).start();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The download-cache reset has its own try, so a failure there still lets the zip manager
     * start and the cleanup thread launch.
     */
    private void initDownloadsAndZip() {
        try {
            DownloadCache.getInstance().reset();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        ZipCacheManager.getInstance().init(getApplicationContext());
        startCleanupThread();
    }


    /**
     * Returns true when it has started the forced location flow, which stops navigateNext; it does
     * so only for API-driven calls with the "Y" flag.
     */
    private boolean showLocation(boolean byAPI) {
        if (byAPI && PreferencesHelper.getInstance(this).getString(showLocationKey).equalsIgnoreCase("Y")) {
            LocationManager.getInstance().with(this)
                    .setForced(true)
                    .setListener(this)
                    .start();

            return true;
        }
        return false;
    }

    /**
     * When login has not already chosen a target, the default is Pelnora for a logged-in user
     * (screenid "" when the profile is complete, "1005" otherwise) or Registration. finishAffinity
     * closes this screen and the activities below it in the task.
     */
    private void navigateNext(boolean byAPI) {
        if (showLocation(byAPI))
            return;
        if (nextIntent == null) {
            nextIntent = new Intent(this, loggedIn?Pelnora.class:Registration.class);
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (loggedIn) {
                nextIntent.putExtra("screenid", AppUtils.isProfileComplete(this) ? "" : "1005");
            }
            addLaunchExtras(nextIntent);
            nextIntent.putExtra("frompage", fromPage);
        }
        startActivity(nextIntent);
        finishAffinity();
    }

    /**
     * The end of the animation or its first repeat moves to the second splash; the repeated flag
     * keeps a looping animation from restarting the second splash on each cycle.
     */
    private Animator.AnimatorListener animListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            displaySplashImage(splashTimer);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            if (!repeated) {
                displaySplashImage(splashTimer);
                repeated = true;
            }
        }
    };

    private boolean repeated = false;

    /**
     * Runs cleanupAssets on a worker thread, keeping file copying off the main thread.
     */
    private void startPrefsCleanup() {
        try {
            new Thread(() -> cleanupAssets()).start();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * First copies each repository entry from its source path to its target path. It then promotes
     * staged folders under files/assets: any directory whose name contains "temp" replaces the
     * directory named without it. Example: "Topuptemp" deletes any existing "Topup" and is renamed
     * to it. replace strips every "temp" in the name.
     */
    private void cleanupAssets() {
        try {
            ArrayList<AssetEntry> assets = AssetRepository.getInstance(getApplicationContext()).getEntries();
            if (assets != null) {
                for (int i = 0; i < assets.size(); i++) {
                    AssetEntry asset = assets.get(i);
                    FileCopier.copy(getApplicationContext(), new File(asset.getSourcePath()), new File(asset.getTargetPath()), asset, false);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        File mWebViewAssets = new File(getFilesDir(), "/assets/");
        File[] files = mWebViewAssets.listFiles();
        if (files != null) {
            for (File source : files) {
                if (source.isDirectory()) {
                    String name = source.getName();
                    if (name.contains("temp")) {
                        name = name.replace("temp", "").trim();
                        File dest = new File(mWebViewAssets, name);
                        if (dest.exists()) {
                            deleteRecursive(dest);
                        }
                        // Only the rename result is logged; a failed rename leaves the temp folder
                        // in place.
                        AppLogger.logInfo("", "" + source.renameTo(dest));
                    }
                }

            }
        }
    }

    /**
     * Works depth-first, removing children before their parent, because File.delete fails on a
     * non-empty directory.
     */
    private void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {
                File[] files = fileOrDirectory.listFiles();
                if (files != null) {
                    for (File child : files)
                        deleteRecursive(child);
                }
            }

            fileOrDirectory.delete();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Removes cached entries whose keys contain one of three substrings unless the value is a Long
     * timestamp from today. Example: a Long from yesterday is removed, and a String value is
     * removed too, because isDateMatch only accepts Longs.
     */
    private void clearUserPrefs() {
        try {
            SharedPreferences prefs = PreferencesHelper.getInstance(this).getPreferences();
            if (prefs != null) {
                Map<String, ?> entries = prefs.getAll();
                String cToday = getTodayDate();
                for (Map.Entry<String, ?> entry : entries.entrySet()) {
                    String cKey = (entry.getKey());
                    if ((cKey.contains("get2798") || cKey.contains("subaccount_balance_value") || cKey.contains("subaccount_active_offers")) && !isDateMatch(cToday, entry.getValue())) {
                        PreferencesHelper.getInstance(this).remove(cKey);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }


    }

    /**
     * Converts a Long epoch-millis value into a date through formatDate and compares it with
     * cDate, ignoring case; any other type returns false.
     */
    private boolean isDateMatch(String cDate, Object value) {
        boolean isSameDay = false;
        if (value instanceof Long) {
            Calendar mCal = Calendar.getInstance();
            mCal.setTimeInMillis((Long) value);
            if (formatDate(mCal.getTime()).equalsIgnoreCase(cDate))
                isSameDay = true;
        }
        return isSameDay;
    }


    /**
     * The id is 1 when device checking is enabled and 0 otherwise; any failure is logged and
     * startup continues.
     */
    private void callDeviceCheck(int device_cms_id) {
        try {
            HeaderApiClient.getInstance().checkDevice(this, this, device_cms_id);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * With no network the user goes straight to Registration. Otherwise a header check with
     * request id 1 starts, and its reply returns through onApiResult or onApiError with that id.
     */
    private void makeApiCalls() {
        try {
            AppLogger.logInfo("SPLASH", "SPLASH: makeAPICalls()");
            String cNetworkType = getNetworkTypeProvider().getNetworkType();
            AppLogger.logInfo("SPLASH", "SPLASH: makeAPICalls() networkType: " + cNetworkType);
            if (cNetworkType.equalsIgnoreCase("none")) {
                goToRegistration();
                return;
            }
            // Set before the request, so onSplashDone can tell that a reply is still on its way.
            apiInProgress = true;
            HeaderApiClient.getInstance().checkHeader(this,this, 1, true);
        } catch (Exception e) {
            AppLogger.logException(e);
            goToRegistration();
        }
    }


    /**
     * Set only in makeApiCalls and never reset; onSplashDone reads it to decide whether to wait or
     * go home directly.
     */
    private boolean apiInProgress = false;

    /**
     * The request-id object is cast to JSONObject and its "X-IMI-UID" is copied into the reply, so
     * saveMobileNumber finds it later. The config is saved first, and login handling waits if a
     * force update is shown. A cast failure falls through to the catch in onApiResult.
     */
    private void onSplashResponse(Object mData, Object requestId) {
        if (mData != null) {
            try {
                AppLogger.logInfo("Splash", "onFinish splash: result received");
                AppLogger.logInfo("Splash", "onFinish splash: aRequestId: prelogin");
                splashResponse = (JSONObject) mData;
                splashResponse.put("X-IMI-UID", ((JSONObject) requestId).optString("X-IMI-UID"));
                new SplashConfigLoader().save(getApplicationContext(), splashResponse, getConfigListener());
                if (!handleForceUpdate(splashResponse)) {
                    handleLoginResponse(splashResponse);
                }
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * "refreshbalance" is stored whenever a "forceupdate" object is present. Only an inner
     * "forceupdate" of "y" stops the splash and shows an update prompt, either a dialog or in-app
     * update, and returns true; login handling then resumes from onDialogAction or
     * onUpdateSkipped. The in-app path gets the negation of showskip == "Y".
     */
    private boolean handleForceUpdate(JSONObject mData) throws JSONException {
        if (mData.has("forceupdate")) {
            JSONObject forceUpdateObj = mData.getJSONObject("forceupdate");
            PreferencesHelper.getInstance(this).putString("refreshbalance", forceUpdateObj.optString("refreshbalance").trim());
            if (forceUpdateObj.optString("forceupdate").equalsIgnoreCase("y")) {
                dynamicSplash.k();
                if (!AppUtils.isInAppUpdateEnabled(this))
                    showForceUpdateDialog(forceUpdateObj.optString("showskip"), forceUpdateObj.toString(), mData, this);
                else
                    ((PelnoraApp) getApplicationContext()).showForceUpdate(!"Y".equalsIgnoreCase(forceUpdateObj.optString("showskip")), forceUpdateObj, true);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDialogAction(String action, int aRequestId, Object mRespData) {
        // The update button opens the store page and closes this screen. Close or cancel resumes
        // login with the stored reply only when the action is "y"; otherwise the app closes.
        switch (aRequestId) {
            case R.id.tv_updateok:
                openUrl("market://details?id=" + getPackageName());
                finishActivity();
                break;
            case R.id.iv_close:
            case R.id.tv_updatecancel:
                if (action.equalsIgnoreCase("y"))
                    handleLoginResponse((JSONObject) mRespData);
                else
                    finishActivity();
                break;
        }
    }

    private void finishActivity() {
        finish();
    }


    /**
     * status_code "0" marks a successful header identification. Tokens and flags are stored, the
     * device check runs, and LoginManager loads with request 1; the result arrives at
     * onLoginSuccess or onLoginError. Any other status goes to Registration, because loggedIn
     * stays false.
     */
    private void handleLoginResponse(JSONObject mData) {
        try {
            if (mData.optString("status_code").equalsIgnoreCase("0")) {
                PreferencesHelper.getInstance(this).putString("b2busertype", mData.optString("usertype"));
                PreferencesHelper.getInstance(this).putString("oauth", mData.optString("oauth"));
                PreferencesHelper.getInstance(this).putString("nickname", "");
                PreferencesHelper.getInstance(this).putString("is_pelnora_op", "true");
                PreferencesHelper.getInstance(this).putBoolean("viaheader", true);
                loggedIn = true;
                fromPage = 0;
                // When the device check asks for confirmation, it ends the activity, so the rest
                // of the login is skipped.
                if (handleDeviceCheck(mData))
                    return;
                saveMobileNumber(mData);
                // Only the exact "1" (any case) is kept as "1"; "Y", "true" or a missing value
                // becomes "0".
                PreferencesHelper.getInstance(this).putString("directoryservice", mData.optString("directoryservice").equalsIgnoreCase("1") ? "1" : "0");
                PreferencesHelper.getInstance(this).putString("marketinginformation", mData.optString("marketinginformation").equalsIgnoreCase("1") ? "1" : "0");
                PreferencesHelper.getInstance(this).putString("silentauth", "1");

                // The language from the header reply fills only an empty setting, so a language
                // the user already chose is kept.
                String cLang = PreferencesHelper.getInstance(this).getString("language").trim();
                if (cLang.length() == 0)
                    PreferencesHelper.getInstance(this).putString("language", mData.optString("crm_language"));
                onHeaderLogin();
                LoginManager.getInstance().setListener(this).load(this, 1, true);
            } else {
                pendingState = 2;
                if (canNavigate())
                    navigateNext(true);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * When checking is enabled and the reply says "chkdevice" is "Y", it checks the device, shows
     * the message, finishes and returns true. Every other case still sends one device check, with
     * id 0 or 1.
     */
    private boolean handleDeviceCheck(JSONObject mData) {
        int device_cms_id = 0;
        if (DeviceChecker.isEnabled(this)) {
            device_cms_id = 1;
            if (mData.optString("chkdevice").equalsIgnoreCase("Y")) {
                callDeviceCheck(device_cms_id);
                showMessage(StringProvider.getInstance().getString(this, "tacbafard", R.string.tacbafard));
                finish();
                return true;
            }
        }
        callDeviceCheck(device_cms_id);
        return false;
    }

    @Override
    public void onActionResult(JSONObject aJsonObject, String aAction) {

    }

    /**
     * States 2 and 0 both retry navigation once the login side and the countdown are done; state 1
     * is only recorded, and onResume acts on it.
     */
    @Override
    public void onStateChanged(int aState) {
        launchState = aState;
        if (aState == 2) {
            if (pendingState == 2 && canNavigate())
                navigateNext(false);
        } else if (aState == 0) {
            if (pendingState == 2 && canNavigate())
                navigateNext(false);
        }
    }

    /**
     * Request 31 is ignored. When the header check fails but a token is already stored, the user
     * is treated as logged in (fromPage 1) and leaves without waiting for the countdown; without a
     * token, the user goes to Registration once the countdown allows it. -2000 shows the session
     * error unless one is already showing.
     */
    @Override
    public void onApiError(int aRequestId, String aErrorMsg) {
        if (aRequestId == 31)
            return;
        try {
            if (aRequestId == 1) {
                if (PreferencesHelper.getInstance(this).getString("oauth").trim().length() != 0) {
                    pendingState = 2;
                    loggedIn = true;
                    fromPage = 1;
                    navigateNext(true);
                } else {
                    AppLogger.logInfo("SPLASH", "SPLASH: checkHeader API is failing");
                    pendingState = 2;
                    if (canNavigate())
                        navigateNext(true);
                }
            } else if (aRequestId == -2000) {
                if (!SessionFlags.isShowing)
                    handleSessionError();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Only the header check (id 1) is handled; if processing it throws, navigation falls back to
     * the default route.
     */
    @Override
    public void onApiResult(int aRequestId, Object mData, boolean clientError, Object requestId) {
        if (aRequestId == 31)
            return;
        if (aRequestId == 1) {
            try {
                onSplashResponse(mData, requestId);
            } catch (Exception e) {
                AppLogger.logException(e);
                if (canNavigate())
                    navigateNext(true);
                pendingState = 2;
            }
        }

    }

    /**
     * Resumes the login that handleForceUpdate held back, using the reply saved in splashResponse.
     */
    @Override
    public void onUpdateSkipped() {
        super.onUpdateSkipped();
        handleLoginResponse(splashResponse);
    }

    public boolean canNavigate() {
        return timerState == 2 || timerState == -1;
    }

    /**
     * Clears activities above the target and closes this screen.
     */
    public void launchActivity(Class mClass) {
        AppLogger.logInfo("Splash", "launchActivity called from Splash LAUNCH CHECK");
        Intent mHomeIntent = new Intent(this, mClass);
        mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mHomeIntent);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.logInfo("Base", "Splash: onPause: " + this + " LAUNCH CHECK");
    }

    /**
     * When the last login state was 1, returning to the foreground retries navigation that was
     * blocked while the screen was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logInfo("Base", "Splash: onResume: " + this + " LAUNCH CHECK");
        if (launchState == 1) {
            if (pendingState == 2 && canNavigate())
                navigateNext(false);
        }
    }

    /**
     * Pending handler posts are dropped first, so the delayed onSplashDone cannot fire after this.
     * With an incomplete profile: if it has not been started, a new intent with screenid "336"
     * replaces the first one and loses its pushdata and clear-top flag; otherwise "1005" is added.
     */
    private void showHomeScreen() {
        AppLogger.logInfo("Splash", "showHomeScreen called from Splash LAUNCH CHECK");
        handler.removeCallbacksAndMessages(null);
        Intent mHomeIntent = new Intent(this, Pelnora.class);
        mHomeIntent.putExtra("screenid", "");
        mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mHomeIntent.putExtra("pushdata", getPushData());
        if (!AppUtils.isProfileComplete(this)) {
            if (!AppUtils.isProfileStarted(this)) {
                mHomeIntent = new Intent(this, Pelnora.class);
                mHomeIntent.putExtra("screenid", "336");
            } else
                mHomeIntent.putExtra("screenid", "1005");
        }
        mHomeIntent.putExtra("chkhdr", true);
        finish();
        startActivity(mHomeIntent);
    }

    /**
     * Example first launch, countdown 3: the API starts at once, a status-0 reply stores oauth and
     * starts the login, and at 3 s this method finds oauth and the API in flight, so it only marks
     * the countdown done. onLoginSuccess then navigates.
     */
    private void onSplashDone(boolean makeAPI) {
        try {
            // A token, a request in flight and a finished API side mean everything is ready, so it
            // navigates now.
            if (!TextUtils.isEmpty(PreferencesHelper.getInstance(this).getString("oauth")) && apiInProgress && pendingState == 2) {
                navigateNext(false);
                return;
            }

            if (!TextUtils.isEmpty(PreferencesHelper.getInstance(this).getString("oauth"))) {
                // A header login that is still loading navigates from its own callbacks once the
                // timer is marked done.
                if (apiInProgress) {
                    timerState = 2;
                    return;
                }
                showHomeScreen();
                return;
            }
            // Reached only without a token: it prepares downloads, fetches the ad id, resets
            // cached keys, optionally calls the API, marks the countdown done and navigates if the
            // API side has already finished.
            initDownloadsAndZip();
            fetchAdvertisingIdThread();
            clearCleverTapKeys();
            if (makeAPI)
                makeApiCalls();
            timerState = 2;
            if (pendingState == 2)
                navigateNext(true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Runs before makeApiCalls on the no-token path, so the "viaheader" and "silentauth" flags
     * that handleLoginResponse writes are cleared before a new header check can set them again.
     */
    private void clearCleverTapKeys() {
        try {
            AppLogger.logInfo("CLEVERTAP", "CLEVERTAP USER UPDATE CLEAR");
            PreferencesHelper.getInstance(this).remove("clevertabuserupdate");

            PreferencesHelper.getInstance(this).remove("userfunsubstatus");

            PreferencesHelper.getInstance(this).remove("dataselval");
            PreferencesHelper.getInstance(this).remove("offnetselval");
            PreferencesHelper.getInstance(this).remove("onnetselval");
            PreferencesHelper.getInstance(this).remove("checkdevice");
            PreferencesHelper.getInstance(this).remove("topupnative");
            PreferencesHelper.getInstance(this).remove("topuphtmlupdate");
            PreferencesHelper.getInstance(this).remove("topuphtmldwn");
            PreferencesHelper.getInstance(this).remove("viaheader");
            PreferencesHelper.getInstance(this).remove("silentauth");

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Reads the local animation file and passes the stream to the first splash view; a missing
     * file is logged and the view stays visible but empty.
     */
    private void loadDynamicJson(String aLocalPath, String aUrl) {
        dynamicSplash.setVisibility(View.VISIBLE);
        try {
            dynamicSplash.clearAnimation();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            File targetFile = new File(aLocalPath);
            FileInputStream fis = new FileInputStream(targetFile);
            dynamicSplash.x(fis, null);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Same as loadDynamicJson, but for the second splash view; it hides the first view.
     */
    private void loadSecondJson(String aLocalPath, String aUrl) {
        dynamicSplash.setVisibility(View.GONE);
        dynamicSplash2.setVisibility(View.VISIBLE);
        try {
            dynamicSplash.clearAnimation();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            File targetFile = new File(aLocalPath);
            FileInputStream fis = new FileInputStream(targetFile);
            dynamicSplash2.x(fis, null);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Seeds fixed "_local" timestamps for four content bundles and writes the "updatedzipdates"
     * flag that stops the migration in displaySplashImage from running again.
     */
    private void setDefaultLocalDates() {
        PreferencesHelper.getInstance(this).putString("Topup7_local", "2024/04/17 14:50:44");
        PreferencesHelper.getInstance(this).putString("Football2_local", "2024/04/16 17:49:18");
        PreferencesHelper.getInstance(this).putString("7steps4_local", "2024/04/16 17:49:18");
        PreferencesHelper.getInstance(this).putString("consumer8_local", "2024/04/17 14:04:29");
        PreferencesHelper.getInstance(this).putString("updatedzipdates", "Y");
    }

    /**
     * Deletes the downloaded files and removes both the "_local" date key and the plain key for
     * five content bundles, so they are treated as never downloaded.
     */
    private void clearOldVersionPaths() {
        try {
            AppLogger.logInfo("Splash", "clearOldVersionPaths");
            DownloadCache.getInstance().deleteFiles(getApplicationContext());
            AppLogger.logInfo("Splash", "cleared physical files");
            PreferencesHelper.getInstance(this).remove("Music1_local");
            PreferencesHelper.getInstance(this).remove("Movies4_local");
            PreferencesHelper.getInstance(this).remove("Games5_local");
            PreferencesHelper.getInstance(this).remove("Other_Services6_local");
            PreferencesHelper.getInstance(this).remove("topup2798_local");
            AppLogger.logInfo("Splash", "cleared local saved dates");
            PreferencesHelper.getInstance(this).remove("Music1");
            PreferencesHelper.getInstance(this).remove("Movies4");
            PreferencesHelper.getInstance(this).remove("Games5");
            PreferencesHelper.getInstance(this).remove("Other_Services6");
            PreferencesHelper.getInstance(this).remove("topup2798");
            AppLogger.logInfo("Splash", "cleared local saved dates for first time flag");
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Cancels pending posts and the countdown, so a splash step or tick cannot touch views or
     * navigate after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            AppLogger.logInfo("Base", "Splash: onDestroy: " + this + " LAUNCH CHECK");
            handler.removeCallbacksAndMessages(null);
            if (countDownTimer != null)
                countDownTimer.cancel();
            // The location listener is only registered when the flag is "Y", so it is only removed
            // then.
            if (PreferencesHelper.getInstance(this).getString(showLocationKey).equalsIgnoreCase("Y"))
                LocationManager.getInstance().with(this).removeListener(this);
            LoginManager.getInstance().removeListener(this);
            LocationManager.getInstance().release();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Empty results, as when the request was cancelled, are ignored. Any single granted result
     * counts as granted. For 1987, a grant or a denial both continue with onSplashDone(true); 6001
     * goes to the location flow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (grantResults.length == 0)
                return;
            boolean granted = false;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                    break;
                }
            }
            if (requestCode == 6001) {
                LocationManager.getInstance().with(this).onPermissionResult(requestCode, granted);
            } else if (requestCode == 1987) {
                if (granted)
                    onPermissionGranted(requestCode);
                else
                    onSplashDone(true);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * When the profile was created, the target is a bare Pelnora intent; otherwise it is
     * UserProfile with the launch extras. pendingState becomes 2 even if building the intent
     * fails.
     */
    @Override
    public void onLoginSuccess(JSONObject aResponse) {
        try {
            LoginManager.getInstance().removeListener(this);
            if (AppUtils.isProfileCreated(this))
                nextIntent = new Intent(this, Pelnora.class);
            else {
                nextIntent = new Intent(this, UserProfile.class);
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                addLaunchExtras(nextIntent);
                nextIntent.putExtra("frompage", fromPage);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        pendingState = 2;

        if (canNavigate())
            navigateNext(true);
    }

    /**
     * Falls back to navigateNext's default intent; handleLoginResponse already set loggedIn, so
     * that intent targets Pelnora.
     */
    @Override
    public void onLoginError(String aResponseObj, int aRequestId) {
        try {
            LoginManager.getInstance().removeListener(this);
            if (canNavigate())
                navigateNext(true);
            pendingState = 2;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * 6001 forwards the grant to the location flow; 1987 finishes the splash and calls the API.
     */
    @Override
    public void onPermissionGranted(int aRequestId) {
        if (aRequestId == 6001) {
            LocationManager.getInstance().with(this).onPermissionResult(aRequestId, true);
        } else if (aRequestId == 1987) {
            onSplashDone(true);
        }
    }

    /**
     * Created and initialised on first use and reused for the life of this activity.
     */
    @Override
    public NetworkTypeProvider getNetworkTypeProvider() {
        if (networkTypeProvider == null) {
            networkTypeProvider = new NetworkTypeProvider();
            networkTypeProvider.init(this);
        }

        return networkTypeProvider;
    }

    /**
     * For request 11: a canceled result (0) with a logged-in app closes this screen, and a
     * logged-out app goes to Registration; a logged-in app with any other result stays here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            boolean isLoggedIn = ((PelnoraApp) getApplication()).isLoggedIn();
            if (resultCode == 0 && isLoggedIn) {
                finish();
            } else if (!isLoggedIn) {
                goToRegistration();
            }
        }
    }

    private void goToRegistration() {
        launchActivity(Registration.class);
    }
}
