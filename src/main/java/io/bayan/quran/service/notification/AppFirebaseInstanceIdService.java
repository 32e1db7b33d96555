/*
 * Re-registers the push token when Firebase reports a new one. The token is saved only when the
 * app allows registering a push token and both the service registry and the app component are
 * ready; any exception from saving is swallowed, so a failed save does not disrupt the Firebase
 * callback.
 */
package io.bayan.quran.service.notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.teldatec.core.app.BayanQuranApplication;

import io.bayan.common.registry.ServiceRegistry;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.device.PushTokenUpdater;

public class AppFirebaseInstanceIdService extends FirebaseInstanceIdService
{
	private static final String[] topics = new String[] { "global" };

	@Override
	public void onTokenRefresh()
	{
		if (BayanQuranApplication.canRegisterPushToken() && ServiceRegistry.services != null && AppBootstrap.getAppComponent() != null) {
			String refreshedToken = FirebaseInstanceId.getInstance().getToken();
			try {
				PushTokenUpdater.getInstance().savePushToken(refreshedToken, null);
			} catch (Exception ignored) {}
		}
	}
}
