/*
 * Posts, cancels and clears the app's notifications. showVerseNotification builds one notification
 * naming a surah and verse, and tapping it brings QuranActivity forward. It always uses id 1, so a
 * new verse replaces the previous one and cancelNotification removes it. The class keeps no state,
 * and its methods are static despite the singleton instance.
 */
package com.teldatec.core.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.core.images.BitmapLoader;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.resource.Strings;

public final class NotificationHelper
{
	private static NotificationHelper INSTANCE = new NotificationHelper();

	public static NotificationHelper getInstance()
	{
		return INSTANCE;
	}

	private NotificationHelper()
	{
	}

	public static void showVerseNotification(int surahId, int verseNo)
	{
		Context context = BayanApplication.getInstance();
		String notificationTitle = BayanApplication.getStringById(R.string.app_name);

		// The text is the localized surah word, a space, the surah name, a comma, the localized
		// verse word, a colon and the verse number in app-language digits.
		String surahName = Surah.findSurahById(surahId).getLocalizedName();
		String verse = AppBootstrap.getAppLanguage().localizeNumber(verseNo);
		String notificationText = Strings.Quran.SURAH.value() + " " + surahName + ", " + Strings.Quran.VERSE.value() +
				": " + verse;
		// The launcher bitmap comes through BitmapLoader's cache and is null if decoding fails
		// twice.
		Bitmap icon = BitmapLoader.getBitmapFromResource(R.drawable.launcher);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(notificationTitle)
				.setContentText(notificationText)
				.setLargeIcon(icon);

		Intent notificationIntent = new Intent(context, QuranActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// With request code 0 and no flags, repeated calls get back the same matching pending
		// intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent , 0);
		mBuilder.setContentIntent(contentIntent);

		mBuilder.setPriority(100);

		// This id is also used by cancelNotification, and posting again under it replaces the
		// shown notification.
		int mNotificationId = 1;
		NotificationManager notices = (NotificationManager)
				BayanApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		notices.notify(mNotificationId, mBuilder.build());
	}

	public static void cancelNotification()
	{
		Context context = BayanApplication.getInstance();
		if (context != null)
		{
			NotificationManager notices = (NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notices != null)
			{
				notices.cancel(1);
			}
		}
	}

	/**
	 * Removes every notification the app has shown, not only the verse notification.
	 */
	public static void clearNotifications()
	{
		Context context = BayanApplication.getInstance();
		if (context != null)
		{
			NotificationManager notices = (NotificationManager)
					context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notices != null)
			{
				notices.cancelAll();
			}
		}
	}
}
