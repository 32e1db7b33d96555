/*
 * Binds a SwitchCompat, inflated from the main activity, to a CheckBox model frame. reset copies
 * the model's checked value to the switch on the UI thread. Subscribing to VALUE_CHANGE installs a
 * single listener that turns every change of the switch's checked state into a ValueChangeEvent
 * carrying the new state.
 */
package io.bayan.quran.view.component;

import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.quran.R;

import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.common.event.EventBus;
import io.bayan.common.geometry.Size;
import io.bayan.common.layout.linear.CheckBox;
import io.bayan.common.layout.linear.Pressable;

public final class SwitchViewAdapter extends BasePresenter implements Pressable {
    //region Internal objects

    CheckedChangeListener listener;

    //endregion

    //region Code behind

    @Override
    public final Object getData() {
        return (SwitchCompat) super.getView();
    }

    public SwitchViewAdapter() {
        // getSwitch casts this view to SwitchCompat, so the root of switch_view must be one.
        super(BayanQuranApplication.getMainActivity().getLayoutInflater().inflate(R.layout.switch_view, null));
    }

    public final SwitchCompat getSwitch(){
        return (SwitchCompat) super.getView();
    }

    public final CheckBox getSwitchModel(){
        return (CheckBox) super.getFrame();
    }

    //endregion

    //region Component implementation

    @Override
    public final void reset() {
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                // If the listener is installed and the value differs, setChecked also fires it, so
                // a reset can dispatch VALUE_CHANGE.
                getSwitch().setChecked(getSwitchModel().checked);
            }
        });
    }
    
    @Override
    public final void addEventListener(final EventBus.EventKey key) {
        super.addEventListener(key);

        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                if (key.equals(CheckBox.ChangeType.VALUE_CHANGE)) {
                    // The null check stops repeated subscriptions from installing a second
                    // listener; other keys go only to the superclass.
                    if (listener == null) {
                        listener = new CheckedChangeListener();

                        getSwitch().setOnCheckedChangeListener(listener);
                    }
                }
            }
        });
    }

    //endregion

    //region Stretch configuration

    @Override
    protected final Size createDefaultSize() {
        // The default size is the measured size of the switch's content.
        return measureContent();
    }

    //endregion

    //region Listener classes

    private final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            dispatchEvent(CheckBox.ChangeType.VALUE_CHANGE, new CheckBox.ValueChangeEvent(isChecked));
        }
    }

    //endregion
}
