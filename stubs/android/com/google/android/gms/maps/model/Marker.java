// Stand-in for the Google Maps SDK's Marker (map renderer, not available here): a marker added
// to a GoogleMap, with its icon, title, position and tag.
package com.google.android.gms.maps.model;

public final class Marker {

    private final BitmapDescriptor icon;
    private final String title;
    private final LatLng position;
    private Object tag;

    public Marker(MarkerOptions options) {
        icon = options.getIcon();
        title = options.getTitle();
        position = options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
