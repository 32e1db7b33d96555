/*
 * Reports whether ConnectivityManager has an active network that is connected.
 */
package io.bayan.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {


	/**
	 * Check whether Network is connected or no
	 */
	public static boolean isNetworkConnected(Context context) {

		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or a missing active network gives false instead of an exception.
		if (connManager == null) {
			return false;
		}
		NetworkInfo info = connManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
