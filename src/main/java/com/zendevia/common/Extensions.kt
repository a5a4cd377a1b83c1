package com.zendevia.common

import android.app.Activity
import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import java.util.Locale
import org.json.JSONArray

fun Float.dpToPx(context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics).toInt()

/**
 * Seconds (as the feed gives durations) to milliseconds; null counts as 0.
 */
fun Double?.secondsToMillis(): Long = ((this ?: 0.0) * 1000).toLong()

fun JSONArray.toList(): List<Any?> = (0 until length()).map { opt(it) }

/**
 * The first locale of the view's configuration.
 */
fun View.getCurrentLocale(): Locale? = context.resources.configuration.locales.let { if (it.isEmpty) null else it[0] }

/**
 * The context under the wrappers of the view's context, usually its activity.
 */
fun View.getUnwrappedContext(): Context {
    var current = context
    while (current !is Activity && current is ContextWrapper && current.baseContext != null) {
        current = current.baseContext
    }
    return current
}

val View.unwrappedContext: Context
    @JvmName("unwrappedContextOf")
    get() = getUnwrappedContext()

/**
 * True when a touch-exploration screen reader such as TalkBack is on.
 */
fun Context.isTalkbackEnabled(): Boolean {
    val manager = getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager ?: return false
    return manager.isEnabled && manager.isTouchExplorationEnabled
}

val Context.isTalkbackEnabled: Boolean
    @JvmName("talkbackEnabledOf")
    get() = isTalkbackEnabled()

/**
 * True when the user allows this app picture-in-picture in the system settings.
 */
fun Context.isPipAllowedInSettings(): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
    if (!packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) return false
    val appOps = getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager ?: return false
    @Suppress("DEPRECATION")
    return appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), packageName) == AppOpsManager.MODE_ALLOWED
}

fun Activity.toggleKeepScreenOn(keepScreenOn: Boolean) {
    if (keepScreenOn) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

/**
 * Opens the URL in the app that handles it; does nothing when no app does.
 */
fun openUrl(activity: Activity, url: String) {
    try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        // no app on the device can open this URL
    }
}
