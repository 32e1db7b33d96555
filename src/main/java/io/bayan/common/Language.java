/*
 * Enumerates the supported languages. Each constant carries a numeric id, a native display name, a
 * first code used to build its java.util.Locale, a second code used as its cache key, and a
 * right-to-left flag. Static lookups map a Locale or a stored numeric id back to a constant,
 * falling back to DEFAULT or UNDEFINED. The localize method swaps digits for Arabic only.
 */
package io.bayan.common;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.ReferenceNamed;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MathUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Supported languages.
 */
public enum Language implements CacheKeyed, ReferenceNamed {

	/**
	 * UNDEFINED has id 0, which fromId also returns for any id it does not recognise.
	 */
	UNDEFINED               (0,  "Undefined",                   "  ",   "und",       false),
	ARABIC                  (1,  "العربية",                     "ar",   "ara",       true),
	ENGLISH                 (2,  "English",                     "en",   "eng",       false),
	FRENCH                  (3,  "Francais",                    "fr",   "fra",       false),
	MALAY                   (4,  "Bahasa Melayu",               "ms",   "msa",       false),
	SPANISH                 (5,  "Español",                     "es",   "spa",       false),
	TURKISH                 (6,  "Türkçe",                      "tr",   "tur",       false),
	FARSI                   (7,  "فارسی",                       "fa",   "fas",       true),
	HAUSA                   (8,  "حوس",                         "ha",   "hau",       true),
	ITALIAN                 (9,  "Italiano",                    "it",   "ita",       false),
	PORTUGUESE              (10, "Português",                   "pt",   "por",       false),
	RUSSIAN                 (11, "Русский",                     "ru",   "rus",       false),
	CHINESE                 (12, "汉语",                        "zh",   "chi",       false),
	ALBANIAN                (13, "Shqip",                       "sq",   "sqi",       false),
	UZBEK                   (14, "اوزبیک",                      "uz",   "uzb",       true),
	THAI                    (15, "ภาษาไทย",                     "th",   "tha",       true),
	ENGLISH_TRANSLITERATION (16, "English Transliteration",     "eng_tra","eng_tra", false),
	INDONESIAN              (17, "Bahasa Indonesia",            "id",   "ind",       false),
	URDU                    (18, "اردو",                        "ur",   "urd",       true),
	;


	/**
	 * Default language, returned when no language matches a locale.
	 */
	public static final Language DEFAULT = ENGLISH;

	/**
	 * Numeric id exposed through getId and matched by fromId. The ids run from 0 to 18 in
	 * declaration order.
	 */
	private final int mValue;

    /** Native Java java.util.Locale instance */
    public Locale mLocale;

	/**
	 * Second code, mostly three letters, returned as the cache key.
	 */
	public final String mISOCode2;
	public final String mISOCode1;
	public final String mNativeName;

	public final boolean mRTL;
	private Language(int value, String nativeName, String code, String iso2, boolean isRTL) {
		mValue = value;
		mNativeName = nativeName;

		mISOCode1 = code;
		mISOCode2 = iso2;

        // The Locale is built from the first code only, so its language is what fromLocale
        // compares.
        mLocale = new Locale(mISOCode1);

		mRTL = isRTL;
	}

    public static Language fromLocale(Locale locale) {
		// Scans the constants in declaration order and returns the first whose Locale language
		// equals the given one, so Locale("ar", "EG") maps to ARABIC. If a comparison throws
		// MissingResourceException, it is logged and the scan goes on. When nothing matches, the
		// result is ENGLISH.
		for (Language language : Arrays.asList(Language.values())) {
			try {
				if (language.mLocale.getLanguage().equals(locale.getLanguage())) {
					return language;
				}
			} catch (MissingResourceException e) {
				Logger.errorException(e);
			}
		}

		return DEFAULT;
	}

	public static Language fromId(long data) {

		Language result;
		// The long is narrowed to int before matching, so only ids 1 through 18 give a real
		// language; 0, negatives and other values give UNDEFINED. A long above the int range
		// wraps: 4294967298 becomes 2 and returns ENGLISH.
		switch ((int)data) {
			case 1: result = ARABIC;
				break;

			case 2: result = ENGLISH;
				break;

			case 3: result = FRENCH;
				break;

			case 4: result = MALAY;
				break;

			case 5: result = SPANISH;
				break;

			case 6: result = TURKISH;
				break;

			case 7: result = FARSI;
				break;

			case 8: result = HAUSA;
				break;

			case 9: result = ITALIAN;
				break;

			case 10: result = PORTUGUESE;
				break;

			case 11: result = RUSSIAN;
				break;

			case 12: result = CHINESE;
				break;

			case 13: result = ALBANIAN;
				break;

            case 14: result = UZBEK;
				break;

            case 15: result = THAI;
				break;

			case 16: result = ENGLISH_TRANSLITERATION;
				break;

			case 17: result = INDONESIAN;
				break;

			case 18: result = URDU;
				break;

			default: result = UNDEFINED;
				break;
		}

		return result;
	}
	
	@Override
	public final String getCacheKey() {
		// The cache key is the second code, for example "ara" for ARABIC.
		return mISOCode2;
	}

	@Override
	public final long getId() {
		return mValue;
	}

	public final boolean isArabic() {
		return this == ARABIC;
	}

	public final boolean isEnglish() {
		return this == ENGLISH;
	}

	public final boolean isUndefined() {
		return this == UNDEFINED;
	}

    public final String localizeNumber(long number) {
        return localize(String.valueOf(number));
    }

    public final String localize(String string) {
        // Only ARABIC converts digits, through MathUtils.toArabicDigits. Every other language
        // returns the string unchanged, including the other right-to-left ones, so
        // localizeNumber(42) stays "42" outside Arabic.
        return this.isArabic() ? MathUtils.toArabicDigits(string) : string;
    }
}
