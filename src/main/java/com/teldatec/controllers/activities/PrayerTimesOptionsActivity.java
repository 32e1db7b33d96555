/*
 * Prayer times calculation options: one spinner for the calculation method and one for the
 * madhhab, each filled from the full list and preselected with the value PrayerTimesService uses
 * now. Both spinners share SettingListener, which maps a position to an id, saves a changed id,
 * drops the cached calculation parameters, reschedules the alarms and sets RESULT_OK. The result
 * starts as cancelled, so leaving without a change reports nothing.
 */
package com.teldatec.controllers.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldatec.controllers.adapters.CalculationMethodAdapter;
import com.teldatec.controllers.adapters.CalculationMethodSpinnerAdapter;
import com.teldatec.quran.R;

import io.bayan.quran.prayer.CalculationMethod;
import io.bayan.quran.prayer.Madhhab;
import io.bayan.quran.prayer.PrayerTimesService;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.UserSettings;

import java.util.List;

/**
 * The prayer times calculation options: method and madhhab. A change is saved at once, the
 * alarms are scheduled again and the result becomes OK.
 */
public class PrayerTimesOptionsActivity extends BaseActivity {

    public static final int requestCode = 2107;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayer_times_options);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(Strings.Prayer.PRAYER_TIMES_OPTIONS.value());
        setResult(RESULT_CANCELED);

        ((TextView) findViewById(R.id.text_view_calculation_method)).setText(Strings.Prayer.METHOD.value());
        ((TextView) findViewById(R.id.text_view_madhhab)).setText(Strings.Prayer.MATHHAB.value());

        final List<CalculationMethod> methods = CalculationMethod.getAll();
        Spinner methodSpinner = (Spinner) findViewById(R.id.spinner_calculation_method);
        methodSpinner.setAdapter(new CalculationMethodSpinnerAdapter(this, R.layout.layout_calculation_method_spinner_item, methods));
        // The selection is set without animation before the listener is attached. The spinner's
        // first selection callback then reports the current value, and SettingListener ignores it
        // because it equals the starting id.
        methodSpinner.setSelection(methods.indexOf(PrayerTimesService.getCalculationMethod()), false);
        methodSpinner.setOnItemSelectedListener(new SettingListener("prayerTimesSelectedCalcultationMethod", PrayerTimesService.getCalculationMethod().getId()) {
            @Override
            long idAt(int position) {
                // The list is final and captured, so a position maps to the same entry the adapter
                // was given at that position.
                return methods.get(position).getId();
            }
        });

        final List<Madhhab> madhhabs = Madhhab.getAll();
        Spinner madhhabSpinner = (Spinner) findViewById(R.id.spinner_madhhab);
        madhhabSpinner.setAdapter(new CalculationMethodAdapter(this, R.layout.layout_calculation_method_spinner_item, madhhabs));
        madhhabSpinner.setSelection(madhhabs.indexOf(PrayerTimesService.getCalculationMadhhab()), false);
        madhhabSpinner.setOnItemSelectedListener(new SettingListener("prayerTimesSelectedCalcultationMathhab", PrayerTimesService.getCalculationMadhhab().getId()) {
            @Override
            long idAt(int position) {
                return madhhabs.get(position).getId();
            }
        });
    }

    /**
     * Saves a newly chosen id under the key PrayerTimesService reads it from.
     */
    private abstract class SettingListener implements AdapterView.OnItemSelectedListener {
        private final String key;
        /**
         * The last id saved, or the id in use at the start. It is updated on each change, so
         * picking the same entry again writes nothing.
         */
        private long current;

        SettingListener(String key, long current) {
            this.key = key;
            this.current = current;
        }

        abstract long idAt(int position);

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            long selected = idAt(position);
            if (selected != current) {
                current = selected;
                UserSettings.getInstance().setLong(key, selected);
                // The times are calculated again with the new setting
                PrayerTimesService.getInstance().calculationParams = null;
                // This runs after the reset, so the alarms are scheduled from the new setting.
                PrayerTimesService.scheduleAlarms();
                // Either spinner can set OK, and nothing sets it back to cancelled.
                setResult(RESULT_OK);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
