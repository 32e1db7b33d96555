/*
 * Switches the process default locale and the application's resource configuration to the locale
 * of a language, so later locale-dependent lookups use it.
 */
package com.teldatec.core.app;

import android.content.res.Configuration;

import io.bayan.common.Language;

import java.util.Locale;

public final class LocaleUpdater {

  public static void applyLocale(final Language appLanguage) {
    // appLanguage must be non-null.
    final Locale locale = appLanguage.mLocale;
    Locale.setDefault(locale);

    Configuration configuration = new Configuration();
    configuration.locale = locale;
    BayanQuranApplication.getInstance().getResources().updateConfiguration(configuration, BayanQuranApplication.getInstance().getResources().getDisplayMetrics());
  }

}
