/*
 * Hosts one PrayerTimesView inside the fragment's layout, attaching it once the holder has been
 * laid out and sizing it to the holder's full area. A static reference exposes the fragment while
 * its view exists. Whoever starts PrayerTimesOptionsActivity or PrayerOptionsActivity sets the
 * matching callback field first. onActivityResult then picks that callback by request code, clears
 * it, and passes whether the screen returned RESULT_OK. Destroying the fragment cancels the view's
 * refresh.
 */
package com.teldatec.controllers.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldatec.controllers.activities.PrayerOptionsActivity;
import com.teldatec.controllers.activities.PrayerTimesOptionsActivity;
import com.teldatec.quran.R;

import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.geometry.Bounds;
import io.bayan.quran.view.prayer.PrayerTimesView;

/**
 * The prayer times screen: hosts PrayerTimesView. The options screens are started from this
 * fragment, which hands their answer (true when something changed) to the waiting callback.
 */
public final class PrayerTimesFragment extends BaseFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView only while it still refers to this
     * fragment, so an older fragment's teardown cannot clear a newer one's registration.
     */
    private static PrayerTimesFragment instance;

    /**
     * Taken from getActivity() in onCreateView, and null before the first view is made.
     */
    public Activity activity;
    /**
     * Waits for PrayerTimesOptionsActivity's result; onActivityResult clears it before calling it,
     * so each assignment fires at most once.
     */
    public ValueCallback<Boolean> timesOptionsCallback;
    public ValueCallback<Boolean> optionsCallback;

    /**
     * Created on the first posted run and reused when the view is recreated, so its platform view
     * may still sit in an older holder.
     */
    private PrayerTimesView prayerTimesView;

    /**
     * The fragment while its view is shown, else null.
     */
    public static PrayerTimesFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prayer_times, container, false);
        final ViewGroup holder = (ViewGroup) rootView.findViewById(R.id.layout_prayer_times_content_holder);
        // Framed once the holder has its laid-out size.
        holder.post(new Runnable() {
            @Override
            public void run() {
                if (prayerTimesView == null) {
                    prayerTimesView = new PrayerTimesView();
                }
                View view = (View) prayerTimesView.getView().getData();
                // addView throws IllegalStateException for a child that already has a parent,
                // which happens when a recreated view reuses the same PrayerTimesView.
                if (view.getParent() != null) {
                    ViewUtils.removeFromParent(view);
                }
                holder.addView(view);
                // The frame spans the whole holder; for example, a 720 by 1000 holder gives
                // Bounds(0, 0, 720, 1000).
                prayerTimesView.setFrame(new Bounds(0.0, 0.0, holder.getWidth(), holder.getHeight()));
            }
        });
        instance = this;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Null when the fragment is destroyed before the posted runnable ran.
        if (prayerTimesView != null) {
            prayerTimesView.cancelRefresh();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ValueCallback<Boolean> callback = null;
        if (requestCode == PrayerTimesOptionsActivity.requestCode) {
            callback = timesOptionsCallback;
            timesOptionsCallback = null;
        } else if (requestCode == PrayerOptionsActivity.requestCode) {
            callback = optionsCallback;
            optionsCallback = null;
        }
        // For example, RESULT_CANCELED gives false. Unknown codes, or a known code with no
        // callback waiting, fall through to the base class.
        if (callback != null) {
            callback.onSuccess(resultCode == Activity.RESULT_OK);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
