/*
 * One static check of the app's process state; the private constructor prevents instances.
 */
package io.bayan.android.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Questions about the app's process asked through a Context.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * True while the app's process is in the foreground or visible to the user.
     */
    public static boolean isAppVisible(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getSystemService can return null, which counts as not visible.
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        // The running processes are matched to this app by pid.
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                // Importance values grow as a process matters less, so foreground (100) and
                // visible (200) both pass and anything below visible fails.
                return process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            }
        }
        // A process missing from the list counts as not visible.
        return false;
    }
}
