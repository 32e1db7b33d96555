// Stand-in for com.yayandroid.locationmanager.providers.permissionprovider.PermissionProvider
// (yayandroid LocationManager 2.x, not served): checks and asks for the location permissions, and
// tells its listener the answer.
package com.yayandroid.locationmanager.providers.permissionprovider;

import android.app.Activity;
import android.content.Context;

public abstract class PermissionProvider {
    private Context context;
    private Activity activity;
    private PermissionListener permissionListener;

    /**
     * Takes the context and activity directly; the library's provider gets them, and a fragment,
     * from a ContextProcessor.
     */
    public void setContext(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    protected Context getContext() {
        return context;
    }

    protected Activity getActivity() {
        return activity;
    }

    public void setPermissionListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    protected PermissionListener getPermissionListener() {
        return permissionListener;
    }

    /** Whether the permissions are granted already. */
    public abstract boolean hasPermission();

    /** Asks for the permissions; false when they can't be asked for (the answer then never comes). */
    public abstract boolean requestPermissions();

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    public interface PermissionListener {
        void onPermissionsGranted();

        void onPermissionsDenied();
    }
}
