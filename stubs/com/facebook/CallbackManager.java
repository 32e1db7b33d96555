// Stand-in for com.facebook.CallbackManager (Facebook Android SDK 4.x, not served).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
