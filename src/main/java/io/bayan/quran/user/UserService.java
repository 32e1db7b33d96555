/*
 * Client for the user account endpoints of the backend API. A single eagerly built instance
 * exposes one method per operation: existence check, sign-up, sign-in by email, guest or provider
 * token, fetching, updating and linking the account, sign-out, and password reset. Each method
 * builds a parameter map and hands it, with a path and HTTP method, to the inherited send, which
 * reports the outcome through the given EntityCallback. The methods return immediately and share
 * no state beyond AppSettings' invite code.
 */
package io.bayan.quran.user;

import io.bayan.common.api.HttpMethod;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.service.auth.AuthProvider;
import io.bayan.common.util.MapUtils;
import io.bayan.common.util.StringUtils;
import io.bayan.quran.network.ApiBase;
import io.bayan.quran.app.AppSettings;

import java.util.HashMap;
import java.util.Map;

public final class UserService extends ApiBase {

    /**
     * Error identifiers for user operations, kept as a public fixed list in this order.
     */
    public static final String[] errorCodes = new String[] {
            "ERROR_USER_INVALID_PASSWORD",
            "ERROR_USER_INVALID_EMAIL_ADDRESS",
            "ERROR_USER_EMAIL_ADDRESS_EXISTS",
            "ERROR_USER_EMAIL_ADDRESS_NOT_FOUND",
            "ERROR_USER_INCORRECT_CONFIRMATION_CODE",
            "ERROR_USER_EMAIL_ADDRESS_NOT_VERIFIED",
            "ERROR_USER_INCORRECT_CREDENTIALS",
            "ERROR_USER_INVALID_TOKEN",
            "ERROR_USER_LIMIT_EXCEEDED",
            "ERROR_USER_LINKED_WITH_ANOTHER_FACEBOOK",
            "ERROR_USER_FACEBOOK_LINKED_WITH_ANOTHER_USER",
            "ERROR_USER_LINKED_WITH_ANOTHER_EMAIL",
            "ERROR_USER_EMAIL_LINKED_WITH_ANOTHER_USER",
            "ERROR_USER_LINKED_WITH_ANOTHER_PHONE",
            "ERROR_USER_PHONE_LINKED_WITH_ANOTHER_USER",
            "ERROR_USER_LINKED_WITH_ANOTHER_GOOGLE_MAIL",
            "ERROR_USER_GOOGLE_MAIL_LINKED_WITH_ANOTHER_USER"
    };

    private static UserService instance = new UserService();

    public static UserService getInstance() {
        return instance;
    }

    private UserService() {
        super();
    }

    /**
     * Sends only the email address, as a GET query.
     */
    public final void checkEmailExists(final User user, final EntityCallback callback) {
        final Map<String, Object> params = MapUtils.buildMap(
                false,
                "emailAddress", user.getEmailAddress()
        );
        send("/users/userExists", params, HttpMethod.GET, callback);
    }

    /**
     * The password value comes from the user's cloneTag field. The invite code is read from
     * AppSettings at call time, and migrateFromGuest is passed through as given.
     */
    public final void createUser(final User user, final boolean migrateFromGuest, final EntityCallback callback) {
        final Map<String, Object> params = MapUtils.buildMap(
                false,
                "emailAddress", user.getEmailAddress(),
                "password", user.cloneTag,
                "firstName", user.getFirstName(),
                "lastName", user.getLastName(),
                "inviteCode", AppSettings.getInstance().getInviteCode(),
                "migrateFromGuest", migrateFromGuest
        );
        send("/users", params, HttpMethod.POST, callback);
    }

    /**
     * Sends the email address and the cloneTag value as the password, using GET.
     */
    public final void signInWithEmail(final User user, final EntityCallback callback) {
        final Map<String, Object> params = MapUtils.buildMap(
                false,
                "emailAddress", user.getEmailAddress(),
                "password", user.cloneTag
        );
        send("/users/signinWithEmail", params, HttpMethod.GET, callback);
    }

    /**
     * Needs no parameters; the empty map still goes through send.
     */
    public final void signInAsGuest(final EntityCallback callback) {
        final Map<String, Object> params = new HashMap<>();
        send("/users/signinAsGuest", params, HttpMethod.GET, callback);
    }

    /**
     * The provider is sent by its enum constant name. As in createUser, the current invite code
     * and the migrateFromGuest flag go along.
     */
    public final void signInWithToken(final String token, final AuthProvider method, final boolean migrateFromGuest, final EntityCallback callback) {
        final Map<String, Object> params = MapUtils.buildMap(
                false,
                "token", token,
                "method", method.name(),
                "migrateFromGuest", migrateFromGuest,
                "inviteCode", AppSettings.getInstance().getInviteCode()
        );
        send("/users/signin", params, HttpMethod.POST, callback);
    }

    /**
     * Fetches the account with no parameters, so the request carries none of its own to identify
     * the user.
     */
    public final void getUser(final EntityCallback callback) {
        final Map<String, Object> params = new HashMap<>();
        send("/user", params, HttpMethod.GET, callback);
    }

    /**
     * Posts to the sign-out endpoint with an empty parameter map.
     */
    public final void signOut(final EntityCallback callback) {
        final Map<String, Object> params = new HashMap<>();
        send("/user/signout", params, HttpMethod.POST, callback);
    }

    /**
     * Only fields that are non-null and non-empty are sent, so a blank field is left out of the
     * PUT rather than cleared; a user with all three blank produces an empty PUT.
     */
    public final void updateUser(final User user, final EntityCallback callback) {
        final Map<String, Object> params = new HashMap<>();
        if (!StringUtils.isNullOrEmpty(user.getEmailAddress())) {
            params.put("emailAddress", user.getEmailAddress());
        }
        if (!StringUtils.isNullOrEmpty(user.getFirstName())) {
            params.put("firstName", user.getFirstName());
        }
        if (!StringUtils.isNullOrEmpty(user.getLastName())) {
            params.put("lastName", user.getLastName());
        }
        send("/user", params, HttpMethod.PUT, callback);
    }

    /**
     * Links another provider to the current account, using the same token and method fields as
     * signInWithToken, but without an invite code or migration flag.
     */
    public final void linkAccount(final String token, final AuthProvider method, final EntityCallback callback) {
        final Map<String, Object> params = MapUtils.buildMap(
                false,
                "token", token,
                "method", method.name()
        );
        send("/user/link", params, HttpMethod.POST, callback);
    }

    /**
     * Needs only the email address, posted to the reset endpoint.
     */
    public final void resetPassword(final User user, final EntityCallback callback) {
        final Map<String, Object> params = MapUtils.buildMap(
                false,
                "emailAddress", user.getEmailAddress()
        );
        send("/users/resetPassword", params, HttpMethod.POST, callback);
    }
}
