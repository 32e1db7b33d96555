// Stand-in for com.yayandroid.locationmanager.providers.permissionprovider.DefaultPermissionProvider
// (yayandroid LocationManager 2.x, not served): checks the permissions with ContextCompat and asks for
// them with ActivityCompat, after the rationale dialog when Android says one should be shown. The
// answer arrives through onRequestPermissionsResult, which the activity must hand on.
package com.yayandroid.locationmanager.providers.permissionprovider;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.yayandroid.locationmanager.providers.dialogprovider.DialogProvider;

public class DefaultPermissionProvider extends PermissionProvider implements DialogProvider.DialogListener {
    /** RequestCode.RUNTIME_PERMISSION of the library. */
    public static final int RUNTIME_PERMISSION = 23;

    private final String[] requiredPermissions;
    private final DialogProvider rationalDialogProvider;

    public DefaultPermissionProvider(String[] requiredPermissions, DialogProvider rationaleDialogProvider) {
        this.requiredPermissions = requiredPermissions;
        this.rationalDialogProvider = rationaleDialogProvider;
    }

    @Override
    public boolean hasPermission() {
        if (getContext() == null) {
            return false;
        }
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean requestPermissions() {
        if (getActivity() == null) {
            return false;
        }
        boolean showRationale = false;
        for (String permission : requiredPermissions) {
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
        }
        if (showRationale && rationalDialogProvider != null) {
            rationalDialogProvider.setDialogListener(this);
            rationalDialogProvider.getDialog(getActivity()).show();
        } else {
            executePermissionsRequest();
        }
        return true;
    }

    private void executePermissionsRequest() {
        // Only an activity can ask here; the library also asks through a fragment when one is set.
        ActivityCompat.requestPermissions(getActivity(), requiredPermissions, RUNTIME_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != RUNTIME_PERMISSION || getPermissionListener() == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            getPermissionListener().onPermissionsGranted();
        } else {
            getPermissionListener().onPermissionsDenied();
        }
    }

    @Override
    public void onPositiveButtonClick() {
        executePermissionsRequest();
    }

    @Override
    public void onNegativeButtonClick() {
        if (getPermissionListener() != null) {
            getPermissionListener().onPermissionsDenied();
        }
    }
}
