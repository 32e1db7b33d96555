/*
 * requireNonNull returns, rather than throws, a client-error ApiException that names the first
 * null-valued parameter in the map's iteration order, logging it first. It returns null when
 * params is null or holds no null values, so callers must check the result.
 */
package io.bayan.common.util;

import io.bayan.common.api.ApiException;
import io.bayan.common.callback.Callback;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Validator {

    public static <C extends Callback> ApiException requireNonNull(Map<String, Object> params) {
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    ApiException ex =
                            ApiException.clientError("Parameter '" + entry.getKey() + "' can't be null!");
                    Logger.errorException(ex);
                    return ex;
                }
            }
        }
        return null;
    }

    public static boolean isValidEmail(String value) {
        if (value == null) return false;
        // The local part allows only ASCII letters, digits and dots; the domain needs one or more
        // labels, each ending in a dot, and then a last part of two or more word characters or
        // hyphens. The pattern is compiled on each call.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9.]+@([\\w\\-]+\\.)+[\\w\\-]{2,}$");
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }
}
