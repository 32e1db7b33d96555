package io.bayan.quran.entity;

import io.bayan.common.entity.EntityStore;
import io.bayan.quran.entity.base.AlarmEntity;

import java.util.List;

/**
 * Model class for {@link AlarmEntity}
 */
public class Alarm extends AlarmEntity {

    /**
     * Find all alarms of a certain alarm type
     *
     * @param alarmType The alarm type
     * @return The corresponding alarms
     */
    public static List<Alarm> findByAlarmType(ReminderType alarmType) {
        // Matches on the stored type id, which is boxed as a Long to fit the field's type.
        return EntityStore.getInstance().findByField(Alarm.class, "alarmTypeId", Long.valueOf(alarmType.getId()));
    }

}
