// Stand-in for com.facebook.FacebookActivity (the login screen of the Facebook Android SDK 4.x, not
// served). Facebook login can't be had here: the screen closes at once as signed in to one stand-in
// account, whose access token (a plain value) it hands back.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    /** The extra of the result that holds the access token. */
    public static final String EXTRA_ACCESS_TOKEN = "facebookAccessToken";
    /** The access token of the stand-in account. */
    public static final String ACCESS_TOKEN = "facebook-stand-in-account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, ACCESS_TOKEN));
        finish();
    }
}
