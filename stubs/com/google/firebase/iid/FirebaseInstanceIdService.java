// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase Instance ID, not served):
// a plain Service whose onTokenRefresh() subclasses override. Nothing here ever refreshes a token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /**
     * Never invoked here; Firebase invokes it when the token is refreshed.
     */
    public void onTokenRefresh() {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
