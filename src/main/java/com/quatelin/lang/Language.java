/*
 * Reports the default locale's language code and a fixed English fallback.
 */
package com.quatelin.lang;

import java.util.Locale;

/**
 * The user's language.
 */
public class Language {
    private static final String FAILSAFE_LANGUAGE = "en";

    /**
     * Gets the current language
     * 
     * @return The ISO 639 code of the default locale's language, e.g. "en"
     */
    public static String getLanguage() {
        // The default locale is read on every call, so a later change to it is picked up.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Gets the language to fall back on when a resource is missing in the current one
     * 
     * @return "en"
     */
    public static String getFailsafeLanguage() {
        return FAILSAFE_LANGUAGE;
    }
}
