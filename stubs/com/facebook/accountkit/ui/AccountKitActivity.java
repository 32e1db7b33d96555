// Stand-in for com.facebook.accountkit.ui.AccountKitActivity (the login screen of Facebook Account
// Kit, not served). Account Kit can't be had here: the screen closes at once as signed in to one
// stand-in phone account and hands back an AccountKitLoginResult with its access token (a plain value).
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    /** The extra that carries the AccountKitConfiguration to this screen. */
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";
    /** The access token of the stand-in account. */
    public static final String ACCESS_TOKEN = "account-kit-stand-in-account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The configuration extra is never read, so a missing one still ends in success; Account
        // Kit's screen needs it to run its login.
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY,
                new AccountKitLoginResult(new AccessToken(ACCESS_TOKEN), null, false, null)));
        finish();
    }

    public enum ResponseType {
        CODE,
        TOKEN
    }
}
