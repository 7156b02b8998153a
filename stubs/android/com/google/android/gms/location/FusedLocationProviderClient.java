// Stand-in for Google Play services' FusedLocationProviderClient (the device's fused location
// service, not available here). The last location is whatever the host's LocationManager knows
// from any of its providers, else null; the Task is the real one from play-services-tasks.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            for (String provider : manager.getAllProviders()) {
                last = manager.getLastKnownLocation(provider);
                if (last != null) break;
            }
        } catch (SecurityException e) {
            last = null;
        }
        return Tasks.forResult(last);
    }
}
