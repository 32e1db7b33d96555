/*
 * Reschedules prayer-time alarms once the device finishes booting, since alarms set before a
 * reboot are cleared by it.
 */
package io.bayan.quran.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.bayan.quran.prayer.PrayerTimesService;

/**
 * Handles the boot-completed broadcast.
 */
public final class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            PrayerTimesService.scheduleAlarms();
        }
    }
}
