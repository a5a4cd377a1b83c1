/*
 * Binds the single LocaleHelper object under both LocaleProvider and LocaleController, so both
 * resolve to one object.
 */
package com.zendevia.common.locale

import com.zendevia.common.locale.internal.LocaleHelper
import com.zendevia.di.functions.module

val localeModule = module {
    singleProvide<LocaleProvider> { LocaleHelper }
    singleProvide<LocaleController> { LocaleHelper }
}
