package com.teldatec.controllers.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.support.v7.app.AppCompatActivity;

import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.app.PermissionManager;

import io.bayan.common.callback.BooleanCallback;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.service.auth.AuthService;
import io.bayan.quran.service.billing.PurchaseManager;
import io.bayan.quran.service.billing.PurchaseService2;
import io.bayan.quran.service.location.LocationManagerProvider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's activities: owns the request codes of the windows started for a result and
 * forwards results and permission answers to the services that asked for them.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Request codes of the windows the services start for a result.
     */
    public enum WindowType {
        NOTE_AND_BOOKMARK(1001),
        ACCOUNT_KIT_AUTHENTICATION(1002),
        GOOGLE_AUTHENTICATION(1003),
        GOOGLE_BILLING(1004);

        private final int requestCode;

        WindowType(int requestCode) {
            this.requestCode = requestCode;
        }

        public int get() {
            return requestCode;
        }
    }

    /**
     * Read by BayanQuranApplication.isCurrentActivityFlagged().
     */
    public boolean flagged;

    /**
     * The intent's extras as a map; null when the intent carries none.
     */
    public static Map<String, Object> extrasToMap(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        for (String key : extras.keySet()) {
            map.put(key, extras.get(key));
        }
        return map;
    }

    /**
     * Puts every entry of the map into the intent, keeping each value's type.
     */
    public static void putExtras(Intent intent, Map<String, Object> extras) {
        if (extras == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof Double) {
                intent.putExtra(key, (Double) value);
            } else if (value instanceof Float) {
                intent.putExtra(key, (Float) value);
            } else if (value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof Bundle) {
                intent.putExtra(key, (Bundle) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(key, (Serializable) value);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Sign-in results (Account Kit, Google)
        AuthService.getInstance().handleActivityResult(requestCode, resultCode, data);

        // Facebook login result
        BayanQuranApplication application = BayanQuranApplication.getQuranApplication();
        if (application != null && application.callbackManager != null) {
            application.callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // Play billing result
        if (AppBootstrap.getAppComponent() != null) {
            PurchaseService2 billing = AppBootstrap.getAppComponent().getSyncService();
            if (billing instanceof PurchaseManager) {
                ((PurchaseManager) billing).handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.dispatchPermissionResults(permissions, grantResults);

        // The answer goes to the one that asked: a callback kept under its request code, and the
        // location request's manager, which knows its own code
        BooleanCallback callback = PermissionManager.getInstance().pendingCallbacks.remove(requestCode);
        if (callback != null) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            callback.onResult(granted);
        }
        if (LocationManagerProvider.getInstance().locationManager != null) {
            LocationManagerProvider.getInstance().locationManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The toolbar's up arrow closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
