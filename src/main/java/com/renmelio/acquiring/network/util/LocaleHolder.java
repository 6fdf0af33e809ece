/*
 * Keeps the current language in a static field shared app-wide, with reads and writes synchronized
 * on the class; it is null until first set.
 */
package com.renmelio.acquiring.network.util;

/**
 * Manages storing current user locale
 */
public final class LocaleHolder {
    private static String language;

    public LocaleHolder() {

    }

    public static synchronized void setLanguage(String language) {
        LocaleHolder.language = language;
    }

    public static synchronized String getLanguage() {
        return language;
    }
}
