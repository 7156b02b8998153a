// Stand-in for Google Play services' Places GeoDataClient (place lookup service, not available
// here). The app never calls it.
package com.google.android.gms.location.places;

public class GeoDataClient {

    GeoDataClient() {
    }
}
