/*
 * Runs the launch screen, which shows either a stored carousel of banner pages with an optional
 * skip countdown or a fallback animation. Alongside that it runs one-off preference migrations,
 * background file and key cleanup and, when StatusBarHelper.resolveText gives empty text, a
 * header-check login request. Navigation waits on two gates kept in fields: canProceed reaches 2
 * once the login or profile step has settled, and timerState must show that no countdown is
 * running. Whichever callback closes the last gate (animation end, countdown finish, skip tap, API
 * response or error, location result) calls showRequiredPage, which may first divert to a
 * location-services check. A successful header login stores the token and fetches the profile, and
 * the profile result chooses the next screen.
 */
package com.pelnora.selfcare

import ApiCallbacks.BannerCallback
import ApiCallbacks.ResponseListener
import app.core.AppConfigParser
import app.core.ApiRequests
import app.core.AppDomains
import app.core.AppStringsManager
import app.core.AnalyticsEvents
import app.core.ApiSecurePrefs
import app.core.ConnectivityHelper
import app.core.DynamicAssetsWatcher
import app.core.FooterConfigHandler
import app.core.PermissionHelper
import app.core.Rc4Codec
import app.core.RequestHeaders
import app.core.SecurePrefs
import app.core.SignatureHelper
import app.core.UserProfileManager
import app.core.LocationTracker
import app.core.UrlCacheManager
import app.slider.AnimatedBannerAdapter
import app.databinding.SplashScreenBinding
import app.chatstore.FileMapping
import app.chatstore.ChatStore
import com.pelnora.selfcare.controls.FixedSpeedScroller
import com.pelnora.selfcare.controls.DynamicCustomizedBannersForSplash
import com.pelnora.selfcare.dialogfragments.AppUpdateDialog
import com.pelnora.selfcare.dialogfragments.NoNetworkDialog
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import com.pelnora.selfcare.utils.FileMover
import com.pelnora.selfcare.vsp.AutoScrollViewPager
import android.animation.Animator
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import androidx.activity.addCallback
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import java.io.File
import java.util.Calendar
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the listener interfaces so the API layer, the update dialog, the location tracker,
 * the profile manager, the permission helper, the banner views and click events all call back into
 * this one activity, which owns the navigation gates.
 */
