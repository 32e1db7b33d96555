/*
 * Shows two check boxes for one prayer slot, for on-time and before-time reminders, each backed by
 * its own map in UserSettings. The slot is read from the arguments in onCreateView. One listener
 * class serves both boxes, told apart by a flag.
 */
package com.teldatec.controllers.gift;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.teldatec.quran.R;

import io.bayan.quran.prayer.PrayerSlot;
import io.bayan.quran.prayer.PrayerTimesService;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.UserSettings;

import java.util.Map;

/**
 * The reminders of one prayer (argument ARG_PRAYER, a PrayerSlot): on time and before time. A
 * change is saved at once, the alarms are scheduled again and the host's result becomes OK.
 */
public final class PrayerOptionsFragment extends BaseFragment {

    public static final String ARG_PRAYER = "prayer";

    private PrayerSlot slot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_prayer_options, container, false);
        // The argument must hold a PrayerSlot for this cast.
        slot = (PrayerSlot) getArguments().getSerializable(ARG_PRAYER);

        CheckBox onTime = (CheckBox) rootView.findViewById(R.id.check_box_remind_on_time);
        onTime.setText(Strings.Prayer.REMIND_ON_TIME.value());
        // The checked state is set before the listener is attached, so loading the value does not
        // trigger a save.
        onTime.setChecked(UserSettings.getInstance().isRemindOnTimeEnabled(slot));
        onTime.setOnCheckedChangeListener(new ReminderListener(true));

        CheckBox beforeTime = (CheckBox) rootView.findViewById(R.id.check_box_remind_before_time);
        beforeTime.setText(Strings.Prayer.REMIND_BEFORE_TIME.value());
        beforeTime.setChecked(UserSettings.getInstance().isRemindBeforeTimeEnabled(slot));
        beforeTime.setOnCheckedChangeListener(new ReminderListener(false));
        return rootView;
    }

    private final class ReminderListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * True selects the on-time map, false the before-time map.
         */
        private final boolean onTime;

        ReminderListener(boolean onTime) {
            this.onTime = onTime;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            UserSettings settings = UserSettings.getInstance();
            // Reads the map, changes one entry and writes it back, so the other slots' entries are
            // saved unchanged.
            Map<PrayerSlot, Boolean> reminders = settings.getRemindEnabledMap(onTime);
            reminders.put(slot, isChecked);
            settings.setRemindEnabledMap(reminders, onTime);
            // Runs after the map is saved, so the alarms are scheduled from the new values.
            PrayerTimesService.scheduleAlarms();
            // RESULT_OK tells the caller that a reminder changed.
            getActivity().setResult(Activity.RESULT_OK);
        }
    }
}
