// Stand-in for com.facebook.accountkit.AccountKitLoginResult (Facebook Account Kit, not served): only
// the members the app calls.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A final class with a public constructor here; in Account Kit, AccountKitLoginResult is an
 * interface that extends Parcelable.
 */
public final class AccountKitLoginResult implements Parcelable {
    /** The extra of the login screen's result intent that holds this result. */
    public static final String RESULT_KEY = "account_kit_log_in_result";

    private final AccessToken accessToken;
    private final String authorizationCode;
    private final boolean wasCancelled;
    private final AccountKitError error;

    public AccountKitLoginResult(AccessToken accessToken, String authorizationCode, boolean wasCancelled, AccountKitError error) {
        this.accessToken = accessToken;
        this.authorizationCode = authorizationCode;
        this.wasCancelled = wasCancelled;
        this.error = error;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public AccountKitError getError() {
        return error;
    }

    public boolean wasCancelled() {
        return wasCancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken != null ? accessToken.getToken() : null);
        dest.writeString(authorizationCode);
        dest.writeByte((byte) (wasCancelled ? 1 : 0));
        dest.writeString(error != null ? error.getErrorType().name() : null);
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel source) {
            String token = source.readString();
            String authorizationCode = source.readString();
            boolean wasCancelled = source.readByte() != 0;
            String errorType = source.readString();
            return new AccountKitLoginResult(token != null ? new AccessToken(token) : null, authorizationCode, wasCancelled,
                    errorType != null ? new AccountKitError(AccountKitError.Type.valueOf(errorType)) : null);
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
