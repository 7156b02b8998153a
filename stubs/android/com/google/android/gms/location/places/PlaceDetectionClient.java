// Stand-in for Google Play services' Places PlaceDetectionClient (place detection service, not
// available here). The app never calls it.
package com.google.android.gms.location.places;

public class PlaceDetectionClient {

    PlaceDetectionClient() {
    }
}
