/*
 * Answers each environment query afresh on every read, from the context, `Build` and the default
 * locale.
 */
package com.zendevia.utility.internal

import android.content.Context
import android.os.Build
import com.zendevia.utility.EnvironmentInfoProvider
import com.zendevia.utility.getPackageInfoCompat
import java.util.Locale

internal class EnvironmentInfoProviderImpl(private val context: Context) : EnvironmentInfoProvider {
    override val appPackageName: String
        get() = context.packageName

    /**
     * A null `versionName` becomes an empty string.
     */
    override val appVersion: String
        get() = context.getPackageInfoCompat().versionName.orEmpty()

    override val osVersion: String
        get() = Build.VERSION.RELEASE.orEmpty()

    /**
     * Manufacturer and model are joined with one space.
     */
    override val deviceModel: String
        get() = "${Build.MANUFACTURER} ${Build.MODEL}"

    /**
     * Gives the default locale as a BCP 47 tag, such as "en-US".
     */
    override val locale: String
        get() = Locale.getDefault().toLanguageTag()
}
