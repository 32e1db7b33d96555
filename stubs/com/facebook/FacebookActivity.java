// Stand-in for com.facebook.FacebookActivity (the login screen of the Facebook Android SDK 4.x, not
// served). Facebook login can't be had here: the screen closes at once as cancelled.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
