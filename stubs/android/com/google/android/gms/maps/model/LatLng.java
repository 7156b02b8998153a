// Stand-in for the Google Maps SDK's LatLng (com.google.android.gms.maps.model), a map renderer
// that is not available here: a plain latitude/longitude pair.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
