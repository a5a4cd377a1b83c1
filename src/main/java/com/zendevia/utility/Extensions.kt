/*
 * Wraps package manager and Bundle lookups whose signatures changed in API 33 (TIRAMISU), calling
 * the typed overload there and the deprecated one on older levels, so callers need one call.
 */
package com.zendevia.utility

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

/**
 * Null flags become 0; on API 33+ the Int is widened to Long for PackageInfoFlags.
 */
fun Context.getPackageInfoCompat(flags: Int? = null) : PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    packageManager.getPackageInfo(this.packageName, PackageManager.PackageInfoFlags.of(flags?.toLong() ?: 0))
} else @Suppress("DEPRECATION") {
    packageManager.getPackageInfo(this.packageName, flags ?: 0)
}

fun Context.getApplicationInfoCompat(flags: Int? = null) : ApplicationInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    packageManager.getApplicationInfo(this.packageName, PackageManager.ApplicationInfoFlags.of(flags?.toLong() ?: 0))
} else @Suppress("DEPRECATION") {
    packageManager.getApplicationInfo(this.packageName, flags ?: 0)
}

/**
 * Below API 33 a stored value of another type gives null through the safe cast instead of
 * throwing.
 */
inline fun <reified T : java.io.Serializable> Bundle.getSerializableCompat(key: String): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getSerializable(key, T::class.java)
    } else {
        @Suppress("DEPRECATION")
        getSerializable(key) as? T
    }
