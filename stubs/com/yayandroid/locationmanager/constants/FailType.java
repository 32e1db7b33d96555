// Stand-in for com.yayandroid.locationmanager.constants.FailType (yayandroid LocationManager 2.x, not
// served): the failure codes handed to LocationListener.onLocationFailed.
package com.yayandroid.locationmanager.constants;

/**
 * The library's FailType also has further Google Play services codes.
 */
public final class FailType {
    public static final int UNKNOWN = -1;
    public static final int TIMEOUT = 1;
    public static final int PERMISSION_DENIED = 2;
    public static final int NETWORK_NOT_AVAILABLE = 3;
    public static final int GOOGLE_PLAY_SERVICES_NOT_AVAILABLE = 4;

    private FailType() {}
}
