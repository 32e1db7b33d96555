/*
 * Onboarding stage: once the content holder has been laid out, it builds a ScreenNavigator,
 * attaches the navigator's view to the holder, frames it with the holder's size and hands it to
 * the pending navigation callback. The static instance field lets other code reach the live
 * activity, and onDestroy clears it only if it still refers to this activity.
 */
package com.teldatec.controllers.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.teldatec.quran.R;

import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.geometry.Bounds;
import io.bayan.quran.navigation.NavigationCallback;
import io.bayan.quran.view.auth.ScreenNavigator;
import io.bayan.quran.view.component.BasePresenter;

/**
 * Stage ON_BOARDING: hosts the ScreenNavigator (introduction, sign-in, subscription and session
 * screens) and reports its root item to the navigator once it is shown.
 */
public class OnboardingActivity extends MainActivity {

    private static OnboardingActivity instance;

    /**
     * Set by AppNavigator before this activity starts; called once with the root item.
     */
    public static NavigationCallback navigationCallback;

    private ScreenNavigator screenNavigator;
    private ViewGroup contentHolder;

    public static OnboardingActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_onboarding);

        contentHolder = (ViewGroup) findViewById(R.id.layout_onboarding_content_holder);
        // The screens are framed with the holder's laid-out size.
        contentHolder.post(new Runnable() {
            @Override
            public void run() {
                screenNavigator = new ScreenNavigator();
                ((BasePresenter) screenNavigator.getView()).setHostActivity(OnboardingActivity.this);
                View view = (View) screenNavigator.getView().getData();
                // The navigator's view may still be attached to an earlier parent, and addView
                // throws for a view that already has a parent.
                if (view.getParent() != null) {
                    ViewUtils.removeFromParent(view);
                }
                contentHolder.addView(view);
                screenNavigator.setFrame(new Bounds(0, 0, contentHolder.getWidth(), contentHolder.getHeight()));

                // The callback is taken and the static field cleared before the call, so the
                // callback runs at most once and a later activity never reuses it.
                NavigationCallback callback = navigationCallback;
                navigationCallback = null;
                if (callback != null) {
                    callback.onReady(screenNavigator);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
