/*
 * Eagerly created singleton holding the fixed list of languages the app offers.
 */
package com.teldatec.core.app;

import io.bayan.common.Language;

import java.util.Arrays;
import java.util.List;

public final class LocaleRegistry {

  private static LocaleRegistry instance = new LocaleRegistry();

  public static LocaleRegistry getInstance() {
    return instance;
  }

  private LocaleRegistry() {}

  /**
   * Builds a new fixed-size list on each call with Arabic, English and UNDEFINED, in that order;
   * adding or removing elements throws.
   */
  public static List<Language> getSupportedLanguages() {
    return Arrays.asList(
        Language.ARABIC,
        Language.ENGLISH,
        Language.UNDEFINED
        );
  }

}
