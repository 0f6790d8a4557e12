// Stand-in for the Tencent location SDK (needs its own key and servers): a fix of the phone's position.
package com.tencent.map.geolocation;

public interface TencentLocation {

    int ERROR_OK = 0;

    double getLatitude();

    double getLongitude();

    String getAddress();
}
