/*
 * Schedules and cancels exact alarms that later deliver a broadcast to AlarmReceiver, as a
 * singleton AlarmService. schedule packs the alarm's id, sound, title, message and extra pairs
 * into the broadcast intent; AlarmReceiver reads the same key names back. The alarm id, truncated
 * to int, is the PendingIntent request code, which is how cancel finds the alarm again.
 */
package io.bayan.quran.service.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.teldatec.core.app.BayanQuranApplication;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.service.listener2.AlarmData;
import io.bayan.common.service.notification.AlarmService;
import io.bayan.common.util.MapUtils;

import java.util.Map;

public final class AlarmScheduler implements AlarmService
{
	private static AlarmScheduler instance = new AlarmScheduler();

	public static AlarmScheduler getInstance()
	{
		return instance;
	}

	private AlarmScheduler()
	{
		// Just for singleton.
	}

	@Override
    public final void schedule(AlarmData alarmData) {
	    Intent intent = new Intent(BayanApplication.getInstance(), AlarmReceiver.class);
        intent.putExtra("notificationId", alarmData.id);
        intent.putExtra("notificationSoundId", alarmData.soundId);
        intent.putExtra("notificationTitle", alarmData.mTitle);
        intent.putExtra("notificationMessage", alarmData.message);
        Map<String, String> extras = alarmData.extras;
        // Extra pairs are written after the fixed keys, so an extra named "notificationTitle"
        // overwrites the alarm's own title.
        if (MapUtils.isNotEmpty(extras))
            for (Map.Entry<String, String> entry: extras.entrySet())
                intent.putExtra(entry.getKey(), entry.getValue());
        AlarmManager alarmManager = (AlarmManager) BayanApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        // Scheduling twice with the same id reuses the same PendingIntent, so the later call
        // replaces the earlier alarm and its extras.
        PendingIntent idlePendingIntent = PendingIntent.getBroadcast(BayanApplication.getInstance(), (int) alarmData.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long alarmTime = alarmData.date.getTime();
        // From Android 6 setExactAndAllowWhileIdle also fires in Doze; from 4.4 set became
        // inexact, so setExact is used; on older versions set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, idlePendingIntent);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, idlePendingIntent);
		else
		    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, idlePendingIntent);
	}

	@Override
    public final void cancel(long id) {
        BayanApplication application = BayanQuranApplication.getInstance();
        Intent intent = new Intent(application, AlarmReceiver.class);
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        // Extras are not compared when matching a PendingIntent, so an intent with only the
        // AlarmReceiver target and the same request code finds the scheduled one.
        PendingIntent idlePendingIntent = PendingIntent.getBroadcast(application, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        idlePendingIntent.cancel();
        alarmManager.cancel(idlePendingIntent);
    }

	@Override
    public final void cancelAll() {
        // Clears the notifications this app has posted through the NotificationManager.
        NotificationManager notificationManager = (NotificationManager) BayanApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancelAll();
    }
}
