/*
 * Wraps libphonenumber's PhoneNumberUtil in a static field that is filled lazily under a
 * synchronized init. Parse failures become a null result instead of an exception.
 */
package io.bayan.android.phone;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Parses phone numbers with libphonenumber. init() loads the library's shared instance once;
 * parse() calls it itself when init() was not called.
 */
public final class PhoneNumberParser {

    private static PhoneNumberUtil phoneUtil;

    private PhoneNumberParser() {
    }

    /**
     * Synchronized so two threads cannot both see null and fill the field. Later calls only check
     * it.
     */
    public static synchronized void init() {
        if (phoneUtil == null) {
            phoneUtil = PhoneNumberUtil.getInstance();
        }
    }

    /**
     * Parses a number written with a leading "+" and country code, or a national number of the
     * given region (ISO 3166 code such as "SA"). Returns null when the text is not a phone number.
     */
    public static Phonenumber.PhoneNumber parse(String number, String defaultRegion) {
        init();
        try {
            // A number without a leading "+" and with a null or unknown region makes the library
            // throw NumberParseException, which becomes null here.
            return phoneUtil.parse(number, defaultRegion);
        } catch (NumberParseException e) {
            return null;
        }
    }
}
