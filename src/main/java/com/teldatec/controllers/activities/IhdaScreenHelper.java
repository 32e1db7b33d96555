/*
 * Two screen utilities for the gift screens: one reads an activity's display size into a Size, and
 * one starts an intent and turns a missing handler into a false result instead of an exception.
 * The helper keeps no state, and its single instance is built eagerly when the class loads.
 */
package com.teldatec.controllers.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;

import io.bayan.common.geometry.Size;

/**
 * Screen helpers of the gift screens: the size of the screen, and starting an activity that may
 * have no handler.
 */
public final class IhdaScreenHelper {

    private static final IhdaScreenHelper instance = new IhdaScreenHelper();

    private IhdaScreenHelper() {
    }

    public static IhdaScreenHelper getInstance() {
        return instance;
    }

    /**
     * The activity's display size in pixels.
     */
    public static Size getScreenSize(Activity activity) {
        Point size = new Point();
        // getSize fills the Point in place, so the width and height are read from it after the
        // call.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return new Size(size.x, size.y);
    }

    /**
     * Starts the intent; false when no installed app handles it.
     */
    public boolean tryStartActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
