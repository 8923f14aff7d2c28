/*
 * Stand-in for Google Maps (see README): a marker on a map, drawn as a dot with its title.
 */
package com.google.android.gms.maps.model;

public class Marker {
    private final LatLng position;
    private final String title;
    private final Runnable onRemove;

    public Marker(MarkerOptions options, Runnable onRemove) {
        this.position = options.position;
        this.title = options.title;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        onRemove.run();
    }
}
