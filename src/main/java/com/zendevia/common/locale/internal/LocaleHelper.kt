package com.zendevia.common.locale.internal

import com.zendevia.common.locale.LocaleController
import com.zendevia.common.locale.LocaleProvider
import java.util.Locale

/**
 * Helper class, which keeps and provides current locale, starting with the default device locale.
 */
internal object LocaleHelper : LocaleController, LocaleProvider {
    /**
     * Read once when the object is first used, so later changes to the device default are not
     * picked up; only setLocale changes it afterwards.
     */
    private var locale: Locale = Locale.getDefault()

    override fun getLocale(): Locale {
        return locale
    }

    override fun setLocale(locale: Locale) {
        this.locale = locale
    }
}
