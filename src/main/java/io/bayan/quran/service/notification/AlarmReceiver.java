/*
 * Turns a fired alarm broadcast into a status-bar notification. It reads the extras written by
 * AlarmScheduler.schedule, copies all of them onto an intent for the splash screen, and posts a
 * notification whose title, text and optional raw-resource sound come from those extras. Tapping
 * the notification opens the splash screen with the same extras.
 */
package io.bayan.quran.service.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.teldatec.controllers.activities.BaseActivity;
import com.teldatec.controllers.activities.SplashScreenActivity;
import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.util.MapUtils;
import io.bayan.common.util.StringUtils;

import java.util.Locale;
import java.util.Map;

public class AlarmReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        Map<String, Object> data = BaseActivity.extrasToMap(intent);
        // With no extras there is nothing to show, so no notification is posted.
        if (MapUtils.isEmpty(data))
            return;
        BayanApplication application = BayanApplication.getInstance();
        Intent splashActivityIntent = new Intent(application, SplashScreenActivity.class);
        splashActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        BaseActivity.putExtras(splashActivityIntent, data);
        long notificationId = (long) data.get("notificationId");
        // The notification id doubles as the request code, so each notification gets its own
        // PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same
        // id.
        PendingIntent idleIntent = PendingIntent.getActivity(application, (int) notificationId, splashActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the id of the sound of the notification.
        String notificationSoundId = (String) data.get("notificationSoundId");
        // Android resource names cannot contain hyphens, so an id such as "chime-2" becomes
        // "chime_2" and matches the raw resource name.
        if (notificationSoundId != null)
            notificationSoundId = notificationSoundId.replace("-", "_");
        String notificationTitle = (String) data.get("notificationTitle");
        String notificationMessage = (String) data.get("notificationMessage");
        Uri sound = null;
        // The sound is only set when an id is given and the app setting allows sounds; otherwise
        // sound stays null and setSound(null) gives the notification no custom sound.
        if (!StringUtils.isNullOrEmpty(notificationSoundId) && !BayanQuranApplication.isNotificationSoundDisabled())
            sound = Uri.parse(String.format(Locale.ENGLISH, "android.resource://%s/raw/%s", application.getPackageName(), notificationSoundId));
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(application)
                        .setColor(BayanApplication.resolveColor(R.color.colorPrimary))
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationMessage)
                        .setAutoCancel(true)
                        .setSound(sound)
                        .setContentIntent(idleIntent);
        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the same id replaces the notification already shown under that id.
        notificationManager.notify((int) notificationId, mBuilder.build());
    }
}
