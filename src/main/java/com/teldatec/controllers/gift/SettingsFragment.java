/*
 * Shows the app settings screen and writes user changes back into AppSettings. onCreate first
 * copies the current language, original-mushaf-page and keep-screen-on values from AppSettings
 * through PrefsHelper, and then inflates R.xml.settings into the private "TeldaTec" preferences.
 * It gives each category and item a localized title from Strings and registers this class as the
 * change listener for the language, mushaf-page and keep-screen-on items. onPreferenceChange
 * dispatches on the preference key. A language switch that differs from the remembered id ends the
 * activity with result code 2.
 */
package com.teldatec.controllers.gift;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.teldatec.controllers.activities.AppSettingsActivity;
import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.app.PrefsHelper;
import com.teldatec.quran.R;

import io.bayan.common.Language;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.app.AppSettings;
import io.bayan.quran.resource.Strings;

public final class SettingsFragment extends PreferenceFragment implements OnPreferenceChangeListener {

	/**
	 * Holds the id of the language in use as a string, so it can be compared directly with the
	 * string value the language preference reports.
	 */
	private String selectedLanguageId;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		{
			Language language = AppSettings.getInstance().getAppLanguage();
			
			// The language is stored as its numeric id in string form; onPreferenceChange parses
			// it back with Long.valueOf.
			PrefsHelper.putString(AppSettingsActivity.cA(R.string.app_settings_key_language), String.valueOf(language.getId()));
		}
		
		{
			boolean includedMushaf = AppSettings.getInstance().getOriginalMushafPage();
			PrefsHelper.putBoolean(AppSettingsActivity.cA(R.string.app_settings_key_original_quran_page), includedMushaf);
		}

		{
			boolean isDeviceAutoLockDisabled = AppSettings.getInstance().isDeviceAutoLockDisabled();
			// A disabled auto-lock is stored as keep-screen-on = true.
			PrefsHelper.putBoolean(AppSettingsActivity.cA(R.string.app_settings_key_keep_screen_on), isDeviceAutoLockDisabled);
		}

		// The name and mode are set before addPreferencesFromResource so that the inflated
		// preferences bind to the private "TeldaTec" file and not to the default one.
		getPreferenceManager().setSharedPreferencesName("TeldaTec");
		getPreferenceManager().setSharedPreferencesMode(Activity.MODE_PRIVATE);

		addPreferencesFromResource(R.xml.settings);

		PreferenceScreen root = getPreferenceScreen();

		{
			Preference categoryDisplay = root.findPreference(AppSettingsActivity.cA(R.string.app_settings_key_category_display));
			categoryDisplay.setTitle(Strings.Settings.DISPLAY.value());
			
			Preference languagePref = root.findPreference(AppSettingsActivity.cA(R.string.app_settings_key_language));
			languagePref.setTitle(Strings.Settings.DISPLAY_LANGUAGE.value());
			languagePref.setOnPreferenceChangeListener(this);
			// The starting id is remembered so a later change can tell a real switch from picking
			// the language already in use.
			selectedLanguageId = String.valueOf(AppSettings.getInstance().getAppLanguage().getId());
			
			String[] languages = getResources().getStringArray(R.array.languages);
			
			// When R.array.languages has exactly one entry there is nothing to choose, so the
			// language item is removed; the cast requires the display category to be a
			// PreferenceGroup.
			if (languages != null && languages.length == 1) {
				((PreferenceGroup) categoryDisplay).removePreference(languagePref);
			}

			Preference includeMushafPref = root.findPreference(AppSettingsActivity.cA(R.string.app_settings_key_original_quran_page));
			includeMushafPref.setTitle(Strings.Settings.ORIGINAL_QURAN_PAGE_TITLE.value());
			includeMushafPref.setSummary(Strings.Settings.ORIGINAL_QURAN_PAGE_MESSAGE.value());
			includeMushafPref.setOnPreferenceChangeListener(this);
		}

		{
			Preference categoryGeneral = root.findPreference(AppSettingsActivity.cA(R.string.app_settings_key_category_general));
			categoryGeneral.setTitle(Strings.Settings.GENERAL.value());

			Preference deviceAutoLockPref = root.findPreference(AppSettingsActivity.cA(R.string.app_settings_key_keep_screen_on));
			deviceAutoLockPref.setTitle(Strings.Settings.KEEP_SCREEN_ON_TITLE.value());
			deviceAutoLockPref.setSummary(Strings.Settings.KEEP_SCREEN_ON_MESSAGE.value());
			deviceAutoLockPref.setOnPreferenceChangeListener(this);
		}

		{
			Preference categoryAbout = root.findPreference(AppSettingsActivity.cA(R.string.app_settings_key_category_about));
			categoryAbout.setTitle(Strings.Settings.ABOUT.value());

			PreferenceScreen about = (PreferenceScreen) root.findPreference(AppSettingsActivity.cA(R.string.app_settings_key_version));
			// The title is the localized version label, a space, and then the application's
			// version name.
			about.setTitle(Strings.Settings.VERSION_TITLE.value() + " " + BayanQuranApplication.getVersionName());
			about.setSummary(Strings.Settings.ACKNOWLEDGMENTS.value());
			about.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					// Returning false leaves the click to the preference's default handling.
					return false;
				}
			});
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		// Keys are compared with the resolved resource key strings, so they must match the keys
		// used in R.xml.settings.
		if (preference.getKey().equals(AppSettingsActivity.cA(R.string.app_settings_key_language))) {
			
			// The new language is applied even when it equals the current one; only the restart
			// below depends on a difference.
			AppBootstrap.setAppLanguage(Language.fromId(Long.valueOf((String) newValue)));
			
			// For example, if the remembered id is "1" and "2" is picked, the id is updated, the
			// activity's result becomes 2 and it finishes; picking "1" again changes nothing
			// further.
			if (!selectedLanguageId.equals(newValue)) {
				selectedLanguageId = (String) newValue;
				getActivity().setResult(2);
				getActivity().finish();
			}
			
		} else if (preference.getKey().equals(AppSettingsActivity.cA(R.string.app_settings_key_original_quran_page))) {

			// The mushaf-page item delivers a Boolean, which is stored unchanged under
			// "originalMushafPage".
			AppSettings.getInstance().putBoolean("originalMushafPage", (Boolean)newValue);

		} else if (preference.getKey().equals(AppSettingsActivity.cA(R.string.app_settings_key_keep_screen_on))) {

			// Stored as auto-lock, the inverse of "keep screen on"
			AppSettings.getInstance().putBoolean("deviceAutoLock", !(Boolean)newValue);
			
		}
		// Returning true accepts every change, so the preference also persists its new value.
		return true;
	}
}
