package com.zendevia.common.locale;

import java.util.Locale;

/**
 * Sets the locale the SDK's screens use.
 */
public interface LocaleController {
    void setLocale(Locale locale);
}
