// Stand-in for the Tencent location SDK (not served here): a position fix, taken from android.location.
package com.tencent.map.geolocation;

public interface TencentLocation {

    int ERROR_OK = 0;

    double getLatitude();

    double getLongitude();
}
