/*
 * Interface only: alarms are scheduled from an AlarmData and cancelled by a long id, or all at
 * once.
 */
package io.bayan.common.service.notification;

import io.bayan.common.service.listener2.AlarmData;

/**
 * Schedules and cancels the alarms that the app shows as notifications.
 */
public interface AlarmService {

    void schedule(AlarmData alarmData);

    void cancel(long id);

    void cancelAll();
}
