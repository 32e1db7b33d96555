// Stand-in for com.yayandroid.locationmanager.listener.LocationListener (yayandroid LocationManager
// 2.x, not served): only the callbacks the app implements.
package com.yayandroid.locationmanager.listener;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);

    /** @param type one of {@link com.yayandroid.locationmanager.constants.FailType} */
    void onLocationFailed(int type);
}
