/*
 * Creates one shared instance eagerly. format joins the key's two parts into an international
 * number string and lets libphonenumber lay it out.
 */
package io.bayan.android.storage;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import io.bayan.common.service.auth.UserKey;
import io.bayan.common.storage.ResponseFormatter;

/**
 * The {@link ResponseFormatter} of the app: a {@link UserKey} holds a phone number as country code
 * (userId) and national number (key), and is formatted in the international form, such as
 * "+966 50 123 4567". A key that is not a valid phone number gives null.
 */
public final class RepositoryFactory implements ResponseFormatter {

    private static RepositoryFactory instance = new RepositoryFactory();

    public static RepositoryFactory getInstance() {
        return instance;
    }

    private RepositoryFactory() {
    }

    @Override
    public final String format(UserKey key) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // Example: userId 966 and key 501234567 are joined as "+966501234567". The leading "+"
            // carries the country code, so no default region is passed. Only a
            // NumberParseException gives null.
            return util.format(util.parse("+" + key.userId + key.key, null),
                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            return null;
        }
    }
}
