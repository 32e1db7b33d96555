// Stand-in for com.yayandroid.locationmanager.providers.permissionprovider.StubPermissionProvider
// (yayandroid LocationManager 2.x, not served): for a configuration that asks for no permission; it
// neither has nor can ask for one.
package com.yayandroid.locationmanager.providers.permissionprovider;

public class StubPermissionProvider extends PermissionProvider {

    @Override
    public boolean hasPermission() {
        return false;
    }

    @Override
    public boolean requestPermissions() {
        return false;
    }
}