class SplashFast : BaseActivity(), ResponseListener, AppUpdateDialog.UpdateActionListener,
    LocationTracker.LocationListener, UserProfileManager.ProfileListener, PermissionHelper.PermissionCallback,
    DynamicCustomizedBannersForSplash.OnBannersChildClickListener, BannerCallback, View.OnClickListener {

    /**
     * Created lazily by getDeviceHelper on first use and reused afterwards.
     */
    private var networkInfoApi: ConnectivityHelper? = null
    /**
     * Target screen for showRequiredPage; onProfileLoaded may set it first, and showRequiredPage
     * builds its default only while this is still null, so a profile-chosen target wins.
     */
    private var launchIntent: Intent? = null
    /**
     * Latest header-check JSON, kept so onAcknowledged and the update dialog can resume login
     * handling later; null until the first token response arrives.
     */
    private var pendingLoginJson: JSONObject? = null
    /**
     * Set just before the header-check request is sent; routeAfterSplash uses it to choose between
     * a location-checking route and a direct one.
     */
    private var checkHeaderDone = false
    /**
     * Becomes true once the user declines the location dialog, so later location checks navigate
     * instead of showing the dialog again.
     */
    private var locationDialogShown = false

    private var splashAdapter: AnimatedBannerAdapter? = null
    /**
     * Guards startActivity in showRequiredPage so the target screen starts at most once, even when
     * several callbacks reach that method.
     */
    private var navigationStarted = false
    private lateinit var mBinding: SplashScreenBinding
    private var skipTimer: CountDownTimer? = null
    /**
     * Lets proceedAfterAnimation route once, although the animation can end or repeat many times.
     */
    private var apiCallMade = false
    private val tokenKey = "oauth"
    /**
     * Banner data sorted by "order" in setupSplashPages; the back handler sets it to null.
     */
    private var splashDataArray: JSONArray? = JSONArray()
    private val stateNone = -1
    private val stateSkipped = 2
    private val locationKey = "showlocation"
    /**
     * Login gate: 1 until the login outcome is known, then 2 once a token is found stored, the
     * header login fails, the profile step finishes or an error is reported.
     */
    private var canProceed = 1
    /**
     * Sent to the next screen as "frompage": 0 after a successful header login, 1 when the header
     * check fails with empty resolveText, otherwise -1.
     */
    private var fromPage = -1
    /**
     * Last state from onLocationError; onResume navigates when it is 1 and both gates are open.
     */
    private var gpsState = -1
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Auto-scroll interval used when onResume restarts the pager; setupViewPager overwrites it
     * with the configured speed.
     */
    private var scrollDelay = 2000

    /**
     * Timer gate: stateTimerDone while the skip countdown runs, stateSkipped after it ends or is
     * skipped, stateNone when no countdown was started. isTimerCompleted accepts stateNone and
     * stateSkipped.
     */
    private var timerState = stateNone
    private val stateTimerDone = 1
    private val logTag = "Splash"

    /**
     * A repeat is treated like an end, so a looping animation still triggers routing after its
     * first pass; proceedAfterAnimation ignores later calls.
     */
    private val animationListener = object : Animator.AnimatorListener {
        override fun onAnimationEnd(animation: Animator) {
            proceedAfterAnimation()
        }
        override fun onAnimationRepeat(animation: Animator) {
            proceedAfterAnimation()
        }
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {}
    }

    /**
     * Negative button of the location dialog. It records the refusal, then navigates with the
     * location check skipped if the login gate is open and no countdown runs. Otherwise a later
     * gate callback navigates, and because locationDialogShown is now true the dialog does not
     * come back.
     */
    private fun handleLocationDialogCancel(di: DialogInterface?, i: Int) {
        try {
            locationDialogShown = true
            if (di != null && !isFinishing) {
                di.dismiss()
            }
            if (canProceed == 2) {
                if (isTimerCompleted()) {
                    showRequiredPage(false)
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Routes with true when no token is stored; apiCallMade is set only after routing returns, so
     * later animation callbacks do nothing.
     */
    private fun proceedAfterAnimation() {
        try {
            if (!apiCallMade) {
                routeAfterSplash(TextUtils.isEmpty(SecurePrefs.getInstance(this).getString(getTokenKey())))
                apiCallMade = true
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Two branches, chosen by StatusBarHelper.resolveText. With empty text it runs the migrations,
     * cache and SDK cleanup, the advertising-id fetch and the flag clearing, opens the timer gate,
     * and navigates only if the login gate is already open; otherwise the pending API callback
     * navigates later.
     */
    private fun routeAfterSplash(apiCallRequired: Boolean) {
        try {
            if (TextUtils.isEmpty(StatusBarHelper.resolveText(this))) {
                migratePreferences()
                initSdks()
                startAdvertisingIdFetch(this)
                clearCleverTapFlags()
                timerState = stateSkipped
                if (canProceed == 2) {
                    showRequiredPage(true)
                }
            } else {
                // When the header check has not run or the login gate is still closed, navigation
                // goes through the location check. showHomeScreen follows unless the location
                // branch was taken while both providers are off, the case where the dialog waits
                // for the user. Example: "showlocation" is "Y" with GPS and network off, so
                // showRequiredPage returns true, isLocationDisabled is true and no home screen
                // opens.
                if (!checkHeaderDone || canProceed != 2) {
                    val locationEnabled = showRequiredPage(true)
                    val locationDisabled = isLocationDisabled()
                    if (!locationEnabled) {
                        showHomeScreen()
                    } else if (!locationDisabled) {
                        showHomeScreen()
                    }
                } else {
                    // Header check done and login gate open: navigate with the location step
                    // skipped.
                    showRequiredPage(false)
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Shows the skip button area and starts a countdown of the given seconds. While it runs,
     * timerState is stateTimerDone, which keeps isTimerCompleted false and holds navigation back
     * until SkipCountdownTimer.onFinish or a skip tap opens the gate.
     */
    private fun startSkipCountdown(seconds: Int, btnTxt: String) {
        mBinding.buttonsLayout.layoutParams.height = scaleToScreen(36)
        mBinding.buttonsLayout.visibility = View.VISIBLE
        mBinding.subtitleText.visibility = View.VISIBLE
        mBinding.buttonsLayout.bringToFront()
        timerState = stateTimerDone
        // Converts seconds to milliseconds, e.g. 5 gives 5000; the product is computed as Int
        // before widening to Long.
        var timer: Long = (seconds * 1000).toLong()
        AppLogger.logInfo("Splash Screen", "Splash Screen Timer::$timer")
        try {
            // The LongRef starts with the millisecond total and is handed only to this timer,
            // which overwrites it with the whole seconds it displays.
            skipTimer = SkipCountdownTimer(Ref.LongRef().apply { element = timer }, this@SplashFast, btnTxt).also { it.start() }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * One-time preference upgrades, each guarded by a marker key: a block runs only while its
     * marker is empty, and its seeding call writes the marker.
     */
    private fun migratePreferences() {
        if (TextUtils.isEmpty(SecurePrefs.getInstance(this).getString("172updatedzipdates"))) {
            val oldVersion = SecurePrefs.getInstance(this).getInt("APP_VERSION_CODE")
            // Stored version codes below 110 lose their cached balance keys before the version
            // code is rewritten as 172.
            if (oldVersion < 110) {
                SecurePrefs.getInstance(this).remove("balancedata")
                SecurePrefs.getInstance(this).remove("current_balance")
            }
            saveDefaultUpdateDates172()
            SecurePrefs.getInstance(this).putInt("APP_VERSION_CODE", 172)
        }
        // Old asset paths are cleared and the unprefixed dates seeded once; saveDefaultUpdateDates
        // writes "updatedzipdates" as "Y".
        if (TextUtils.isEmpty(SecurePrefs.getInstance(this).getString("updatedzipdates"))) {
            clearOldVersionPaths()
            saveDefaultUpdateDates()
        }
        // Captures the default user-agent string of a WebView, stores it and sets it as the
        // request-header override; creating the WebView can throw, and then only the dates are
        // reseeded.
        if (SecurePrefs.getInstance(this).getString("User-Agent").length == 0) {
            try {
                val wv = WebView(applicationContext)
                SecurePrefs.getInstance(this).putString("User-Agent", "${wv.settings.userAgentString}")
                RequestHeaders.userAgentOverride = wv.settings.userAgentString
            } catch (e: Exception) {
                AppLogger.logException(e)
            }
            saveDefaultUpdateDates()
        }
    }

    /**
     * Reports a device status and decides whether the app must stop. For operator subscribers the
     * status is 1, and a "chkdevice" value of "Y" shows R.string.rooted_device (or the "tacbafard"
     * string override), finishes the activity and returns true, so handleLoginResponse skips the
     * rest of login. Other users report 0 and continue.
     */
    private fun handleDeviceCheck(jsonObject: JSONObject): Boolean {
        var deviceStatus = 0
        if (AppUtils.isPelnoraOperator(this)) {
            deviceStatus = 1
            if ("Y".equals(jsonObject.optString("chkdevice"), ignoreCase = true)) {
                reportDeviceStatus(deviceStatus)
                showMessage(AppStringsManager.getInstance().getStringOrResource(this, "tacbafard", R.string.rooted_device))
                finish()
                return true
            }
        }
        reportDeviceStatus(deviceStatus)
        return false
    }

    /**
     * Seeds fixed local timestamps for five asset bundles, then sets the "updatedzipdates" marker
     * that stops migratePreferences from repeating the step.
     */
    private fun saveDefaultUpdateDates() {
        SecurePrefs.getInstance(this).putString("Topup7_local", "2025/10/15 00:00:00")
        SecurePrefs.getInstance(this).putString("Football2_local", "2025/09/16 18:36:18")
        SecurePrefs.getInstance(this).putString("7steps4_local", "2025/09/17 16:34:45")
        SecurePrefs.getInstance(this).putString("consumer8_local", "2025/10/15 00:00:00")
        SecurePrefs.getInstance(this).putString("MPGS9_local", "2025/09/06 12:39:51")
        SecurePrefs.getInstance(this).putString("updatedzipdates", "Y")
    }

    /**
     * Same seeding under keys prefixed with 172; the "172updatedzipdates" marker is written last,
     * after every timestamp.
     */
    private fun saveDefaultUpdateDates172() {
        SecurePrefs.getInstance(this).putString("172Topup7_local", "2025/10/15 00:00:00")
        SecurePrefs.getInstance(this).putString("172Football2_local", "2025/09/16 18:36:18")
        SecurePrefs.getInstance(this).putString("1727steps4_local", "2025/09/17 16:34:45")
        SecurePrefs.getInstance(this).putString("172consumer8_local", "2025/10/15 00:00:00")
        SecurePrefs.getInstance(this).putString("172MPGS9_local", "2025/09/06 12:39:51")
        SecurePrefs.getInstance(this).putString("172updatedzipdates", "Y")
    }

    /**
     * Runs the file moves on a plain background thread so directory scans and renames stay off the
     * main thread; the try covers only the thread start.
     */
    private fun startAssetCleanup() {
        try {
            Thread {
                moveDownloadedAssets()
            }.start()
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * First passes each stored file mapping to FileMover.relocateFiles with its target and source
     * paths, where one failure stops the remaining mappings; then promotes staged folders under
     * filesDir/assets.
     */
    private fun moveDownloadedAssets() {
        try {
            val mappings = ChatStore.getInstance(applicationContext).getAllFileMappings()
            if (mappings != null) {
                val size = mappings.size
                for (i in 0 until size) {
                    val mapping = mappings[i] as FileMapping
                    FileMover.relocateFiles(applicationContext, File(mapping.getTargetPath()), File(mapping.getSourcePath()), mapping, false)
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
        val assetsDir = File(filesDir, "/assets/")
        val files = assetsDir.listFiles()
        if (files != null) {
            for (tempDir in files) {
                if (tempDir.isDirectory) {
                    val name = tempDir.name
                    // Folders named "<name>temp" replace the folder "<name>"
                    if (name.contains("temp")) {
                        // Every occurrence of "temp" is removed and outer whitespace trimmed, e.g.
                        // "Games5temp" becomes "Games5". The existing folder is deleted first
                        // because renameTo does not replace an existing directory; the rename
                        // result is only logged.
                        val targetName = name.replace("temp", "").trim { it <= ' ' }
                        val target = File(assetsDir, targetName)
                        if (target.exists()) {
                            deleteRecursively(target)
                        }
                        AppLogger.logInfo("", "" + tempDir.renameTo(target))
                    }
                }
            }
        }
    }

    /**
     * Returns true when the server requires an update, which makes onTokenResponse hold back
     * handleLoginResponse; login later resumes from onAction or onAcknowledged. "refreshbalance"
     * is stored whenever a "forceupdate" object is present.
     */
    private fun checkForceUpdate(jsonObject: JSONObject): Boolean {
        if (jsonObject.has("forceupdate")) {
            val forceUpdate = jsonObject.getJSONObject("forceupdate")
            SecurePrefs.getInstance(this)
                .putString("refreshbalance", forceUpdate.optString("refreshbalance").trim { it <= ' ' })
            if (forceUpdate.optString("forceupdate").equals("y", ignoreCase = true)) {
                mBinding.loadingAnimation.pauseAnimation()
                // Without Google Play, the in-activity AppUpdateDialog opens and reports back
                // through onAction with the full response. With Play, the application-level prompt
                // is used and receives true when "showskip" is not "Y".
                if (!AppUtils.isGooglePlayAvailable(this)) {
                    showAppUpdateDialog(forceUpdate.optString("showskip"), forceUpdate.toString(), jsonObject, this)
                } else {
                    (applicationContext as PelnoraApp)
                        .showForceUpdate(!"Y".equals(forceUpdate.optString("showskip"), ignoreCase = true), forceUpdate, true)
                }
                return true
            }
            return false
        }
        return false
    }

    /**
     * Decrypts "mobileno" with an Rc4Codec keyed by SignatureHelper.oddChars of the "X-IMI-UID"
     * value that onTokenResponse copied into the response; an empty or literal "null" number, or
     * an empty uid, skips the step. A non-empty result is stored under "mm" and "lastmm" and
     * passed on for the identity update.
     */
    private fun saveMobileNumber(jsonObject: JSONObject) {
        try {
            val encNumber = jsonObject.optString("mobileno")
            AppLogger.logInfo(logTag, "Splash mobile enc: $encNumber")
            if (!TextUtils.isEmpty(encNumber) && !"null".equals(encNumber, ignoreCase = true)) {
                val uid = jsonObject.optString("X-IMI-UID")
                AppLogger.logInfo(logTag, "Splash mobile uid: $uid")
                if (!TextUtils.isEmpty(uid)) {
                    val password = SignatureHelper().oddChars(uid)
                    AppLogger.logInfo(logTag, "Splash mobile pwd generated")
                    val number = Rc4Codec(password).decrypt(encNumber)
                    AppLogger.logInfo(logTag, "Splash mobile number: $number")
                    if (!TextUtils.isEmpty(number)) {
                        SecurePrefs.getInstance(this).putString("mm", number)
                        SecurePrefs.getInstance(this).putString("lastmm", number)
                        AppLogger.logInfo(logTag, "Splash mobile number: $number saved")
                        updateClevertapIdentity(number)
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
            AppLogger.logInfo(logTag, "Splash mobile number: exception: " + e.message)
        }
    }

    /**
     * Same background-thread pattern as startAssetCleanup, here for cleanupStaleKeys.
     */
    private fun startStaleKeyCleanup() {
        try {
            Thread {
                cleanupStaleKeys()
            }.start()
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Examines only keys containing "get2798", "subaccount_balance_value" or
     * "subaccount_active_offers", and removes each one unless its value is a Long timestamp on
     * today's formatted date. Example: a Long from yesterday or any String value is removed, while
     * a Long from this morning stays.
     */
    private fun cleanupStaleKeys() {
        try {
            val prefs = SecurePrefs.getInstance(this).getPreferences()
            if (prefs != null) {
                val all = prefs.all
                val todayDate = getTodayDate()
                for (entry in all.entries) {
                    val key = entry.key as String
                    val value = entry.value
                    if (!key.contains("get2798") && !key.contains("subaccount_balance_value")
                        && !key.contains("subaccount_active_offers")) {
                        continue
                    }
                    if (!isStoredDateToday(todayDate, value)) {
                        SecurePrefs.getInstance(this).remove(key)
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Clears the asset observers and the URL cache, then starts stale-key cleanup; a failure while
     * clearing observers is logged and the rest still runs.
     */
    private fun initSdks() {
        try {
            DynamicAssetsWatcher.getInstance().clearObservers()
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
        UrlCacheManager.getInstance().clearCache(applicationContext)
        startStaleKeyCleanup()
    }

    /**
     * Non-Long values never count as today, so cleanupStaleKeys removes them; a Long is formatted
     * with formatDate and compared case-insensitively with the given date string.
     */
    private fun isStoredDateToday(currentDate: String, value: Any?): Boolean {
        if (value is Long) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = value
            return formatDate(calendar.time).equals(currentDate, ignoreCase = true)
        }
        return false
    }

    /**
     * Deletes old asset files through DynamicAssetsWatcher, then removes both the saved "_local"
     * dates and the matching first-time flags for five bundle keys; an exception stops the
     * removals that remain.
     */
    private fun clearOldVersionPaths() {
        try {
            AppLogger.logInfo(logTag, "clearOldVersionPaths")
            DynamicAssetsWatcher.getInstance().clearOldAssets(applicationContext)
            AppLogger.logInfo(logTag, "cleared physical files")
            SecurePrefs.getInstance(this).remove("Music1_local")
            SecurePrefs.getInstance(this).remove("Movies4_local")
            SecurePrefs.getInstance(this).remove("Games5_local")
            SecurePrefs.getInstance(this).remove("Other_Services6_local")
            SecurePrefs.getInstance(this).remove("topup2798_local")
            AppLogger.logInfo(logTag, "cleared local saved dates")
            SecurePrefs.getInstance(this).remove("Music1")
            SecurePrefs.getInstance(this).remove("Movies4")
            SecurePrefs.getInstance(this).remove("Games5")
            SecurePrefs.getInstance(this).remove("Other_Services6")
            SecurePrefs.getInstance(this).remove("topup2798")
            AppLogger.logInfo(logTag, "cleared local saved dates for first time flag")
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * finish wrapped so that a failure is only logged; used by the update-dialog actions.
     */
    private fun finishSplash() {
        try {
            finish()
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Depth-first: children are deleted first because File.delete removes a directory only when it
     * is empty. listFiles returns null on an I/O error, and then only the delete itself is tried;
     * each delete result is ignored.
     */
    private fun deleteRecursively(fileOrDirectory: File) {
        try {
            if (fileOrDirectory.isDirectory) {
                val files = fileOrDirectory.listFiles()
                if (files != null) {
                    for (file in files) {
                        deleteRecursively(file)
                    }
                }
            }
            fileOrDirectory.delete()
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Fallback when there are no banner pages. A stored token opens the login gate at once, so the
     * end of the animation alone can lead to navigation through proceedAfterAnimation.
     */
    private fun playSplashAnimation() {
        if (!TextUtils.isEmpty(SecurePrefs.getInstance(this).getString(tokenKey))) {
            canProceed = 2
        }
        mBinding.loadingAnimation.visibility = View.VISIBLE
        mBinding.loadingAnimation.setAnimation(R.raw.pelnora_animation)
        mBinding.loadingAnimation.addAnimatorListener(animationListener)
    }

    /**
     * Reads the banner config saved by an earlier launch: a non-empty "splashdata" array selects
     * the pager, anything else the animation. Malformed JSON throws out of here into onCreate's
     * catch, which skips the remaining onCreate steps.
     */
    private fun loadSplashImages() {
        val splashimages = SecurePrefs.getInstance(this).getString("splashimages")
        if (!TextUtils.isEmpty(splashimages) && "null" != splashimages) {
            val jsonObj = JSONObject(splashimages)
            AppLogger.logInfo("Splash Processor", "Splash Processor JSONObj from store::$jsonObj")
            if (jsonObj.optJSONArray("splashdata") != null && jsonObj.optJSONArray("splashdata").length() > 0) {
                mBinding.loadingAnimation.visibility = View.GONE
                setupSplashPages(jsonObj)
            } else {
                playSplashAnimation()
            }
        } else {
            playSplashAnimation()
        }
    }

    /**
     * Reads a Firebase dynamic link from the launch intent and, when it has an "invitedby"
     * parameter, stores the referrer uid, the channel, the src and the whole query string. The
     * listeners are bound to this activity, so the Tasks API drops them when the activity stops.
     */
    private fun setupDeepLinks() {
        try {
            FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(this) { pendingDynamicLinkData ->
                    if (pendingDynamicLinkData != null) {
                        val deepLink = pendingDynamicLinkData.link
                        // getBooleanQueryParameter is false when the parameter is missing or
                        // equals "false" or "0", so such links store nothing.
                        if (deepLink != null && deepLink.getBooleanQueryParameter(
                                "invitedby",
                                false
                            )
                        ) {
                            val referrerUid =
                                deepLink.getQueryParameter("invitedby")
                            // An empty or literal "null" uid ends the listener before anything is
                            // stored.
                            if (TextUtils.isEmpty(referrerUid) || "null".equals(
                                    referrerUid,
                                    ignoreCase = true
                                )
                            ) {
                                return@addOnSuccessListener
                            }
                            val channel = deepLink.getQueryParameter("channel")
                            val src = deepLink.getQueryParameter("src")
                            SecurePrefs.getInstance(this).putString("referrerUid", referrerUid)
                            SecurePrefs.getInstance(this).putString("channel", channel)
                            SecurePrefs.getInstance(this).putString("src", src)
                            SecurePrefs.getInstance(this)
                                .putString("fb_params", deepLink.query)
                        }
                    }
                }
                .addOnFailureListener(this) { e ->
                    AppLogger.logException(e)
                }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread, hence
     * the worker thread.
     */
    private fun startAdvertisingIdFetch(context: Context) {
        try {
            Thread {
                fetchAdvertisingId(context)
            }.start()
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Stores the advertising id only when it is non-empty; any exception from the client is logged
     * and nothing is written.
     */
    private fun fetchAdvertisingId(context: Context) {
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            val adId = adInfo.id
            if (!TextUtils.isEmpty(adId)) {
                SecurePrefs.getInstance(context).putString("google_adid", adId)
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Builds the analytics label from the 1-based position and the banner "title", treating a
     * literal "null" like an empty title. Example: position 2 with no title fills
     * R.string.panelposition with "2" and "".
     */
    private fun buildPositionTitle(pos: Int, obj: JSONObject): String {
        var title = obj.optString("title")
        if ("null".equals(title, ignoreCase = true) || TextUtils.isEmpty(title)) {
            title = ""
        }
        return getString(R.string.panelposition, pos.toString(), title)
    }

    /**
     * Sends the status through ApiRequests with this activity as listener; failures are only
     * logged.
     */
    private fun reportDeviceStatus(deviceStatus: Int) {
        try {
            ApiRequests.getInstance().logDeviceStatus(this, this, deviceStatus)
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * True only when both the GPS and the network providers are off; a missing manager or an
     * exception gives false, which lets routing go on to the home screen.
     */
    private fun isLocationDisabled(): Boolean {
        try {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            if (locationManager != null) {
                val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                val networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                return !gpsEnabled && !networkEnabled
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
        return false
    }

    /**
     * The timer gate is open when no countdown was started (stateNone) or it ended or was skipped
     * (stateSkipped); stateTimerDone means a countdown is still running.
     */
    private fun isTimerCompleted(): Boolean {
        return timerState == stateSkipped || timerState == stateNone
    }

    /**
     * Starts the header-check login as request id 1, whose answer arrives in onApiResponse or
     * onError2. With a "none" transport type, or if starting the request throws, the registration
     * screen opens at once.
     */
    private fun makeApiCalls() {
        try {
            AppLogger.logInfo("SPLASH", "SPLASH: makeAPICalls()")
            val networkType = getDeviceHelper().getTransportType()
            AppLogger.logInfo("SPLASH", "SPLASH: makeAPICalls() networkType: $networkType")
            if (networkType.equals("none", ignoreCase = true)) {
                openRegistration()
                return
            }
            checkHeaderDone = true
            ApiRequests.getInstance().checkHeader(this, this, 1, true)
        } catch (e: Exception) {
            AppLogger.logException(e)
            openRegistration()
        }
    }

    /**
     * Keeps the response for later resumption and adds "X-IMI-UID" from the return object so
     * saveMobileNumber can derive its key. It then applies the config and continues login unless a
     * forced update intervenes; a null result does nothing and leaves the gates to the error
     * callbacks.
     */
    private fun onTokenResponse(results: Any?, returnObject: Any?) {
        if (results != null) {
            try {
                AppLogger.logInfo("Timer completed", "Timer completed: tokenAPI response came: checkHeaderAPIDone: ${checkHeaderDone}, canProceed: $canProceed, isTimerCompleted: ${isTimerCompleted()}")
                val jsonObject = results as JSONObject
                pendingLoginJson = jsonObject
                if (returnObject != null) {
                    jsonObject.put("X-IMI-UID", (returnObject as JSONObject).optString("X-IMI-UID"))
                }
                AppConfigParser().parseConfig(applicationContext, pendingLoginJson, false)
                if (!checkForceUpdate(jsonObject)) {
                    handleLoginResponse(jsonObject)
                }
            } catch (e: JSONException) {
                AppLogger.logException(e)
            }
        }
    }

    /**
     * Both speed values default to 30000 until overridden; the skip label uses the "_mm" text when
     * the language code is "2", otherwise the "_en" text.
     */
    private fun setupSplashPages(jsonObj: JSONObject) {
        var scrollSpeed = 30000
        scrollDelay = 30000
        val skipText = if ("2".equals(AppUtils.getLanguageCode(this), ignoreCase = true)) {
            jsonObj.optString("skipbtntext_mm")
        } else {
            jsonObj.optString("skipbtntext_en")
        }
        // && binds tighter than ||, so this reads as "0" or (non-empty and not "null"), and any
        // present value is parsed; a non-numeric value throws NumberFormatException out to
        // onCreate's catch.
        if ("0" == jsonObj.optString("scrollspeed") || !TextUtils.isEmpty(jsonObj.optString("scrollspeed"))
            && !"null".equals(jsonObj.optString("scrollspeed"), ignoreCase = true)) {
            scrollSpeed = jsonObj.optString("scrollspeed").toInt()
        }
        // "skipin" gives 0 when empty or "null", otherwise its parsed value, and "0" also parses
        // to 0. Example: "5" starts a 5-second countdown, while 0 routes at once with the timer
        // gate still at stateNone.
        val skipIn = if ("0" != jsonObj.optString("skipin") && (TextUtils.isEmpty(jsonObj.optString("skipin"))
                || "null".equals(jsonObj.optString("skipin"), ignoreCase = true))) {
            0
        } else {
            jsonObj.optString("skipin").toInt()
        }
        splashDataArray = AppUtils.sortJsonArrayByKey(jsonObj.optJSONArray("splashdata"), "order")
        mBinding.loadingAnimation.visibility = View.GONE
        val pager = mBinding.autoScrollPager
        // The !! relies on the sorted array set on the previous line.
        setupViewPager(pager, splashDataArray!!, scrollSpeed)
        if (skipIn > 0) {
            startSkipCountdown(skipIn, skipText)
        } else {
            routeAfterSplash(true)
        }
    }

    /**
     * Status code "0" means the header login succeeded: the token and related flags are stored and
     * fromPage becomes 0. Unless the device check stops the app, the mobile number, consent flags
     * and CRM language are then saved and the profile fetch starts, with its result arriving in
     * onProfileLoaded or onError. Any other status opens the login gate and navigates if no
     * countdown runs.
     */
    private fun handleLoginResponse(jsonObject: JSONObject) {
        try {
            if (jsonObject.optString("status_code").equals("0", ignoreCase = true)) {
                SecurePrefs.getInstance(this).putString(tokenKey, jsonObject.optString(tokenKey))
                SecurePrefs.getInstance(this).putString("nickname", "")
                SecurePrefs.getInstance(this).putString("is_pelnora_op", "true")
                SecurePrefs.getInstance(this).putBoolean("viaheader", true)
                fromPage = 0
                if (!handleDeviceCheck(jsonObject)) {
                    saveMobileNumber(jsonObject)
                    // Only "1" is kept as "1"; every other value, including a missing one, is
                    // stored as "0". The same rule applies to "marketinginformation" below.
                    SecurePrefs.getInstance(this).putString(
                        "directoryservice",
                        if (jsonObject.optString("directoryservice").equals("1", ignoreCase = true)) "1" else "0"
                    )
                    SecurePrefs.getInstance(this).putString(
                        "marketinginformation",
                        if (jsonObject.optString("marketinginformation").equals("1", ignoreCase = true)) "1" else "0"
                    )
                    SecurePrefs.getInstance(this).putString("silentauth", "1")
                    SecurePrefs.getInstance(this).putString("main_balance", "")
                    SecurePrefs.getInstance(this).putString("language", jsonObject.optString("crm_language"))
                    applyLanguage()
                    UserProfileManager.getInstance().addListener(this).fetchProfile(this, 1, true)
                }
            } else {
                canProceed = 2
                if (isTimerCompleted()) {
                    showRequiredPage(true)
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Removes cached user-update and feature flags, including "viaheader" and "silentauth", which
     * handleLoginResponse writes again after a successful header login. An exception stops the
     * removals that remain.
     */
    private fun clearCleverTapFlags() {
        try {
            AppLogger.logInfo("CLEVERTAP", "CLEVERTAP USER UPDATE CLEAR")
            SecurePrefs.getInstance(this).remove("clevertabuserupdate")
            SecurePrefs.getInstance(this).remove("userfunsubstatus")
            SecurePrefs.getInstance(this).remove("dataselval")
            SecurePrefs.getInstance(this).remove("offnetselval")
            SecurePrefs.getInstance(this).remove("onnetselval")
            SecurePrefs.getInstance(this).remove("checkdevice")
            SecurePrefs.getInstance(this).remove("topupnative")
            SecurePrefs.getInstance(this).remove("topuphtmlupdate")
            SecurePrefs.getInstance(this).remove("topuphtmldwn")
            SecurePrefs.getInstance(this).remove("viaheader")
            SecurePrefs.getInstance(this).remove("silentauth")
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Drops the two cached send-money configs at every launch.
     */
    private fun clearSendMoneyConfigs() {
        try {
            ApiSecurePrefs.getInstance(this).remove("sendmoneyconfig1")
            ApiSecurePrefs.getInstance(this).remove("sendmoneyconfig2")
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Shows the skip label followed by a tab, and the remaining seconds formatted into
     * R.string.splash_countdown.
     */
    private fun updateSkipCountdown(btnTxt: String, timer: Long) {
        mBinding.subtitleText.visibility = View.VISIBLE
        mBinding.subtitleText.text = btnTxt + "\t"
        mBinding.titleText.text = getString(R.string.splash_countdown, "" + timer)
    }

    /**
     * Installs the adapter, jumps to its start position without animation and starts
     * auto-scrolling at the given interval, which also becomes scrollDelay for onResume; the dot
     * count equals the array length.
     */
    private fun setupViewPager(viewPager: AutoScrollViewPager, array: JSONArray, scrollspeed: Int) {
        scrollDelay = scrollspeed
        splashAdapter = AnimatedBannerAdapter(this)
        splashAdapter!!.setItems(array)
        viewPager.adapter = splashAdapter
        splashAdapter!!.setOnItemClickListener(this)
        mBinding.dotsIndicator.visibility = View.VISIBLE
        viewPager.setCurrentItem(splashAdapter!!.getStartPosition(), false)
        viewPager.startAutoScroll(scrollspeed)
        mBinding.dotsIndicator.setDotCount(array.length())
        try {
            // An empty first object hides the dots; an empty array makes getJSONObject throw
            // JSONException, which is caught below and leaves the dots visible.
            if (array.getJSONObject(0).length() == 0) {
                mBinding.dotsIndicator.visibility = View.GONE
            } else {
                mBinding.dotsIndicator.visibility = View.VISIBLE
            }
        } catch (e: JSONException) {
            AppLogger.logException(e)
        }
        // The listener maps pager positions back onto the array for the dots indicator.
        viewPager.addOnPageChangeListener(PageChangeListener(array, this))
        try {
            // Swap the pager's private scroller to control the page transition
            val interpolator = PathInterpolatorCompat.create(0.0f, 0.0f, 0.0f, 0.0f)
            // Reflection on ViewPager's private "mScroller" field; if the field is missing or
            // cannot be set, the exception is logged and the default scroller stays.
            val declaredField = ViewPager::class.java.getDeclaredField("mScroller")
            declaredField.isAccessible = true
            declaredField.set(viewPager, FixedSpeedScroller(viewPager.context, interpolator))
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Opens Registration through launchActivity, which also finishes this screen.
     */
    private fun openRegistration() {
        launchActivity(Registration::class.java)
    }

    /**
     * The default intent carries an empty screen id, CLEAR_TOP and the push data. For
     * non-operators whose profile status is not zero it is replaced by a new intent with screen id
     * "336", which carries neither the push data nor CLEAR_TOP; "chkhdr" is added to whichever
     * intent is used.
     */
    private fun showHomeScreen() {
        AppLogger.logInfo(logTag, "showHomeScreen called from Splash LAUNCH CHECK")
        mainHandler.removeCallbacksAndMessages(null)
        var launchIntent = Intent(this, Pelnora::class.java)
        launchIntent.putExtra("screenid", "")
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        launchIntent.putExtra("pushdata", getPushData())
        if (!AppUtils.isPelnoraOperator(this) && !AppUtils.isMptProfileStatusZero(this)) {
            launchIntent = Intent(this, Pelnora::class.java)
            launchIntent.putExtra("screenid", "336")
        }
        launchIntent.putExtra("chkhdr", true)
        finish()
        startActivity(launchIntent)
    }

    /**
     * Acts only when checkLocation is true and "showlocation" is "Y", and then returns true so
     * showRequiredPage does not navigate on its own. With both providers off the dialog is shown
     * once; after a refusal, later calls navigate without the location check if both gates are
     * open. In each such case the tracker starts in high-accuracy mode with this activity as
     * listener.
     */
    private fun handleLocationCheck(checkLocation: Boolean): Boolean {
        if (checkLocation) {
            val storedValue = SecurePrefs.getInstance(this).getString(locationKey)
            if ("Y".equals(storedValue, ignoreCase = true)) {
                if (isLocationDisabled()) {
                    if (locationDialogShown) {
                        if (canProceed == 2) {
                            if (isTimerCompleted()) {
                                showRequiredPage(false)
                            }
                        }
                    } else {
                        showLocationDialog()
                    }
                }
                LocationTracker.getInstance().setActivity(this)
                    .setPassive(false)
                    .setHighAccuracy(true)
                    .addListener(this)
                    .start()
                return true
            }
        }
        return false
    }

    /**
     * Returns true when the location branch took over, false after navigating. The default target
     * is Pelnora when resolveText is non-empty, else Registration, opened as a new cleared task
     * with push data and "frompage". finishAffinity runs on every call that gets this far, even
     * when navigationStarted blocked a second start.
     */
    private fun showRequiredPage(checkLocation: Boolean): Boolean {
        AppLogger.logInfo("SHOW REQUIRED PAGE", "SHOW REQUIRED PAGE: checkLocation $checkLocation")
        if (handleLocationCheck(checkLocation)) {
            return true
        }
        if (launchIntent == null) {
            val targetClass = if (!TextUtils.isEmpty(StatusBarHelper.resolveText(this))) {
                Pelnora::class.java
            } else {
                Registration::class.java
            }
            launchIntent = Intent(this, targetClass)
            launchIntent!!.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            copyPushData(launchIntent!!)
            launchIntent?.putExtra("frompage", fromPage)
        }
        AppLogger.logInfo("SHOW REQUIRED PAGE", "SHOW REQUIRED PAGE: $checkLocation, canProceed: $canProceed, launch: $launchIntent")
        if (!navigationStarted) {
            navigationStarted = true
            startActivity(launchIntent)
        }
        finishAffinity()
        return false
    }

    /**
     * Positive button: closes the dialog and opens the system location settings; onResume later
     * navigates only when the last onLocationError state is 1 and both gates are open.
     */
    private fun openLocationSettingsFromDialog(di: DialogInterface?, i: Int) {
        try {
            if (di != null && !isFinishing) {
                di.dismiss()
            }
            val viewIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivity(viewIntent)
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Request 1 is the header check, and id 31 is accepted and ignored. If handling the response
     * throws, the screen navigates when no countdown runs, and the login gate then opens for later
     * callbacks.
     */
    override fun onApiResponse(aRequestId: Int, aResults: Any?, isCachedData: Boolean, returnObject: Any?) {
        when (aRequestId) {
            31 -> {}
            1 -> {
                try {
                    onTokenResponse(aResults, returnObject)
                } catch (e: Exception) {
                    AppLogger.logException(e)
                    if (isTimerCompleted()) {
                        showRequiredPage(true)
                    }
                    canProceed = 2
                }
            }
        }
    }

    /**
     * Stops and forgets the countdown; used by the back handler. timerState is left as it is.
     */
    fun cancelTimer() {
        try {
            if (skipTimer != null) {
                skipTimer!!.cancel()
                skipTimer = null
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Resumes login handling with the saved header response; the !! relies on onTokenResponse
     * having stored it first.
     */
    override fun onAcknowledged() {
        super.onAcknowledged()
        handleLoginResponse(pendingLoginJson!!)
    }

    /**
     * Push payload from the launch intent: null when the extra is missing, an empty string only
     * when there is no intent.
     */
    fun getPushData(): String? {
        val uIntent = intent
        if (uIntent != null) {
            return uIntent.getStringExtra("pushdata")
        }
        return ""
    }

    override fun onBannerScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int,
        from: String,
        prevIsRed: Boolean,
        isRed: Boolean,
        nextIsRed: Boolean
    ) {}

    /**
     * Error callback: stops listening for the profile, opens the login gate and navigates when no
     * countdown runs.
     */
    override fun onError(errorMsg: String, aRequestId: Int) {
        try {
            canProceed = 2
            UserProfileManager.getInstance().removeListener(this)
            if (isTimerCompleted()) {
                showRequiredPage(true)
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Location updates are only logged; navigation depends on onLocationError and the gates
     * instead.
     */
    override fun onLocation(obj: JSONObject, returnObject: String) {
        AppLogger.logInfo("Splash locationRefresh", "Splash locationRefresh:")
    }

    /**
     * Banner tap. The countdown is cancelled without updating timerState, the redirection flag
     * records whether the banner has a "url", and the whole banner JSON is stored as
     * "splash_deeplink" before routing. If a countdown was running, timerState stays
     * stateTimerDone unless routing takes the empty-resolveText branch, which sets stateSkipped.
     */
    override fun onChildClick(jsonObject: JSONObject) {
        try {
            skipTimer?.cancel()
            if (!TextUtils.isEmpty(SecurePrefs.getInstance(this).getString(tokenKey))) {
                canProceed = 2
            }
            if (!TextUtils.isEmpty(jsonObject.optString("url"))) {
                SecurePrefs.getInstance(this).putBoolean("splash_redirection", true)
            } else {
                SecurePrefs.getInstance(this).putBoolean("splash_redirection", false)
            }
            SecurePrefs.getInstance(this).putString("splash_deeplink", jsonObject.toString())
            routeAfterSplash(false)
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * 6001 forwards to the tracker as granted; 1987 runs routing again.
     */
    override fun onPermissionResult(requestCode: Int) {
        when (requestCode) {
            6001 -> {
                LocationTracker.getInstance().setActivity(this).onPermissionResult(requestCode, true)
            }
            1987 -> {
                routeAfterSplash(true)
            }
        }
    }

    fun getTokenKey(): String {
        return tokenKey
    }

    /**
     * Update-dialog buttons. Close or skip continue login with the response object when skipping
     * was allowed ("showskip" is "y"), otherwise the splash closes; upgrade opens the Play Store
     * listing for this package and closes the splash.
     */
    override fun onAction(showskip: String, aId: Int, aReturnObject: Any) {
        when (aId) {
            R.id.close_icon, R.id.btn_skip -> {
                if ("y".equals(showskip, ignoreCase = true)) {
                    handleLoginResponse(aReturnObject as JSONObject)
                } else {
                    finishSplash()
                }
            }
            R.id.btn_upgrade -> {
                openUrl("market://details?id=$packageName")
                finishSplash()
            }
        }
    }

    /**
     * States 0 and 2 navigate at once, with the location check skipped, when both gates are open;
     * any other state is only recorded in gpsState, which onResume checks for 1.
     */
    override fun onLocationError(aState: Int) {
        AppLogger.logInfo("Splash onGPSSettings", "Splash onGPSSettings: $aState")
        gpsState = aState
        when (aState) {
            2 -> {
                if (canProceed == 2) {
                    if (isTimerCompleted()) {
                        showRequiredPage(false)
                    }
                }
            }
            0 -> {
                if (canProceed == 2) {
                    if (isTimerCompleted()) {
                        showRequiredPage(false)
                    }
                }
            }
        }
    }

    /**
     * Starts the given screen with CLEAR_TOP and then finishes this one.
     */
    fun launchActivity(cls: Class<*>) {
        AppLogger.logInfo(logTag, "launchActivity called from Splash LAUNCH CHECK")
        val intent = Intent(this, cls)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * The profile answer chooses the target: Pelnora with push data when
     * AppUtils.isMoaProfileAvailable is true, otherwise UserProfile with CLEAR_TOP, and either way
     * fromPage goes along as "frompage". Because launchIntent is now set, showRequiredPage uses it
     * instead of its default. The login gate opens even if building the intent threw.
     */
    override fun onProfileLoaded(obj: JSONObject) {
        try {
            UserProfileManager.getInstance().removeListener(this)
            if (AppUtils.isMoaProfileAvailable(this)) {
                launchIntent = Intent(this, Pelnora::class.java)
                copyPushData(launchIntent!!)
                launchIntent!!.putExtra("frompage", fromPage)
            } else {
                launchIntent = Intent(this, UserProfile::class.java)
                launchIntent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                copyPushData(launchIntent!!)
                launchIntent!!.putExtra("frompage", fromPage)
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
        canProceed = 2
        if (isTimerCompleted()) {
            showRequiredPage(true)
        }
    }

    /**
     * Creates and initialises the helper on the first call; later calls return the same instance.
     */
    override fun getDeviceHelper(): ConnectivityHelper {
        if (networkInfoApi == null) {
            networkInfoApi = ConnectivityHelper()
            networkInfoApi!!.init(this)
        }
        return networkInfoApi!!
    }

    /**
     * Request code 11: a cancelled result while the app reports a forced update closes the splash,
     * and when no update is forced the registration screen opens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 11) {
            val toggleOn = (application as PelnoraApp).isForceUpdate()
            if (resultCode == RESULT_CANCELED && toggleOn) {
                finish()
                return
            }
            if (!toggleOn) {
                openRegistration()
            }
        }
    }

    /**
     * end_image carries its banner JSON as the view tag, and its position is reported 1-based,
     * e.g. "position" 0 becomes 1. A tap on the skip area opens the timer gate, cancels the
     * countdown and routes only when the login gate is open or a token is stored; otherwise the
     * pending API callback navigates later.
     */
    override fun onClick(v: View?) {
        val viewId = v?.id
        if (viewId != null && viewId == R.id.end_image) {
            val viewTag = v?.tag
            if (viewTag != null) {
                val obj = viewTag as JSONObject
                val pos = obj.optInt("position") + 1
                val pageName = buildPositionTitle(pos, obj)
                AnalyticsEvents.getInstance().sendSplashClick(this, pageName)
                onChildClick(obj)
            }
        } else if (viewId != null && viewId == R.id.buttons_layout) {
            AppLogger.logInfo("Splash Screen", "Splash Screen onCLick")
            AppLogger.logInfo("Timer completed", "Timer completed: before skip: checkHeaderAPIDone: ${checkHeaderDone}, canProceed: $canProceed, isTimerCompleted: ${isTimerCompleted()}")
            timerState = stateSkipped
            if (skipTimer != null) {
                skipTimer!!.cancel()
            }
            if (!TextUtils.isEmpty(SecurePrefs.getInstance(this).getString(getTokenKey()))) {
                canProceed = 2
            }
            if (canProceed == 2) {
                routeAfterSplash(false)
            }
            AppLogger.logInfo("Timer completed", "Timer completed: after skip: checkHeaderAPIDone: ${checkHeaderDone}, canProceed: $canProceed, isTimerCompleted: ${isTimerCompleted()}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.logInfo("Base", "Splash: Check onCreate: " + this + " LAUNCH CHECK")
        try {
            StatusBarHelper.applyStatusBar(this)
            AppUtils.toggleLanguage(this)
            mBinding = SplashScreenBinding.inflate(layoutInflater)
            setContentView(mBinding.root)
            // When the "isnew77" flag is missing, all stored preferences and profile state are
            // wiped once; setting the flag keeps later launches from wiping them again.
            if (!SecurePrefs.getInstance(this).getBoolean("isnew77")) {
                SecurePrefs.getInstance(this).clearAll()
                UserProfileManager.getInstance().reset()
                SecurePrefs.getInstance(this).putBoolean("isnew77", true)
            }
            // Reset at every launch, so only a banner tap in this run can set it to true.
            SecurePrefs.getInstance(this).putBoolean("splash_redirection", false)
            val footer = SecurePrefs.getInstance(this).getString("footer")
            // With no stored footer, a default footer definition and two logo URLs are seeded; the
            // local footer keeps the value read before seeding, which later decides whether a
            // footer refresh is requested.
            if (TextUtils.isEmpty(footer)) {
                SecurePrefs.getInstance(this)
                    .putString("footer", "{\"pelnora\":[{\"id\":17139,\"position\":1,\"name_en\":\"Home\",\"name_mm\":\"\u1019\u1030\u101c\",\"icon_en\":\"http://ecare.example/Banners/280720250952414555/Home_100x100-1.png\",\"icon_mm\":\"http://ecare.example/Banners/280720250953410649/Home_100x100.png\",\"url\":\"ALL##REDIRECT##HOME\",\"external\":false,\"blankpage\":{\"zipfile\":null,\"transid\":8,\"promoid\":17139,\"promostatus\":\"0\",\"headeren\":\"home\",\"headermm\":\"home\",\"showheader\":true,\"showfooter\":false,\"fullscreen\":false,\"caching\":false,\"isinapp\":false,\"includeparams\":false,\"enckey\":\"\",\"zipfileid\":\"-1\",\"params\":null,\"animid\":\"0\",\"mhistory\":false}},{\"id\":17178,\"position\":2,\"name_en\":\"TopUp\",\"name_mm\":\"\u1004\u103d\u1031\u1016\u103c\u100a\u1037\u103a\",\"icon_en\":\"http://ecare.example/Banners/280720250923429870/Topup_100x100-1.png\",\"icon_mm\":\"http://ecare.example/Banners/280720250924424870/Topup_100x100.png\",\"url\":\"ALL##REDIRECT##TOPUP\",\"external\":true,\"blankpage\":{\"zipfile\":null,\"transid\":8,\"promoid\":17178,\"promostatus\":\"0\",\"headeren\":\"apikyi\",\"headermm\":\"apikyi\",\"showheader\":true,\"showfooter\":true,\"fullscreen\":false,\"caching\":false,\"isinapp\":false,\"includeparams\":false,\"enckey\":\"\",\"zipfileid\":\"-1\",\"params\":null,\"animid\":\"0\",\"mhistory\":false}},{\"id\":17142,\"position\":3,\"name_en\":\"Scan QR\",\"name_mm\":\"QR \u1016\u1010\u103a\u101b\u1014\u103a\",\"icon_en\":\"http://ecare.example/Banners/250720251321576962/Scan_100x100.png\",\"icon_mm\":\"http://ecare.example/Banners/250720251322573369/Scan_100x100.png\",\"url\":\"ALL##REDIRECT##SCANQR\",\"external\":true,\"blankpage\":{\"zipfile\":null,\"transid\":8,\"promoid\":17142,\"promostatus\":\"0\",\"headeren\":\"scanqr\",\"headermm\":\"scanqr\",\"showheader\":true,\"showfooter\":false,\"fullscreen\":false,\"caching\":false,\"isinapp\":false,\"includeparams\":false,\"enckey\":\"\",\"zipfileid\":\"-1\",\"params\":null,\"animid\":\"0\",\"mhistory\":false}},{\"id\":17141,\"position\":4,\"name_en\":\"Buy Pack\",\"name_mm\":\"\u1015\u1000\u103a\u1000\u1031\u1037\u1001\u103b\u103a\",\"icon_en\":\"http://ecare.example/Banners/280720250949428349/Buypack_100x100-1.png\",\"icon_mm\":\"http://ecare.example/Banners/280720250950423505/Buypack_100x100.png\",\"url\":\"ALL##REDIRECT##BUYPACKSV1##110##111\",\"external\":true,\"blankpage\":{\"zipfile\":null,\"transid\":8,\"promoid\":17141,\"promostatus\":\"0\",\"headeren\":\"topup\",\"headermm\":\"topup\",\"showheader\":true,\"showfooter\":false,\"fullscreen\":false,\"caching\":false,\"isinapp\":false,\"includeparams\":false,\"enckey\":\"\",\"zipfileid\":\"-1\",\"params\":null,\"animid\":\"0\",\"mhistory\":false}},{\"id\":17144,\"position\":5,\"name_en\":\"M-Pitesan\",\"name_mm\":\"M-\u1015\u102d\u102f\u1000\u103a\u1006\u1036\",\"icon_en\":\"http://ecare.example/Banners/280720250915437141/Mpitesan_100x100-1.png\",\"icon_mm\":\"http://ecare.example/Banners/280720250916431985/Mpitesan_100x100.png\",\"url\":\"ALL##REDIRECT##MPT\",\"external\":true,\"blankpage\":{\"zipfile\":null,\"transid\":8,\"promoid\":17144,\"promostatus\":\"0\",\"headeren\":\"mpitesan\",\"headermm\":\"mpitesan\",\"showheader\":false,\"showfooter\":true,\"fullscreen\":false,\"caching\":false,\"isinapp\":false,\"includeparams\":false,\"enckey\":\"\",\"zipfileid\":\"-1\",\"params\":null,\"animid\":\"0\",\"mhistory\":false}}],\"nonooredoo\":[{\"id\":17132,\"position\":1,\"name_en\":\"Home\",\"name_mm\":\"\u1019\u1030\u101c\",\"icon_en\":\"http://ecare.example/Banners/130820251419006730/HomeEN_100x100.png\",\"icon_mm\":\"http://ecare.example/Banners/130820251421007980/HomeMM_100x100.png\",\"url\":\"ALL##REDIRECT##HOME\",\"external\":true,\"blankpage\":{\"zipfile\":null,\"transid\":8,\"promoid\":17132,\"promostatus\":\"0\",\"headeren\":\"home\",\"headermm\":\"home\",\"showheader\":true,\"showfooter\":false,\"fullscreen\":false,\"caching\":false,\"isinapp\":false,\"includeparams\":false,\"enckey\":\"\",\"zipfileid\":\"-1\",\"params\":null,\"animid\":\"0\",\"mhistory\":false}},{\"id\":17135,\"position\":2,\"name_en\":\"Topup\",\"name_mm\":\"Topup\",\"icon_en\":\"http://ecare.example/Banners/130820251441004857/TopupEN_100x100.png\",\"icon_mm\":\"http://ecare.example/Banners/130820251442000638/TopupMM_100x100.png\",\"url\":\"ALL##REDIRECT##TOPUP\",\"external\":true,\"blankpage\":{\"zipfile\":null,\"transid\":8,\"promoid\":17135,\"promostatus\":\"0\",\"headeren\":\"buypack\",\"headermm\":\"buypack\",\"showheader\":true,\"showfooter\":false,\"fullscreen\":false,\"caching\":false,\"isinapp\":false,\"includeparams\":false,\"enckey\":\"\",\"zipfileid\":\"-1\",\"params\":null,\"animid\":\"0\",\"mhistory\":false}},{\"id\":17134,\"position\":3,\"name_en\":\"Scanqr\",\"name_mm\":\"Scanqr\",\"icon_en\":\"http://ecare.example/Banners/130820251400014545/Scan_100x100.png\",\"icon_mm\":\"http://ecare.example/Banners/130820251401010014/Scan_100x100.png\",\"url\":\"ALL##REDIRECT##SCANQR\",\"external\":true,\"blankpage\":{\"zipfile\":null,\"transid\":8,\"promoid\":17134,\"promostatus\":\"0\",\"headeren\":\"scanqr\",\"headermm\":\"scanqr\",\"showheader\":true,\"showfooter\":false,\"fullscreen\":false,\"caching\":false,\"isinapp\":false,\"includeparams\":false,\"enckey\":\"\",\"zipfileid\":\"-1\",\"params\":null,\"animid\":\"0\",\"mhistory\":false}},{\"id\":17179,\"position\":4,\"name_en\":\"Buy Pack\",\"name_mm\":\"\u1015\u1000\u103a\u1000\u1031\u1037\u1001\u103b\u103a\",\"icon_en\":\"http://ecare.example/Banners/130820251418010953/BuypackEN_100x100.png\",\"icon_mm\":\"http://ecare.example/Banners/130820251418015953/BuypackMM_100x100.png\",\"url\":\"ALL##REDIRECT##BUYPACKSV1\",\"external\":true,\"blankpage\":{\"zipfile\":null,\"transid\":8,\"promoid\":17179,\"promostatus\":\"0\",\"headeren\":\"test 1\",\"headermm\":\"test\",\"showheader\":true,\"showfooter\":false,\"fullscreen\":true,\"caching\":false,\"isinapp\":true,\"includeparams\":false,\"enckey\":\"\",\"zipfileid\":\"23\",\"params\":null,\"animid\":\"0\",\"mhistory\":false}},{\"id\":17136,\"position\":5,\"name_en\":\"M-Pitesan\",\"name_mm\":\"M-\u1015\u102d\u102f\u1000\u103a\u1006\u1036\",\"icon_en\":\"http://ecare.example/Banners/130820251436014548/MpitesanEN_100x100.png\",\"icon_mm\":\"http://ecare.example/Banners/130820251436019548/MpitesanMM_100x100.png\",\"url\":\"ALL##REDIRECT##MPT\",\"external\":true,\"blankpage\":{\"zipfile\":null,\"transid\":8,\"promoid\":17136,\"promostatus\":\"0\",\"headeren\":\"Mpitesan\",\"headermm\":\"Mpitesan\",\"showheader\":false,\"showfooter\":true,\"fullscreen\":false,\"caching\":false,\"isinapp\":false,\"includeparams\":false,\"enckey\":\"\",\"zipfileid\":\"-1\",\"params\":null,\"animid\":\"0\",\"mhistory\":false}}]}")
                SecurePrefs.getInstance(this)
                    .putString("appLogo", "https://ecare.example/banners/220820251609029659/applogo.gif")
                SecurePrefs.getInstance(this)
                    .putString("loginLogo", "https://ecare.example/banners/010920251827302629/homelog_100x100.png")
            }
            // A missing User-Agent reseeds the default update dates; the agent string itself is
            // captured in the next block.
            if (SecurePrefs.getInstance(this).getString("User-Agent").length == 0) {
                AppLogger.logInfo(
                    "USER AGENT",
                    "USER AGENT VAL: CHECK: AFTER: " + SecurePrefs.getInstance(this)
                        .getString("User-Agent")
                )
                saveDefaultUpdateDates()
            }
            // Fills the request-header override from a WebView when it is empty and persists the
            // same string as "User-Agent".
            if (TextUtils.isEmpty(RequestHeaders.userAgentOverride)) {
                try {
                    val wv = WebView(applicationContext)
                    RequestHeaders.userAgentOverride = wv.settings.userAgentString
                    SecurePrefs.getInstance(this).putString(
                        "User-Agent",
                        "${wv.settings.userAgentString}"
                    )
                } catch (e: Exception) {
                    try {
                        AppLogger.logException(e)
                    } catch (e2: Exception) {
                        AppLogger.logException(e2)
                    }
                }
            }
            clearSendMoneyConfigs()
            SecurePrefs.getInstance(this)
                .putString("balDisplayType", "normal")
            // Domains load before the deep-link read and the API calls that follow.
            AppDomains.getInstance().loadDomains(this)
            setupDeepLinks()
            startAssetCleanup()
            AnalyticsEvents.getInstance().sendPageview(this, "Splash screen")
            SecurePrefs.getInstance(this).putString("launch_popup", "false")
            UserProfileManager.getInstance().clearProfile()
            mBinding.buttonsLayout.setOnClickListener(this)
            // Chooses pager or animation; with banner pages and no skip time, this can route at
            // once through routeAfterSplash.
            loadSplashImages()
            // The footer refresh is requested only when the footer was seeded in this run and
            // resolveText is non-empty.
            if (!TextUtils.isEmpty(StatusBarHelper.resolveText(this)) && TextUtils.isEmpty(footer)) {
                FooterConfigHandler.getInstance().refreshFooter(this, "", false)
            }
            AppUtils.resetVpnDialogFlag()
            // The header-check login runs only when resolveText is empty; otherwise routing relies
            // on the animation, countdown or banner callbacks.
            if (TextUtils.isEmpty(StatusBarHelper.resolveText(this))) {
                makeApiCalls()
            }
            try {
                val dispatcher = onBackPressedDispatcher
                // Back press clears the banner data, stops the countdown and closes every activity
                // of the task.
                dispatcher.addCallback(this) {
                    AppLogger.logInfo(
                        "Base",
                        "Splash: Check onBackPressed: $this LAUNCH CHECK"
                    )
                    splashDataArray = null
                    cancelTimer()
                    finishAffinity()
                }
            } catch (e: Exception) {
                AppLogger.logException(e)
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            AppLogger.logInfo("Base", "Splash: onDestroy: " + this + " LAUNCH CHECK")
            // Detaches from the location and profile managers, stops tracking and cancels the
            // countdown so no callback reaches this activity after it is destroyed.
            if ("Y".equals(SecurePrefs.getInstance(this).getString(locationKey), ignoreCase = true)) {
                LocationTracker.getInstance().setActivity(this).removeListener(this)
            }
            UserProfileManager.getInstance().removeListener(this)
            LocationTracker.getInstance().stopTracking()
            if (skipTimer != null) {
                skipTimer!!.cancel()
            }
            skipTimer = null
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    override fun onPause() {
        super.onPause()
        AppLogger.logInfo("Base", "Splash: onPause: " + this + " LAUNCH CHECK")
        // Auto-scroll is paused only when the pager was set up.
        if (splashAdapter != null) {
            mBinding.autoScrollPager.stopAutoScroll()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        try {
            // Empty results, as when the request is interrupted, are ignored; otherwise the
            // request counts as granted if any single result is granted.
            if (grantResults.isEmpty()) {
                return
            }
            var granted = false
            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    granted = true
                    break
                }
            }
            when (requestCode) {
                // Code 1987 leads to routing whether or not it was granted; code 6001 passes the
                // outcome to the tracker.
                1987 -> {
                    if (granted) {
                        onPermissionResult(requestCode)
                    } else {
                        routeAfterSplash(true)
                    }
                }
                6001 -> {
                    LocationTracker.getInstance().setActivity(this).onPermissionResult(requestCode, granted)
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    override fun onResume() {
        super.onResume()
        AppLogger.logInfo("Base", "Splash: Check onResume: " + this + " LAUNCH CHECK")
        AppLogger.logInfo("Splash locationRefresh", "Splash onResume $gpsState")
        // Returning with location state 1 and both gates open navigates with the location check
        // skipped; the pager then resumes at scrollDelay.
        if (gpsState == 1 && canProceed == 2) {
            if (isTimerCompleted()) {
                showRequiredPage(false)
            }
        }
        if (splashAdapter != null) {
            mBinding.autoScrollPager.startAutoScroll(scrollDelay)
        }
    }

    override fun onError2(aRequestId: Int, errorMsg: String) {
        try {
            AppLogger.logInfo("Timer completed", "Timer completed: tokenAPI response fail: checkHeaderAPIDone: ${checkHeaderDone}, canProceed: $canProceed, isTimerCompleted: ${isTimerCompleted()}")
            AppLogger.logInfo("SPLASH", "SPLASH: checkHeader API is failing IN onError")
            when (aRequestId) {
                // A failed header check opens the login gate. With empty resolveText it navigates
                // at once with fromPage 1, even if a countdown runs; otherwise it navigates only
                // when no countdown runs.
                1 -> {
                        AppLogger.logInfo("SPLASH", "SPLASH: checkHeader API is failing IN IF")
                        canProceed = 2
                        if (TextUtils.isEmpty(StatusBarHelper.resolveText(this))) {
                            AppLogger.logInfo("SPLASH", "SPLASH: checkHeader API is failing IN OAUTH Empty")
                            fromPage = 1
                            showRequiredPage(true)
                        } else {
                            AppLogger.logInfo("SPLASH", "SPLASH: checkHeader API is failing")
                            if (isTimerCompleted()) {
                                showRequiredPage(true)
                            }
                        }
                }
                31 -> {
                }
                -2000 -> {
                    // -2000 shows the no-network dialog unless one is already visible.
                    if (!NoNetworkDialog.visible) {
                        showNoNetworkDialog()
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: OK opens the location settings, No
     * records the refusal and may navigate. Nothing is shown while the activity is finishing.
     */
    fun showLocationDialog() {
        try {
            val builder = AlertDialog.Builder(this)
            builder.setCancelable(false)
            builder.setTitle(
                AppStringsManager.getInstance().getStringOrResource(
                    this,
                    "gine",
                    R.string.gps_title
                )
            )
            builder.setMessage(
                AppStringsManager.getInstance().getStringOrResource(
                    this,
                    "ptog",
                    R.string.turnongps
                )
            )
            builder.setPositiveButton(
                R.string.ok
            ) { di, i -> openLocationSettingsFromDialog(di, i) }
            builder.setNegativeButton(
                R.string.no,
                DialogInterface.OnClickListener { di, i -> handleLocationDialogCancel(di, i) })
            if (!isFinishing) {
                builder.show()
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Keeps the dots indicator in step with the pager.
     */
    class PageChangeListener(
        private val array: JSONArray,
        private val activity: SplashFast
    ) : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(i: Int) {
            // Pager positions can exceed the banner count, so the modulo maps them back, e.g.
            // position 7 with 3 banners gives dot 1.
            val actualPosition = i % array.length()
            activity.mBinding.dotsIndicator.setCurrentPosition(actualPosition)
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * Counts down the configured length in one-second ticks, updating the label on each tick.
     */
    class SkipCountdownTimer(
        private val remaining: Ref.LongRef,
        private val activity: SplashFast,
        private val btnTxt: String
    ) : CountDownTimer(remaining.element, 1000) {
        /**
         * Opens the timer gate, keeps the skip area shown, opens the login gate if a token is
         * stored, and then routes.
         */
        public override fun onFinish() {
            try {
                activity.timerState = activity.stateSkipped
                activity.mBinding.buttonsLayout.visibility = View.VISIBLE
                activity.mBinding.subtitleText.visibility = View.VISIBLE
                AppLogger.logInfo("Timer completed", "Timer completed: timer: checkHeaderAPIDone: ${activity.checkHeaderDone}, canProceed: ${activity.canProceed}, isTimerCompleted: ${activity.isTimerCompleted()}")
                if (!TextUtils.isEmpty(SecurePrefs.getInstance(activity).getString(activity.getTokenKey()))) {
                    activity.canProceed = 2
                }
                activity.routeAfterSplash(false)
            } catch (e: Exception) {
                AppLogger.logException(e)
            }
        }

        public override fun onTick(l: Long) {
            try {
                // Adds 1 so the label starts at the full value, e.g. 4999 ms left shows 5 and 999
                // ms left shows 1.
                val remainingSeconds = l / 1000 + 1
                remaining.element = remainingSeconds
                AppLogger.logInfo("Splash Screen", "Splash Screen Timer onTick::$remainingSeconds")
                activity.updateSkipCountdown(btnTxt, remainingSeconds)
            } catch (e: Exception) {
                AppLogger.logException(e)
            }
        }
    }
}
