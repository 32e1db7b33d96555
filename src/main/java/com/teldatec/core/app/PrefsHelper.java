/*
 * Thin typed wrapper over one SharedPreferences file; reads fall back to a default and each write
 * is committed at once.
 */
package com.teldatec.core.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the private "TeldaTec" preferences file, opened once when the class is first
 * used.
 */
public final class PrefsHelper {

  /**
   * Initialised when the class loads, so the application instance must exist before any helper is
   * first called.
   */
  private static SharedPreferences preferences = BayanQuranApplication.getInstance().getSharedPreferences("TeldaTec", Context.MODE_PRIVATE);

  public static String getString(final String key,final String defaultValue) {
    final String value = preferences.getString(key, null);
    // An empty stored string counts as absent; for example, a key holding "" returns defaultValue.
    return (value == null || value.isEmpty()) ? defaultValue : value;
  }

  @SuppressLint("CommitPrefEdits")
  public static void putString(final String key,final String value) {
    final SharedPreferences.Editor editor = preferences.edit();

    editor.putString(key, value);
    // commit writes synchronously on the calling thread, and its success flag is ignored.
    editor.commit();
  }

  public static boolean getBoolean(final String key,final boolean defaultValue) {
    return preferences.getBoolean(key, defaultValue);
  }

  public static void putBoolean(final String key,final boolean value) {
    final SharedPreferences.Editor editor = preferences.edit();

    editor.putBoolean(key, value);
    editor.commit();
  }

  /**
   * Returns defaultValue for an absent key; initFirstRunDate passes 0 to detect a first run.
   */
  public static int getInt(final String key,final int defaultValue) {
    return preferences.getInt(key, defaultValue);
  }

  public static void putInt(final String key,final int value) {
    final SharedPreferences.Editor editor = preferences.edit();

    editor.putInt(key, value);
    editor.commit();
  }
}
