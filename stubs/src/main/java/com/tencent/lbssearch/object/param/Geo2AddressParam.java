// Stand-in for the Tencent LBS search SDK: a reverse geocoding request (the address of a point).
package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

public class Geo2AddressParam {

    private Location location;

    public Geo2AddressParam location(Location location) {
        this.location = location;
        return this;
    }

    /** The web service's query: location=lat,lng. */
    public String toQuery() {
        return "location=" + location.lat + "," + location.lng;
    }
}
