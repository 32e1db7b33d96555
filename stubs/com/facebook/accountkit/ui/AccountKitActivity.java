// Stand-in for com.facebook.accountkit.ui.AccountKitActivity (the login screen of Facebook Account
// Kit, not served). Account Kit can't be had here: the screen closes at once and hands back a
// cancelled AccountKitLoginResult.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    /** The extra that carries the AccountKitConfiguration to this screen. */
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY,
                new AccountKitLoginResult(null, null, true, null)));
        finish();
    }

    public enum ResponseType {
        CODE,
        TOKEN
    }
}
