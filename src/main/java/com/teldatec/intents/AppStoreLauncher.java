/*
 * Opens an application's store page by trying a market: URI first, then the web store address, and
 * showing a long toast only if neither can be started. The screen helper's tryStartActivity result
 * decides whether to fall back. Any exception along the way is logged and swallowed, so callers
 * never see a failure.
 */
package com.teldatec.intents;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.teldatec.controllers.activities.IhdaScreenHelper;

import io.bayan.common.util.Logger;

/**
 * Opens the store page of the given application, first in the market app and
 * then in the browser.
 */
public final class AppStoreLauncher {
	private static AppStoreLauncher instance = new AppStoreLauncher();

	public static AppStoreLauncher getInstance() {
		return instance;
	}

	public static void openInAppStore(Activity activity, String appPackageName) {
		try {
			// A null package name does nothing, with no toast or log.
			if (appPackageName != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + appPackageName));
				if (!IhdaScreenHelper.getInstance().tryStartActivity(activity, intent)) {
					// The same intent is reused with only its data replaced.
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
							+ appPackageName));
					if (!IhdaScreenHelper.getInstance().tryStartActivity(activity, intent)) {
						Toast.makeText(activity, "Could not open Android App Store, please install google play app.", Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (Exception e) {
			Logger.errorException(e);
		}
	}
}
