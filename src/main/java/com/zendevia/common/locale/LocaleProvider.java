package com.zendevia.common.locale;

import java.util.Locale;

/**
 * The locale the SDK's screens use.
 */
public interface LocaleProvider {
    Locale getLocale();
}
