/*
 * Checks that PermissionManager hands each permission answer to the callback of the request that
 * produced it, matched by request code. The answers arrive in the opposite order to the requests.
 * Two requests are made from a BaseActivity, and each request's code and permissions are read from
 * the shadow after the looper idles. The answers are then fed back through
 * onRequestPermissionsResult, and afterwards no callback may remain pending.
 */
package com.teldatec.core.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.teldatec.controllers.activities.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    @Test
    public void eachAnswerReachesTheCallbackThatAskedUnderItsCode() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Boolean rather than boolean, so a slot that no callback filled stays null and fails the
        // array comparison.
        Boolean[] answers = new Boolean[2];
        PermissionManager.getInstance().requestPermission(activity, Manifest.permission.READ_CONTACTS, "", "", granted -> answers[0] = granted);
        // The request goes out through the main looper, so it is idled before the shadow is read;
        // otherwise the last request seen could be an earlier one.
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest contacts = shadowOf(activity).getLastRequestedPermission();
        PermissionManager.getInstance().requestPermission(activity, Manifest.permission.RECEIVE_SMS, "", "", granted -> answers[1] = granted);
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest sms = shadowOf(activity).getLastRequestedPermission();

        // the later request is answered first, and each answer goes to its own asker once
        activity.onRequestPermissionsResult(sms.requestCode, sms.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(contacts.requestCode, contacts.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new Boolean[] {true, false}, answers);
        // An empty pendingCallbacks shows each callback was removed once it ran.
        assertTrue(PermissionManager.getInstance().pendingCallbacks.isEmpty());
    }
}
